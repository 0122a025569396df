/*
 * Tests the lock pattern: setting it in the start-up wizard, unlocking the locked-videos screen
 * with it, and how the pattern view turns a touch path into a string of dot indices. Patterns are
 * drawn with Device.draw on a three by three grid, dots 0 to 8 numbered row by row. The password
 * is read and written through PasswordStore.
 */
package com.brivanix.video.play.videoplayproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.brivanix.v3.videoplay.R;
import com.brivanix.video.play.videoplayproject.activity.LockVideoActivity;
import com.brivanix.video.play.videoplayproject.activity.StartUpWizardActivity;
import com.brivanix.video.play.videoplayproject.lock.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.common.PasswordStore;

@RunWith(RobolectricTestRunner.class)
public class PatternTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private StartUpWizardActivity wizard;

    /**
     * Opens the wizard, presses start and idles the main looper so the pattern page is shown. The
     * pattern view is the first child of the container. It also sets the wizard field that
     * stepText reads.
     */
    private View patternPage() {
        wizard = Robolectric.buildActivity(StartUpWizardActivity.class).setup().get();
        wizard.findViewById(R.id.start_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewGroup) wizard.findViewById(R.id.pattern_container)).getChildAt(0);
    }

    private String stepText() {
        return ((TextView) wizard.findViewById(R.id.step_text)).getText().toString();
    }

    @Test
    public void wizardStoresAPatternDrawnTwice() {
        View pattern = patternPage();
        Device.draw(pattern, "0124");
        // The first drawing only asks for confirmation; nothing is stored yet.
        assertEquals(context.getString(R.string.pattern_confirm), stepText());
        Device.draw(pattern, "0124");
        assertEquals("0124", PasswordStore.getPassword(context));
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
    }

    @Test
    public void wizardStartsOverWhenTheSecondPatternDiffers() {
        View pattern = patternPage();
        Device.draw(pattern, "0124");
        Device.draw(pattern, "8765");
        // A different second drawing stores nothing and shows the mismatch text. The next two
        // drawings then form a fresh pair.
        assertNull(PasswordStore.getPassword(context));
        assertEquals(context.getString(R.string.pattern_mismatch), stepText());
        Device.draw(pattern, "8765");
        Device.draw(pattern, "8765");
        assertEquals("8765", PasswordStore.getPassword(context));
    }

    @Test
    public void lockedVideosOpenOnlyForTheRightPattern() {
        PasswordStore.setPassword(context, "0124");
        LockVideoActivity screen = Robolectric.buildActivity(LockVideoActivity.class).setup().get();
        View lock = screen.findViewById(R.id.rl_lock_view);
        // The pattern view is the first child of the locked screen's container, and the lock
        // overlay starts out shown.
        View pattern = ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(0);
        assertEquals(View.VISIBLE, lock.getVisibility());
        Device.draw(pattern, "0125");
        // A wrong pattern sets no layout animation and leaves the overlay shown.
        assertNull(((ViewGroup) lock).getLayoutAnimation());
        assertEquals(View.VISIBLE, lock.getVisibility());
        Device.draw(pattern, "0124");
        // Robolectric renders no frames: the first frame binds the overlay's fade-out to its
        // content, and the fade is then taken to its last frame.
        lock.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        Animation fade = ((ViewGroup) lock).getChildAt(0).getAnimation();
        fade.getTransformation(fade.getStartTime() + 10_000, new Transformation());
        // Once the fade has run to its end, the overlay is gone and the video view is shown.
        assertEquals(View.GONE, lock.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_video_view).getVisibility());
    }

    @Test
    public void lockedVideosCloseWhenNoPatternIsSet() {
        LockVideoActivity screen = Robolectric.buildActivity(LockVideoActivity.class).setup().get();
        assertTrue(screen.isFinishing());
        // Without a stored pattern the screen finishes at once and says so in a toast.
        assertEquals(context.getString(R.string.no_set_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void patternIsTheDotsPassedOverInOrderEachOnce() {
        LockPatternView view = new LockPatternView(context);
        // At 300 by 300 each cell is 100 pixels, so Device.draw puts dot 6 at (50, 250) and dot 0
        // at (50, 50).
        view.layout(0, 0, 300, 300);
        List<String> reported = new ArrayList<>();
        view.setOnValidatePasswordListener(reported::add);
        Device.draw(view, "63036");
        // The path 6, 3, 0, 3, 6 reports "630": dots already passed are not added again.
        assertEquals("630", reported.get(0));
        // A press and release at (50, 100), half-way between the centres of dots 0 and 3, adds no
        // report.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 100, 0));
        assertEquals(1, reported.size());
    }
}
