/*
 * Walks the source folder and copies its folders and files into a folder of the same name under
 * external storage, marking each copied file as playable. It then builds VideoService from each
 * queued start intent and waits until the folder tree is stored. Next it builds the launcher
 * activity from the package's launch intent. Finally it prints the visible non-empty texts of its
 * view tree, depth first.
 */
package com.brivanix.video.play.videoplayproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivanix.video.play.videoplayproject.service.VideoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import app.common.KeyValueStore;

/**
 * The program's start, with Robolectric as the Android host: the README's start command runs it
 * (the test run skips it). It copies the folder given as -Dvideos into external storage, runs what
 * the application started, opens the launcher and prints the texts on its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // Without -Dvideos the current directory is copied. The target takes the source folder's
        // last name, so a folder named clips becomes clips under external storage.
        Path source = new File(System.getProperty("videos", ".")).getAbsoluteFile().toPath();
        Path target = new File(Environment.getExternalStorageDirectory(), source.getFileName().toString()).toPath();
        // Files.walk yields a directory before its contents, so each folder exists before files
        // are copied into it; try-with-resources closes the stream.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    // Files.copy without options throws if the copy already exists, so the target
                    // folder is expected not to exist yet.
                    Files.copy(file, copy);
                    Device.playable(copy.toFile());
                }
            }
        }
        // The application is created by the host; run the services its onCreate started.
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        // Takes every recorded service intent until none is left; only VideoService ones are run,
        // each built with its own intent.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(VideoService.class.getName())) {
                Robolectric.buildService(VideoService.class, service).create().startCommand(0, 1);
            }
        }
        // waitFor idles the main looper for up to ten seconds until the index has stored its tree.
        Device.waitFor(() -> KeyValueStore.getInstance(app).getObject("folderTree") != null);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is loaded by name from the launch intent's component.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling lets posted work finish before the screen's texts are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("--- " + launcher.getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    /**
     * A view that is not visible is skipped along with its whole subtree. Otherwise a TextView
     * with text is printed before the view's children, in child order.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
