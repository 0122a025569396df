/*
 * Keeps the app's on/off flags, a saved path and a play position in the default SharedPreferences,
 * and moves videos into and out of a hidden folder on external storage. moveVideoFile renames a
 * file into the lock folder. It then appends a copy of its entity, carrying both the new path and
 * the original one, to the list stored under "lockVideos" in KeyValueStore. addVideo renames the
 * file back and removes that entry. Both moves read the list through getVideos, change it and
 * write it back whole. The class also opens a store page for rating, shows the version and starts
 * a feedback mail.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.brivanix.v3.videoplay.R;
import com.brivanix.video.play.videoplayproject.entity.VideoEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The app's settings flags, and the hidden lock folder that locked videos are moved into.
 */
public class AppSettings {
    /**
     * KeyValueStore key holding the serialized list of locked entities.
     */
    private static final String LOCKED_VIDEOS = "lockVideos";
    /** Original path of each moved video, under its file name. */
    private static final HashMap<String, String> movedPaths = new HashMap<>();

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * commit writes to disk before returning, so the value is stored by the time the setter ends.
     */
    private static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Each flag reads false until its setter has stored a value.
     */
    public static boolean isAppLockEnabled(Context context) {
        return preferences(context).getBoolean("app_lock", false);
    }

    public static void setAppLockEnabled(Context context, boolean enabled) {
        putBoolean(context, "app_lock", enabled);
    }

    public static boolean isNewVideoEnabled(Context context) {
        return preferences(context).getBoolean("new_video", false);
    }

    public static void setNewVideoEnabled(Context context, boolean enabled) {
        putBoolean(context, "new_video", enabled);
    }

    public static boolean isLastVideoEnabled(Context context) {
        return preferences(context).getBoolean("last_video", false);
    }

    public static void setLastVideoEnabled(Context context, boolean enabled) {
        putBoolean(context, "last_video", enabled);
    }

    public static boolean isChargeEnabled(Context context) {
        return preferences(context).getBoolean("charge", false);
    }

    public static void setChargeEnabled(Context context, boolean enabled) {
        putBoolean(context, "charge", enabled);
    }

    public static void setChargeReminder(Context context, boolean remind) {
        putBoolean(context, "charge_reminder", remind);
    }

    public static void saveCurrentPath(Context context, String path) {
        preferences(context).edit().putString("current_path", path).commit();
    }

    public static void setLastPlayPosition(Context context, long position) {
        preferences(context).edit().putLong("last_play_position", position).commit();
    }

    /**
     * The folder name starts with a dot, and the video scan skips such names, so locked files drop
     * out of the folder list.
     */
    public static File getLockFolder() {
        return new File(Environment.getExternalStorageDirectory(), ".videolock");
    }

    /** Moves the video's file into the lock folder and records it among the locked videos. */
    public static synchronized boolean moveVideoFile(Context context, VideoEntity entity) {
        File source = new File(entity.getPath());
        File folder = getLockFolder();
        folder.mkdirs();
        // Keeps the file name: with /sdcard as the storage root, /sdcard/DCIM/a.mp4 becomes
        // /sdcard/.videolock/a.mp4.
        File target = new File(folder, source.getName());
        // File.renameTo reports failure by returning false rather than throwing, and cannot move
        // between file systems. The locked list is only written after the rename has succeeded, so
        // a failed move leaves it unchanged.
        if (!source.renameTo(target)) {
            Logger.log(Logger.TAG, "can't move " + source);
            return false;
        }
        // The locked copy's path is the new location, while realName and realPath keep where it
        // came from. addVideo later uses realPath as the target and path as the source.
        VideoEntity locked = new VideoEntity(entity.get_id(), entity.getName(), target.getAbsolutePath(),
                entity.getTotalSize(), entity.getTotalDuration(), entity.getModifyTime(), entity.getType());
        locked.setRealName(entity.getName());
        locked.setRealPath(entity.getPath());
        // Read, append and write back all happen under the class lock, so two moves in this
        // process can't drop each other's entry.
        List<VideoEntity> videos = getVideos(context);
        videos.add(locked);
        KeyValueStore.getInstance(context).putObject(LOCKED_VIDEOS, videos);
        // Keyed by bare file name, so a later moved file with the same name replaces the earlier
        // entry; the map is held only in memory.
        movedPaths.put(source.getName(), entity.getPath());
        return true;
    }

    /** The original path of the video that moveVideoFile moved under this file name. */
    public static synchronized String getMovedPath(String fileName) {
        return movedPaths.get(fileName);
    }

    /** The locked videos, ordered by real path. */
    public static synchronized List<VideoEntity> getVideos(Context context) {
        // getObject gives null both when nothing is stored and when the value can't be read, and
        // either case becomes an empty list. Each call deserializes a fresh list.
        ArrayList<VideoEntity> videos = (ArrayList<VideoEntity>) KeyValueStore.getInstance(context).getObject(LOCKED_VIDEOS);
        if (videos == null) {
            videos = new ArrayList<>();
        }
        Collections.sort(videos);
        return videos;
    }

    /** Moves a locked video's file back to its real path and drops it from the locked videos. */
    public static synchronized boolean addVideo(Context context, VideoEntity video) {
        File target = new File(video.getRealPath());
        // Recreates the original folder so that the rename can succeed if that folder has since
        // been removed.
        target.getParentFile().mkdirs();
        // On failure the entry stays in the list, so the video remains locked and the move can be
        // tried again.
        if (!new File(video.getPath()).renameTo(target)) {
            Logger.log(Logger.TAG, "can't move back " + video.getPath());
            return false;
        }
        List<VideoEntity> videos = getVideos(context);
        // Removes every entry with this locked path, duplicates included. Entries are matched by
        // path because the list is a freshly deserialized copy, not the caller's objects.
        Iterator<VideoEntity> iterator = videos.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getPath().equals(video.getPath())) {
                iterator.remove();
            }
        }
        KeyValueStore.getInstance(context).putObject(LOCKED_VIDEOS, videos);
        return true;
    }

    /**
     * True once openRating has run for this key.
     */
    public static boolean hasRated(Context context, String packageName, String key) {
        return preferences(context).getBoolean("rated_" + key, false);
    }

    /** Opens the store page of the package and remembers the key as rated. */
    public static void openRating(Context context, String packageName, String key) {
        // The market scheme needs an app that handles it. With none installed, startActivity
        // throws ActivityNotFoundException before the key is marked as rated.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed because the context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        putBoolean(context, "rated_" + key, true);
    }

    /**
     * Falls back to an empty version text when the package lookup fails.
     */
    private static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void showVersion(Context context) {
        Toast.makeText(context, context.getString(R.string.version_format, versionName(context)), Toast.LENGTH_SHORT).show();
    }

    /** Opens a mail to the developers whose subject names the app and its version. */
    public static void sendFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + versionName(context));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
