package com.brivanix.video.play.videoplayproject;

import android.content.Intent;
import android.os.Build;

import com.brivanix.video.play.videoplayproject.service.AsyncDownloadService;
import com.brivanix.video.play.videoplayproject.service.VideoService;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.smartads.plugin.GameApplication;
import com.umeng.analytics.game.UMGameAgent;

import common.util.KitInitializer;

import io.vov.vitamio.utils.Analytics;

/**
 * Application entry point: sets up crash reporting and analytics, prepares the download helper and
 * starts VideoService on every process start.
 */
public class VideoPlayerApplication extends GameApplication {
    // false on Android 5.1 for Xiaomi devices and the "a0001" / "mako" devices
    public static boolean isDeviceCompatible = true;

    static {
        // Runs once when the class loads, before onCreate and any activity can read the flag.
        // LOLLIPOP_MR1 is Android 5.1, and brand and device are compared lowercased.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 && (Build.BRAND.toLowerCase().equals("xiaomi") || Build.DEVICE.toLowerCase().equals("a0001")
                || Build.DEVICE.toLowerCase().equals("mako"))) {
            isDeviceCompatible = false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        KitInitializer.with(this, new Crashlytics());
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AsyncDownloadService.init(this);
        Analytics.getInstance(this).sendEvent("open", "InApp");
        Runtime.getRuntime().gc();
        UMGameAgent.init(this);
        UMGameAgent.setTraceSleepTime(false);
        // 60 * 1000 = 60,000 ms, so a return within one minute counts as the same session.
        UMGameAgent.setSessionContinueMillis(60 * 1000);
        startService(new Intent(this, VideoService.class));
    }
}
