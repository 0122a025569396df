/*
 * Robolectric tests that start VideoActivity from intents carrying a three-video list, a single
 * path or a view Uri, then idle the main looper so the player's asynchronous prepare and start
 * take place. Each test checks the outcome through the framework player under the VideoView stub
 * (its data source and playing state), the position saved in KeyValueStore under a video's path,
 * the latest toast, the playback controller's visibility, or the looper's queue. The helpers share
 * the videos list built before each test, so indexes 0 to 2 name the same files in every check.
 */
package com.brivanix.video.play.videoplayproject.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.brivanix.v3.videoplay.R;
import com.brivanix.video.play.videoplayproject.Device;
import com.brivanix.video.play.videoplayproject.entity.VideoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import app.common.KeyValueStore;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * JUnit makes a new instance for each test method, so this list starts empty every time and
     * setup fills it with exactly three entries.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ArrayList<VideoEntity> videos = new ArrayList<>();

    @Before
    public void makeVideos() throws Exception {
        for (String name : new String[] {"a.mp4", "b.mp4", "c.mp4"}) {
            File file = Device.file("Movies/" + name);
            // The entity id is taken from the list size before adding, so ids 0, 1 and 2 match the
            // list positions the tests pass as the start position.
            videos.add(new VideoEntity(videos.size(), name, file.getPath(), "1 KB", "0:10", "", "mp4"));
        }
    }

    private ActivityController<VideoActivity> play(Intent intent) {
        // setup() takes the activity through create, start and resume before any check runs.
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        // Runs the work posted during setup, such as the prepare callback, so a test sees the
        // video already playing.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private ActivityController<VideoActivity> play(int position) {
        // The extras carry the whole list and the index to start from.
        return play(new Intent(context, VideoActivity.class).putParcelableArrayListExtra("videosPaths", videos).putExtra("video_postion", position));
    }

    private void assertPlaying(VideoActivity activity, int video) {
        assertTrue(activity.videoView.isPlaying());
        // Matches the framework player's data source, reached through the stub's
        // getmMediaPlayer().getPlayer(), against the path of the expected list entry.
        assertEquals(DataSource.toDataSource(videos.get(video).getPath()), shadowOf(activity.videoView.getmMediaPlayer().getPlayer()).getDataSource());
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void listPlaysFromItsPositionAndResumesWhereItWasPaused() {
        ActivityController<VideoActivity> first = play(1);
        assertPlaying(first.get(), 1);
        idleFor(3000);
        first.pause();
        // The position is stored as a string of milliseconds, keyed by the video's path; pausing
        // after 3000 ms of idling should store about 3000.
        long paused = Long.parseLong(KeyValueStore.getInstance(context).getString(videos.get(1).getPath()));
        // Allows up to 100 ms of slack above the 3000 ms that were idled.
        assertTrue(paused >= 3000 && paused < 3100);
        VideoActivity again = play(1).get();
        // A fresh activity on the same video must resume at exactly the stored value.
        assertEquals(paused, again.videoView.getCurrentPosition());
    }

    @Test
    public void completionPlaysTheNextAndFinishesAfterTheLast() {
        VideoActivity activity = play(1).get();
        // After 10 s the video at index 1 has ended and playback moves on to index 2, the last
        // one; 10 s more ends that one, and the activity then finishes and shows the last_video
        // toast.
        idleFor(10_000);
        assertPlaying(activity, 2);
        idleFor(10_000);
        assertTrue(activity.isFinishing());
        assertEquals(context.getString(R.string.last_video), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void controllerShowsOnATapAndStepsThroughTheList() {
        // Saves 3000 ms for video 0 only; the check that video 1's position stays below 3000 shows
        // that this saved value is not applied to a different video.
        KeyValueStore.getInstance(context).putString(videos.get(0).getPath(), "3000", 60);
        VideoActivity activity = play(0).get();
        activity.findViewById(R.id.container).performClick();
        assertTrue(activity.mediaController.isShowing());
        // The prev and next buttons are internal views of the framework controller, found by name
        // among the system ids; at index 0, prev only shows the first_video toast.
        activity.mediaController.findViewById(Resources.getSystem().getIdentifier("prev", "id", "android")).performClick();
        assertEquals(context.getString(R.string.first_video), ShadowToast.getTextOfLatestToast());
        activity.mediaController.findViewById(Resources.getSystem().getIdentifier("next", "id", "android")).performClick();
        // Lets the switch to video 1 prepare and start before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertPlaying(activity, 1);
        assertTrue(activity.videoView.getCurrentPosition() < 3000);
        // A second tap on the same container hides the controller again.
        activity.findViewById(R.id.container).performClick();
        assertFalse(activity.mediaController.isShowing());
    }

    @Test
    public void singlePathAndViewIntentPlayThatPath() {
        String path = videos.get(2).getPath();
        VideoActivity named = play(new Intent(context, VideoActivity.class).putExtra("videoName", path)).get();
        assertEquals(DataSource.toDataSource(path), shadowOf(named.videoView.getmMediaPlayer().getPlayer()).getDataSource());
        // A file Uri in a VIEW intent must resolve to the same path as the videoName extra.
        VideoActivity viewed = play(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path)))).get();
        assertEquals(DataSource.toDataSource(path), shadowOf(viewed.videoView.getmMediaPlayer().getPlayer()).getDataSource());
        assertTrue(viewed.videoView.isPlaying());
        // Registers the provider below under the authority used in the next Uri.
        Robolectric.buildContentProvider(SharedFiles.class).create("shared.files");
        VideoActivity shared = play(new Intent(Intent.ACTION_VIEW, Uri.parse("content://shared.files/clip.mp4"))).get();
        // That provider reports only a display name and no path, and the only requirement is that
        // the activity does not close itself.
        assertFalse(shared.isFinishing());
    }

    /** A file-sharing provider: it names its files but has no DATA column. */
    public static class SharedFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            // Returns one row whose display name is the Uri's last segment, whatever projection
            // was asked for.
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void positionOutsideTheListStartsAtTheFirst() {
        // An index equal to the list size is out of range (valid indexes are 0 to 2), so playback
        // falls back to the first video.
        assertPlaying(play(videos.size()).get(), 0);
    }

    @Test
    public void closingStopsWaitingForTheAd() {
        // After a full teardown and a minute of idling, the looper must have no task left;
        // getNextScheduledTaskTime gives Duration.ZERO when its queue is empty.
        play(0).pause().stop().destroy();
        idleFor(60_000);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
