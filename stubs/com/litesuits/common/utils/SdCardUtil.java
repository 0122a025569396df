package com.litesuits.common.utils;

import android.os.Environment;

/**
 * Stand-in for litesuits' SdCardUtil, which no registry serves: the primary external storage path.
 */
public class SdCardUtil {
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
