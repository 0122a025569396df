/*
 * Builds a small tree of files on external storage before each test and runs the video index. Each
 * test then checks the stored folder tree, the launcher's folder list or the folder screen. The
 * tree is read from KeyValueStore under "folderTree", keyed by absolute folder path. Screens also
 * hand data on through the same store: the launcher writes "videoArray", and the folder screen
 * reads it.
 */
package com.brivanix.video.play.videoplayproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.v3.videoplay.R;
import com.brivanix.video.play.videoplayproject.activity.FileListActivity;
import com.brivanix.video.play.videoplayproject.activity.MainActivity;
import com.brivanix.video.play.videoplayproject.activity.VideoActivity;
import com.brivanix.video.play.videoplayproject.entity.VideoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.common.KeyValueStore;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {
    private String movies;

    @Before
    public void makeFiles() throws Exception {
        // Two videos sit in Movies next to one text file, one video sits in Camera and one under a
        // dot-folder. The counts asserted below rest on this mix.
        Device.file("Movies/b.mp4");
        Device.file("Movies/a.mkv");
        Device.file("Movies/notes.txt");
        Device.file("Camera/clip.3gp");
        Device.file(".secret/hidden.mp4");
        // Tree keys are absolute paths, so the Movies key is built the same way.
        movies = new File(Environment.getExternalStorageDirectory(), "Movies").getAbsolutePath();
        // Device.index returns only once the tree is stored, waiting up to ten seconds.
        Device.index();
    }

    private HashMap<String, ArrayList<VideoEntity>> tree() {
        return (HashMap<String, ArrayList<VideoEntity>>) KeyValueStore.getInstance(RuntimeEnvironment.getApplication()).getObject("folderTree");
    }

    @Test
    public void indexStoresVideosByFolderLeavingOutOtherAndHiddenFiles() {
        // Only Camera and Movies appear: notes.txt is skipped and the dot-folder leaves no entry.
        assertEquals(2, tree().size());
        ArrayList<VideoEntity> videos = tree().get(movies);
        assertEquals(2, videos.size());
        for (VideoEntity video : videos) {
            assertTrue(video.getName().endsWith(".mp4") || video.getName().endsWith(".mkv"));
            assertEquals(movies, new File(video.getPath()).getParent());
        }
    }

    @Test
    public void launcherListsFoldersAndOpensOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list_view);
        assertEquals(2, list.getCount());
        // Items are the folder name, a newline and a count with a singular or plural noun. Camera
        // comes before Movies.
        assertEquals("Camera\n1 video", list.getItemAtPosition(0));
        assertEquals("Movies\n2 videos", list.getItemAtPosition(1));
        // Clicking position 1, Movies, opens the folder screen and stores its two videos as
        // videoArray.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FileListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((ArrayList<?>) KeyValueStore.getInstance(main).getObject("videoArray")).size());
    }

    @Test
    public void folderScreenListsVideosAndPlaysOne() {
        // The folder screen reads its videos from videoArray, so the store is filled before the
        // activity is built.
        KeyValueStore.getInstance(RuntimeEnvironment.getApplication()).putObject("videoArray", tree().get(movies));
        FileListActivity screen = Robolectric.buildActivity(FileListActivity.class).setup().get();
        // The title is the name of the listed videos' folder.
        assertEquals("Movies", screen.getSupportActionBar().getTitle());
        ListView list = screen.findViewById(R.id.list_view);
        assertEquals(2, list.getCount());
        TextView name = list.getChildAt(1).findViewById(R.id.video_name);
        assertEquals(((VideoEntity) list.getItemAtPosition(1)).getName(), name.getText().toString());
        // The move button is not focusable, so the row can still take the item click below.
        assertFalse(list.getChildAt(1).findViewById(R.id.move_btn).isFocusable());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The play intent carries the clicked index, 1, and the whole list of two videos.
        assertEquals(1, play.getIntExtra("video_postion", -1));
        assertEquals(2, play.getParcelableArrayListExtra("videosPaths").size());
    }
}
