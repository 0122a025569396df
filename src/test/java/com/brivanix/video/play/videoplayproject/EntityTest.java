/*
 * Tests VideoEntity's parcel round trip and its ordering by real path. A helper builds an entity
 * whose fields match on every call except the real path.
 */
package com.brivanix.video.play.videoplayproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.brivanix.video.play.videoplayproject.entity.VideoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntityTest {
    /**
     * The id, name and lock path are the same on every call, so two results differ only in the
     * real path passed here.
     */
    private static VideoEntity locked(String realPath) {
        VideoEntity entity = new VideoEntity(7, "a.mp4", "/lock/a.mp4", "1 KB", "0:10", "2026-01-01 10:00", "mp4");
        entity.setRealName("a.mp4");
        entity.setRealPath(realPath);
        return entity;
    }

    @Test
    public void parcelGivesBackEveryField() {
        Parcel parcel = Parcel.obtain();
        locked("/Movies/a.mp4").writeToParcel(parcel, 0);
        // Rewinds the parcel before reading; toString is compared because the two entities are
        // distinct objects.
        parcel.setDataPosition(0);
        assertEquals(locked("/Movies/a.mp4").toString(), VideoEntity.CREATOR.createFromParcel(parcel).toString());
    }

    @Test
    public void ordersByRealPathAheadOfEntriesWithout() {
        assertTrue(locked("/A/a.mp4").compareTo(locked("/B/a.mp4")) < 0);
        assertTrue(locked("/B/a.mp4").compareTo(locked("/A/a.mp4")) > 0);
        // An entity with a real path sorts before one whose real path is null.
        assertEquals(-1, locked("/B/a.mp4").compareTo(locked(null)));
        // An entity never given a real path sorts after one that has it, and null and empty real
        // paths compare equal.
        assertEquals(1, new VideoEntity(7, "a.mp4", "/Movies/a.mp4", "1 KB", "0:10", "", "mp4").compareTo(locked("/A/a.mp4")));
        assertEquals(0, locked(null).compareTo(locked("")));
    }
}
