package app.common;

import android.content.Context;
import android.preference.PreferenceManager;

/** Keeps the lock pattern as the string that the pattern view reports; null when none is set. */
public class PasswordStore {
    private static final String KEY = "lock_password";

    public static String getPassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null);
    }

    public static void setPassword(Context context, String password) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY, password).commit();
    }
}
