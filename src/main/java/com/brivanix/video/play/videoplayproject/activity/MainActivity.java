/*
 * Shows the folder map that the video scan stores under "folderTree", one row per folder sorted by
 * path, with the folder name and a video count. folders and rows are parallel lists, so a row's
 * position indexes the folder path it came from. The map is reloaded on every resume and whenever
 * VideoService broadcasts ACTION_SCANNED. Opening a folder hands its videos to FileListActivity
 * through the "videoArray" key of KeyValueStore, not the Intent. The menu leads to settings and to
 * locking videos, via the pattern wizard first when no pattern is stored.
 */
package com.brivanix.video.play.videoplayproject.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brivanix.v3.videoplay.R;
import com.brivanix.video.play.videoplayproject.base.UnLockActivity;
import com.brivanix.video.play.videoplayproject.entity.VideoEntity;
import com.brivanix.video.play.videoplayproject.service.VideoService;
import com.litesuits.common.assist.Check;

import app.common.KeyValueStore;
import app.common.PasswordStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher: the folders of the stored "folderTree" with their video counts. A tap opens the
 * folder's videos in FileListActivity.
 */
public class MainActivity extends UnLockActivity {
    /**
     * Folder paths in display order; index i matches rows.get(i).
     */
    private final List<String> folders = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    /**
     * Null until loadFolders has run, and stays null while no scan has stored a tree.
     */
    private HashMap<String, ArrayList<VideoEntity>> folderTree;
    private ArrayAdapter<String> adapter;

    /**
     * Stays registered from onCreate to onDestroy, so a scan that finishes while this screen is in
     * the background still refreshes it.
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFolders();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.empty_view));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped folder's list before starting the next screen, which reads it
                // from the store. The position is valid because loadFolders refills folders and
                // rows together.
                KeyValueStore.getInstance(MainActivity.this).putObject("videoArray", folderTree.get(folders.get(position)));
                startActivityForResult(new Intent(MainActivity.this, FileListActivity.class), 1);
            }
        });
        // LocalBroadcastManager delivers only within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(scanReceiver, new IntentFilter(VideoService.ACTION_SCANNED));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFolders();
    }

    private void loadFolders() {
        // When nothing was stored, getObject gives null, both lists stay empty and the list's
        // empty view shows.
        folderTree = (HashMap<String, ArrayList<VideoEntity>>) KeyValueStore.getInstance(this).getObject("folderTree");
        folders.clear();
        rows.clear();
        if (folderTree != null) {
            folders.addAll(folderTree.keySet());
        }
        // Sorts the paths as strings, so /sdcard/Movies comes before /sdcard/WhatsApp.
        Collections.sort(folders);
        for (String folder : folders) {
            int count = folderTree.get(folder).size();
            // Example: /sdcard/DCIM holding 3 videos gives "DCIM", a line break, then the
            // video_count quantity string formatted for 3.
            rows.add(new File(folder).getName() + "\n" + getResources().getQuantityString(R.plurals.video_count, count, count));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.lock_video:
                // A null or empty stored pattern sends the user through the wizard first (request
                // 100); otherwise the user goes straight to the lock screen (request 120).
                if (Check.isEmpty(PasswordStore.getPassword(this))) {
                    startActivityForResult(new Intent(this, StartUpWizardActivity.class), 100);
                } else {
                    startActivityForResult(new Intent(this, LockVideoActivity.class), 120);
                }
                return true;
            case R.id.set:
                startActivity(new Intent(this, SetActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(scanReceiver);
        super.onDestroy();
    }
}
