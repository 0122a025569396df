package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for Vitamio's native library check. Vitamio is a native player engine that no registry
 * serves; here playback goes to the framework's MediaPlayer, so its libraries are always there.
 */
public class LibsChecker {
    public static boolean checkVitamioLibs(Activity context) {
        return true;
    }
}
