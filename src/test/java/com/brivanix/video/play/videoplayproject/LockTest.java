/*
 * Covers moving a video into the lock folder and back out. Most tests store a pattern, write a
 * video, run the index and open its folder screen from the stored tree. A move shows a dialog with
 * a cancel button while its background task is pending. On success it updates the files,
 * videoArray, the folder tree and the recorded original path. Moving out goes through the locked
 * screen after the pattern is drawn, and puts the video back in the tree.
 */
package com.brivanix.video.play.videoplayproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brivanix.v3.videoplay.R;
import com.brivanix.video.play.videoplayproject.activity.FileListActivity;
import com.brivanix.video.play.videoplayproject.activity.LockVideoActivity;
import com.brivanix.video.play.videoplayproject.activity.StartUpWizardActivity;
import com.brivanix.video.play.videoplayproject.entity.VideoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.common.AppSettings;
import app.common.KeyValueStore;
import app.common.PasswordStore;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private HashMap<String, ArrayList<VideoEntity>> tree() {
        return (HashMap<String, ArrayList<VideoEntity>>) KeyValueStore.getInstance(context).getObject("folderTree");
    }

    /**
     * Runs the index and stores the video's folder list from the tree as videoArray, then opens
     * the folder screen on it.
     */
    private FileListActivity openFolder(File video) throws Exception {
        Device.index();
        KeyValueStore.getInstance(context).putObject("videoArray", tree().get(video.getParent()));
        return Robolectric.buildActivity(FileListActivity.class).setup().get();
    }

    @Test
    public void moveButtonHidesTheVideoInTheLockFolder() throws Exception {
        // A stored pattern lets the move go ahead instead of opening the wizard.
        PasswordStore.setPassword(context, "0124");
        File video = Device.file("Camera/clip.3gp");
        FileListActivity screen = openFolder(video);
        ListView list = screen.findViewById(R.id.list_view);
        list.getChildAt(0).findViewById(R.id.move_btn).performClick();
        // The dialog is already showing as the move begins.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // waitFor idles the main looper so the move's result reaches the list.
        Device.waitFor(() -> list.getCount() == 0);
        assertFalse(video.exists());
        assertTrue(new File(AppSettings.getLockFolder(), "clip.3gp").exists());
        assertTrue(((ArrayList<?>) KeyValueStore.getInstance(context).getObject("videoArray")).isEmpty());
        // The folder's key is dropped once its last video has moved out.
        assertFalse(tree().containsKey(video.getParent()));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The original path is kept by file name; a name that was never moved reads null.
        assertEquals(video.getPath(), AppSettings.getMovedPath("clip.3gp"));
        assertNull(AppSettings.getMovedPath("other.mp4"));
    }

    @Test
    public void aCancelledMoveKeepsTheVideoListedAndTheNextMoveGoesThrough() throws Exception {
        PasswordStore.setPassword(context, "0124");
        File video = Device.file("Camera/clip.3gp");
        FileListActivity screen = openFolder(video);
        ListView list = screen.findViewById(R.id.list_view);
        ArrayList<Runnable> queued = new ArrayList<>();
        // Background tasks are queued here instead of run, so each move can be cancelled before
        // its task runs.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        for (boolean cancel : new boolean[] {true, false}) {
            list.getChildAt(0).findViewById(R.id.move_btn).performClick();
            if (cancel) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The queued task runs either way. After a cancel it leaves the file and the row in
            // place, and on the second pass it moves the file.
            queued.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(cancel ? 1 : 0, list.getCount());
            assertEquals(cancel, video.exists());
        }
    }

    @Test
    public void moveOutPutsTheVideoBackInItsFolder() throws Exception {
        PasswordStore.setPassword(context, "0124");
        File video = Device.file("Camera/clip.3gp");
        // Locks the video directly, so the index then finds no videos and the tree is empty.
        AppSettings.moveVideoFile(context, new VideoEntity(1, "clip.3gp", video.getPath(), "1 KB", "0:10", "", "3gp"));
        Device.index();
        assertTrue(tree().isEmpty());
        LockVideoActivity screen = Robolectric.buildActivity(LockVideoActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list_view);
        // The locked list fills in the background.
        Device.waitFor(() -> list.getCount() == 1);
        // Drawing the stored pattern on the first child of the container unlocks the screen.
        Device.draw(((ViewGroup) screen.findViewById(R.id.container)).getChildAt(0), "0124");
        list.getChildAt(0).findViewById(R.id.move_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor(() -> list.getCount() == 0);
        assertTrue(video.exists());
        // The video is listed again under its own folder in the tree.
        assertEquals(video.getPath(), tree().get(video.getParent()).get(0).getPath());
        // An empty locked list shows the no-data view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_no_data).getVisibility());
        assertTrue(AppSettings.getVideos(context).isEmpty());
    }

    @Test
    public void moveButtonWithoutAPatternOpensTheWizard() throws Exception {
        File video = Device.file("Camera/clip.3gp");
        FileListActivity screen = openFolder(video);
        ((ListView) screen.findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.move_btn).performClick();
        // Without a pattern the move button opens the wizard and leaves the file where it was.
        assertEquals(StartUpWizardActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(video.exists());
    }
}
