package common.util;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the crash reporter's initializer, a service that is not rebuilt here. It logs the
 * kits it is given and reports nothing.
 */
public class KitInitializer {
    public static void with(Context context, Crashlytics... kits) {
        Log.d("KitInitializer", "with " + kits.length + " kit(s)");
    }
}
