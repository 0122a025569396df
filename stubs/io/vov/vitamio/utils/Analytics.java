package io.vov.vitamio.utils;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics wrapper, an analytics service that is not rebuilt here. It logs each
 * event it is given and sends nothing.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static Analytics instance;

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void sendEvent(String category, String action) {
        Log.d(TAG, category + " / " + action);
    }

    public void _sendEvent(String category, String action, String label) {
        Log.d(TAG, category + " / " + action + " / " + label);
    }

    public void sendTimeEvent(String category, long millis, String action, String label) {
        Log.d(TAG, category + " / " + action + " / " + label + " / " + millis + " ms");
    }
}
