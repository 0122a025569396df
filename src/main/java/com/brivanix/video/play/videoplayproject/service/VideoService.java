/*
 * Scans primary external storage on a new worker thread each time the service is started. It
 * groups video files by parent folder path into a map and serializes it under "folderTree" in
 * KeyValueStore, replacing any earlier result. Files and folders whose names begin with a dot are
 * skipped, which keeps .videolock out. ACTION_SCANNED is sent locally only after the map is
 * stored, so a receiver that reloads from the store sees the new data. The service then stops
 * itself for that start.
 */
package com.brivanix.video.play.videoplayproject.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import com.brivanix.video.play.videoplayproject.entity.VideoEntity;

import app.common.KeyValueStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Walks primary external storage for video files, off the main thread, and stores them under
 * "folderTree" by parent folder. Hidden folders, the lock folder among them, are skipped. When done
 * it broadcasts ACTION_SCANNED and stops itself.
 */
public class VideoService extends Service {
    public static final String ACTION_SCANNED = "com.brivanix.v3.videoplay.VIDEOS_SCANNED";
    /**
     * Matched against the lower-cased text after the last dot.
     */
    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "m4v", "3gp", "3g2", "mkv", "avi",
            "mov", "flv", "f4v", "wmv", "asf", "webm", "mpg", "mpeg", "ts", "m2ts", "rm", "rmvb", "vob");

    /**
     * Ids keep growing across scans run by one service instance and start again from 1 in a new
     * instance.
     */
    private long nextId;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, ArrayList<VideoEntity>> folderTree = new HashMap<>();
                scan(Environment.getExternalStorageDirectory(), folderTree);
                KeyValueStore.getInstance(VideoService.this).putObject("folderTree", folderTree);
                LocalBroadcastManager.getInstance(VideoService.this).sendBroadcast(new Intent(ACTION_SCANNED));
                // stopSelf with a start id stops the service only if no later start has arrived,
                // so an overlapping scan keeps it running.
                stopSelf(startId);
            }
        }).start();
        // If the process is killed mid-scan, the service is not restarted.
        return START_NOT_STICKY;
    }

    private void scan(File folder, HashMap<String, ArrayList<VideoEntity>> folderTree) {
        File[] files = folder.listFiles();
        // listFiles gives null for a folder it can't read; that folder is skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scan(file, folderTree);
                continue;
            }
            String name = file.getName();
            // Example: "Clip.MP4" gives "mp4". For a name with no dot, lastIndexOf is -1 and the
            // whole name becomes the type. That is why the check below also requires a dot, so a
            // file named just "mp4" is not taken.
            String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            if (name.indexOf('.') < 0 || !VIDEO_TYPES.contains(type)) {
                continue;
            }
            VideoEntity entity = new VideoEntity(++nextId, name, file.getAbsolutePath(),
                    Formatter.formatFileSize(this, file.length()), readDuration(file),
                    DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()).toString(), type);
            // The key is the full parent path, so folders with the same name in different places
            // stay separate.
            ArrayList<VideoEntity> videos = folderTree.get(file.getParent());
            if (videos == null) {
                videos = new ArrayList<>();
                folderTree.put(file.getParent(), videos);
            }
            videos.add(entity);
        }
    }

    /** The duration as m:ss, or empty where the file's metadata can't be read. */
    private String readDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis == null) {
                return "";
            }
            // Example: "125400" ms gives 125 s and "2:05"; minutes are not split into hours.
            long seconds = Long.parseLong(millis) / 1000;
            return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        } catch (RuntimeException e) {
            return "";
        } finally {
            // release runs on every path, and any error it throws is ignored.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
