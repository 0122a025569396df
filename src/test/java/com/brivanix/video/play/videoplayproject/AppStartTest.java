/*
 * Checks under Robolectric that the host creates the application as VideoPlayerApplication and
 * that its startup asks for VideoService.
 */
package com.brivanix.video.play.videoplayproject;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.brivanix.video.play.videoplayproject.service.VideoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void onCreateStartsTheVideoIndex() {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        assertEquals(VideoPlayerApplication.class, app.getClass());
        // getNextStartedService takes the earliest recorded service intent, so this holds only if
        // VideoService is the first service started.
        assertEquals(VideoService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
