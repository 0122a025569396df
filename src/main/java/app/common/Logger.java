package app.common;

import android.util.Log;

/** The app's log, over android.util.Log. */
public class Logger {
    public static final String TAG = "VideoPlayer";

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
