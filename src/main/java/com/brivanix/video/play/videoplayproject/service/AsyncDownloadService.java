package com.brivanix.video.play.videoplayproject.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens the app store's listing of the apps recommended beside this one. */
public class AsyncDownloadService {
    private static String packageName;

    public static void init(Context context) {
        packageName = context.getPackageName();
    }

    public static void showRecommend(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + packageName)));
    }
}
