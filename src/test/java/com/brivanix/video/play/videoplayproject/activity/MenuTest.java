/*
 * Drives the toolbar menus of the folder screen and the launcher through Robolectric's menu
 * clicks. Before each test one video is stored as videoArray so the folder screen has something to
 * open. The checks cover the charge item and its dialog, the store, rating, feedback and version
 * entries, and the lock and settings entries on both screens.
 */
package com.brivanix.video.play.videoplayproject.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.brivanix.v3.videoplay.R;
import com.brivanix.video.play.videoplayproject.entity.VideoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.common.AppSettings;
import app.common.KeyValueStore;
import app.common.PasswordStore;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private FileListActivity screen;

    @Before
    public void openFolder() {
        KeyValueStore.getInstance(context).putObject("videoArray",
                new ArrayList<>(Arrays.asList(new VideoEntity(1, "a.mp4", "/sdcard/Movies/a.mp4", "1 KB", "0:10", "", "mp4"))));
        screen = Robolectric.buildActivity(FileListActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity takes the oldest intent not yet taken, so a click that starts no
     * activity returns whatever was still pending, or null.
     */
    private Intent select(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        return shadowOf(activity).getNextStartedActivity();
    }

    private boolean chargeShown() {
        // Idles the main looper first so the item's visibility reflects the latest change.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.charge).isVisible();
    }

    @Test
    public void chargeItemShowsUntilChargingIsTurnedOn() {
        assertTrue(chargeShown());
        select(screen, R.id.charge);
        // OK in the charge dialog turns charging on and hides the item.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertTrue(AppSettings.isChargeEnabled(context));
        assertFalse(chargeShown());
        select(screen, R.id.charge);
        // Cancel turns charging off and shows the item again.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertFalse(AppSettings.isChargeEnabled(context));
        assertTrue(chargeShown());
    }

    @Test
    public void storeMailAndVersionEntriesDoTheirWork() {
        // The recommend entry opens a market URI; five-star opens this package's details page and
        // records the rating under "menu_five".
        assertTrue(select(screen, R.id.recommend).getData().toString().startsWith("market://"));
        assertEquals("market://details?id=" + context.getPackageName(), select(screen, R.id.five_star).getData().toString());
        assertTrue(AppSettings.hasRated(context, context.getPackageName(), "menu_five"));
        // Feedback starts a SENDTO intent whose subject holds the version name 1.0.
        Intent mail = select(screen, R.id.feed_back);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("1.0"));
        select(screen, R.id.vesion);
        // The version entry shows the version in a toast.
        assertEquals(context.getString(R.string.version_format, "1.0"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockAndSettingsEntriesOpenTheirScreensFromBothMenus() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same checks run on both screens. With no password the lock entry opens the wizard,
        // with one it opens the locked screen, and settings opens SetActivity.
        for (Activity activity : new Activity[] {screen, main}) {
            PasswordStore.setPassword(context, null);
            assertEquals(StartUpWizardActivity.class.getName(), select(activity, R.id.lock_video).getComponent().getClassName());
            PasswordStore.setPassword(context, "0124");
            assertEquals(LockVideoActivity.class.getName(), select(activity, R.id.lock_video).getComponent().getClassName());
            assertEquals(SetActivity.class.getName(), select(activity, R.id.set).getComponent().getClassName());
        }
    }
}
