package app.common;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.File;

/** Finds the device's storage volumes. */
public class StorageUtil {
    /** The root of a secondary (removable) storage volume, or null where there is none. */
    public static File getSecondaryStorage(Context context) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int appDirs = path.indexOf("/Android/data/");
                return new File(appDirs > 0 ? path.substring(0, appDirs) : path);
            }
        }
        return null;
    }
}
