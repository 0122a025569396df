/*
 * Tests stored settings and KeyValueStore. The settings screen's three switches start from the
 * stored flags and write them when toggled. Objects come back across getInstance calls, and
 * missing keys read null. A string stored with a lifetime reads null once that lifetime has
 * passed.
 */
package com.brivanix.video.play.videoplayproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;

import com.brivanix.v3.videoplay.R;
import com.brivanix.video.play.videoplayproject.activity.SetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.common.AppSettings;
import app.common.KeyValueStore;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsSwitchesShowAndStoreTheirFlags() {
        // Only the new-video flag is set beforehand, so the switches start off, on, off.
        AppSettings.setNewVideoEnabled(context, true);
        SetActivity screen = Robolectric.buildActivity(SetActivity.class).setup().get();
        int[] ids = {R.id.SwitchCompat, R.id.new_video_switch, R.id.last_video_switch};
        boolean[] shown = {false, true, false};
        for (int i = 0; i < ids.length; i++) {
            SwitchCompat toggle = screen.findViewById(ids[i]);
            assertEquals(shown[i], toggle.isChecked());
            // Each switch is clicked once, flipping its flag: app lock on, new video off, last
            // video on.
            toggle.performClick();
        }
        assertTrue(AppSettings.isAppLockEnabled(context));
        assertFalse(AppSettings.isNewVideoEnabled(context));
        assertTrue(AppSettings.isLastVideoEnabled(context));
        // A fresh screen shows the flipped flags, so they were written to storage and not only
        // held by the first screen.
        SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.last_video_switch)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.new_video_switch)).isChecked());
    }

    @Test
    public void objectsComeBackWholeInANewInstanceAndMissingKeysReadNull() {
        KeyValueStore.getInstance(context).putObject("list", new ArrayList<>(Arrays.asList("a", "b")));
        assertEquals(Arrays.asList("a", "b"), KeyValueStore.getInstance(context).getObject("list"));
        assertNull(KeyValueStore.getInstance(context).getObject("missing"));
        assertNull(KeyValueStore.getInstance(context).getString("missing"));
    }

    @Test
    @Config(instrumentedPackages = "app.common") // so that the store reads Robolectric's clock
    public void aStringReadsNullOnceItsLifetimeHasPassed() {
        // A lifetime of 60 acts as seconds here: the value is still there at 59 seconds and gone
        // at 61.
        KeyValueStore.getInstance(context).putString("/v.mp4", "3000", 60);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
        assertEquals("3000", KeyValueStore.getInstance(context).getString("/v.mp4"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertNull(KeyValueStore.getInstance(context).getString("/v.mp4"));
    }
}
