/*
 * Shows one folder's videos and lets the user play, lock or move them. The list is read from the
 * key-value store under "videoArray". Tapping a row hands the whole list and the row position to
 * VideoActivity. The adapter routes move requests to moveVideo, which checks for a password and,
 * on KitKat and later, for videos on secondary storage before starting a MoveTask. MoveTask runs
 * on a two-thread pool and keeps a progress dialog up for at least two seconds. On success it
 * removes the video from both the "folderTree" map and the "videoArray" list in the store.
 */
package com.brivanix.video.play.videoplayproject.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivanix.v3.videoplay.R;
import com.brivanix.video.play.videoplayproject.base.UnLockActivity;
import com.brivanix.video.play.videoplayproject.entity.VideoEntity;
import com.brivanix.video.play.videoplayproject.service.AsyncDownloadService;
import com.litesuits.common.assist.Check;
import com.litesuits.common.utils.SdCardUtil;
import com.smartads.Plugins;

import app.common.AppSettings;
import app.common.PasswordStore;
import app.common.VideoListAdapter;
import app.common.KeyValueStore;
import app.common.StorageUtil;

import io.vov.vitamio.utils.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements VideoItemListener so the list adapter can send per-row move requests to moveVideo.
 */
public class FileListActivity extends UnLockActivity implements VideoListAdapter.VideoItemListener {

    /**
     * Loaded once in onCreate and shared with the adapter, the click listener and MoveTask;
     * MoveTask removes moved entries from it and writes it back under the same key.
     */
    private ArrayList<VideoEntity> videoList;
    private ListView listView;
    private VideoListAdapter videoAdapter;
    /**
     * Holds whichever dialog was built last, the KitKat warning or the moving dialog, since both
     * builders assign it.
     */
    private AlertDialog progressDialog;
    /**
     * Two worker threads for MoveTask; after shutdown in onDestroy no new task can be submitted.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Only the most recent task is kept, so onDestroy cancels just that one.
     */
    private MoveTask moveTask;
    /**
     * Kept as a field so the button listeners, created before the dialog exists, can dismiss it.
     */
    private Dialog chargeDialog;
    /**
     * Set by the Cancel button of the moving dialog and cleared when a move starts. MoveTask checks
     * it before moving and before the minimum-display wait.
     */
    private boolean cancelRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        // Unchecked cast: the store must hold an ArrayList of VideoEntity under this key.
        videoList = (ArrayList<VideoEntity>) KeyValueStore.getInstance(this).getObject("videoArray");
        listView = (ListView) findViewById(R.id.list_view);
        videoAdapter = new VideoListAdapter(this, videoList, R.layout.video_item_list_layout);
        videoAdapter.setVideoItemListener(this);
        listView.setAdapter(videoAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(view.getContext(), VideoActivity.class);
                // The position indexes into the list passed below, so both refer to the same list.
                intent.putExtra("video_postion", position);
                AppSettings.saveCurrentPath(FileListActivity.this, videoList.get(position).getPath());
                intent.putParcelableArrayListExtra("videosPaths", videoList);
                // Request code 11; onActivityResult does not check it and handles every result the
                // same way.
                startActivityForResult(intent, 11);
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // The title is the folder name of the first video, so the list must hold at least one
            // entry when the activity opens.
            actionBar.setTitle(new File(videoList.get(0).getPath()).getParentFile().getName());
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs onPrepareOptionsMenu on return, so the charge item reflects a setting changed on
        // another screen.
        invalidateOptionsMenu();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("FileListActivity.onActivityResult");
        try {
            // Any exception from the plugin call is swallowed, so a returning result does not
            // crash this screen.
            Plugins.adNgs("MainActivity", -1);
        } catch (Exception e) {
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mian_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.charge);
        // The charge item is offered only while charging is off; turning it on in the dialog hides
        // it.
        item.setVisible(!AppSettings.isChargeEnabled(this));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                Analytics.getInstance(this)._sendEvent("\u89c6\u9891\u5217\u8868\u754c\u9762", "\u70b9\u51fb", "\u540e\u9000");
                break;
            case R.id.charge:
                showChargeDialog();
                break;
            case R.id.recommend:
                AsyncDownloadService.showRecommend(this);
                break;
            case R.id.lock_video:
                // With no password stored, the wizard opens first with request 100; otherwise the
                // lock screen opens with request 120.
                if (Check.isEmpty(PasswordStore.getPassword(this))) {
                    startActivityForResult(new Intent(this, StartUpWizardActivity.class), 100);
                } else {
                    startActivityForResult(new Intent(this, LockVideoActivity.class), 120);
                }
                break;
            case R.id.set:
                startActivity(new Intent(this, SetActivity.class));
                break;
            case R.id.five_star:
                // The rating page opens only if no rating is recorded for this package and the
                // "menu_five" source; the event below is logged either way.
                if (!AppSettings.hasRated(this, this.getPackageName(), "menu_five")) {
                    AppSettings.openRating(this, this.getPackageName(), "menu_five");
                }
                Analytics.getInstance(this)._sendEvent("\u89c6\u9891\u5217\u8868\u754c\u9762", "\u70b9\u51fb", "5\u661f\u8bc4\u4ef7");
                break;
            case R.id.vesion:
                AppSettings.showVersion(this);
                Analytics.getInstance(this)._sendEvent("\u89c6\u9891\u5217\u8868\u754c\u9762", "\u70b9\u51fb", "\u7248\u672c");
                break;
            case R.id.feed_back:
                AppSettings.sendFeedback(this);
                Analytics.getInstance(this)._sendEvent("\u89c6\u9891\u5217\u8868\u754c\u9762", "\u70b9\u51fb", "\u53cd\u9988");
                break;
            default:
                break;
        }

        // Returns false for every item, including the ones handled above.
        return false;
    }

    private void showChargeDialog() {
        // The reminder is switched off as soon as the dialog opens, before the user picks a
        // button.
        AppSettings.setChargeReminder(FileListActivity.this, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(FileListActivity.this);
        builder.setCancelable(true);
        View contentView = LayoutInflater.from(this).inflate(R.layout.oncharge_show_dialog_layout, null);
        contentView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chargeDialog.dismiss();
                // Both buttons write the setting and refresh the menu; only the stored value
                // differs.
                AppSettings.setChargeEnabled(FileListActivity.this, true);
                FileListActivity.this.invalidateOptionsMenu();
            }
        });
        contentView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chargeDialog.dismiss();
                AppSettings.setChargeEnabled(FileListActivity.this, false);
                FileListActivity.this.invalidateOptionsMenu();
            }
        });
        builder.setView(contentView);
        chargeDialog = builder.create();
        // Outside touches do nothing, but the back key can still close it because the builder is
        // cancelable.
        chargeDialog.setCanceledOnTouchOutside(false);
        chargeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        chargeDialog.show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logs the same event as the home button.
        Analytics.getInstance(this)._sendEvent("\u89c6\u9891\u5217\u8868\u754c\u9762", "\u70b9\u51fb", "\u540e\u9000");
    }

    @Override
    public void moveVideo(VideoEntity entity) {
        // Moving needs a password; without one the wizard opens and nothing is moved.
        if (Check.isEmpty(PasswordStore.getPassword(this))) {
            startActivityForResult(new Intent(this, StartUpWizardActivity.class), 100);
        } else {
            // On KitKat and later, videos on a secondary SD card can't be moved
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // hasVideoOnSdCard scans every video in the list, not just entity, so one video on
                // secondary storage blocks moving any of them.
                if (hasVideoOnSdCard()) {
                    showKitkatWarning();
                    return;
                }
            }
            showMovingDialog(entity);
        }
    }

    private boolean hasVideoOnSdCard() {
        String sdCardDirectory = SdCardUtil.getSDCardPath();
        File secondStorage = StorageUtil.getSecondaryStorage(this);
        String secondStorageDirectory = null;
        if (secondStorage != null && secondStorage.exists()) {
            secondStorageDirectory = secondStorage.getAbsolutePath();
        }
        // Counts as a separate card only when a secondary path exists and differs from the primary
        // SD path after trimming; for example "/storage/sdcard1" against "/storage/emulated/0"
        // qualifies.
        boolean isSdCard = !Check.isEmpty(secondStorageDirectory) && !secondStorageDirectory.trim().equals(sdCardDirectory.trim());
        if (!isSdCard) {
            return false;
        }
        for (VideoEntity videoEntity : videoList) {
            // A plain prefix test: "/storage/sdcard1/Movies/a.mp4" matches "/storage/sdcard1".
            if (videoEntity.getPath().startsWith(secondStorageDirectory)) {
                return true;
            }
        }
        return false;
    }

    private void showKitkatWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tip);
        // The app name from the library's resources is formatted into the message.
        builder.setMessage(String.format(getString(R.string.android_kitkat_not_message), getString(com.litesuits.common.R.string.app_name)));
        builder.setCancelable(false);
        progressDialog = builder.create();
        // Only a Cancel button is added, and it just closes the warning.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        progressDialog.show();
        // Dialog buttons are reachable through getButton only after show(), so colours are set
        // afterwards.
        progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray_normal));
        progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        TextView messageTextView = (TextView) progressDialog.findViewById(android.R.id.message);
        messageTextView.setTextColor(getResources().getColor(R.color.gray_deep));
    }


    private void showMovingDialog(VideoEntity entity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.dialog_runing);
        builder.setTitle(R.string.moving);
        // With cancel disabled, the Cancel button is the only way out; it sets the flag but does
        // not stop a move already in progress.
        builder.setCancelable(false);
        progressDialog = builder.create();
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelRequested = true;
                dialog.dismiss();
            }
        });
        progressDialog.show();
        progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray_normal));
        // Reset just before the task starts, so a cancel from an earlier move does not skip this
        // one.
        cancelRequested = false;
        moveTask = new MoveTask(this, entity, progressDialog);
        // executeOnExecutor uses the two-thread pool instead of AsyncTask's default serial
        // executor.
        moveTask.executeOnExecutor(executor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (moveTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so onCancelled updates the stored lists.
            // SystemClock.sleep does not end early on interrupt.
            moveTask.cancel(true);
        }
        // shutdown lets a task already running finish and accepts no new ones.
        executor.shutdown();
    }

    /**
     * Inner class: it reads videoList, cancelRequested and videoAdapter and calls setResult on the
     * enclosing activity, which is also what its activity field holds.
     */
    class MoveTask extends AsyncTask<Void, Void, Void> {

        private FileListActivity activity;
        private AlertDialog dialog;
        private VideoEntity entity;
        /**
         * parentFolder and fileName are set in doInBackground and read in onPostExecute; both stay
         * null when the move is skipped.
         */
        private String parentFolder;
        private String fileName;
        /**
         * Stays false unless moveVideoFile reports success, and it gates every list update in
         * onPostExecute.
         */
        private boolean moved;

        public MoveTask(FileListActivity activity, VideoEntity entity, AlertDialog dialog) {
            super();
            this.activity = activity;
            this.dialog = dialog;
            this.entity = entity;

        }

        @Override
        protected Void doInBackground(Void... params) {
            long startTime = System.currentTimeMillis();
            if (entity != null && activity != null && !cancelRequested) {
                // The folder key comes from the first video in the list, not from entity, just
                // like the toolbar title.
                parentFolder = new File(videoList.get(0).getPath()).getParent();
                moved = AppSettings.moveVideoFile(activity, entity);
                // Example: "/sdcard/Movies/a.mp4" gives pos 14 and fileName "a.mp4"; a path with
                // no "/" or ending in "/" leaves fileName null.
                int pos = entity.getPath().lastIndexOf("/");
                if (pos >= 0 && pos < entity.getPath().length() - 1) {
                    fileName = entity.getPath().substring(pos + 1);
                }
            }
            // keep the progress dialog visible for at least two seconds
            long endTime = System.currentTimeMillis();
            if (endTime - startTime < 2 * 1000 && !cancelRequested) {
                // Example: a move taking 500 ms sleeps a further 1500 ms; a cancelled move or one
                // over two seconds does not wait.
                SystemClock.sleep(2000 - (endTime - startTime));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (dialog != null) {
                try {
                    // Errors from dismissing are only printed, so the list update below still
                    // runs.
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only a video that was moved, from under primary external storage, updates the stored
            // lists. A skipped or failed move, or another path, leaves both lists unchanged.
            if (activity != null && moved && entity.getPath().contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                HashMap<String, ArrayList<VideoEntity>> folderTree = (HashMap<String, ArrayList<VideoEntity>>) KeyValueStore.getInstance(activity).getObject("folderTree");
                if (!Check.isEmpty(folderTree) && folderTree.containsKey(parentFolder)) {
                    ArrayList<VideoEntity> videos = folderTree.get(parentFolder);
                    if (!Check.isEmpty(videos) && videos.size() > 0) {
                        Iterator<VideoEntity> iterator = videos.iterator();
                        while (iterator.hasNext()) {
                            VideoEntity next = iterator.next();
                            // Compares against the path the file was moved to, built from
                            // fileName, and removes only the first match.
                            if (TextUtils.equals(next.getPath(), AppSettings.getMovedPath(fileName))) {
                                iterator.remove();
                                break;
                            }
                        }
                        if (videos.size() == 0) {
                            // A folder left with no videos is dropped from the map entirely.
                            folderTree.remove(parentFolder);
                        }
                        KeyValueStore.getInstance(activity).putObject("folderTree", folderTree);
                        // RESULT_OK is set only when the folder map was updated and saved.
                        setResult(Activity.RESULT_OK);
                    }
                }
                // The visible list changes whenever the move succeeded, even if the folder map had
                // no entry for parentFolder.
                videoList.remove(entity);
                videoAdapter.notifyDataSetChanged();
                KeyValueStore.getInstance(activity).putObject("videoArray", videoList);
            }
        }

        @Override
        protected void onCancelled(Void result) {
            // The result passed here is null; a task cancelled before doInBackground ran still has
            // moved false, so it only dismisses the dialog.
            onPostExecute(result);
        }
    }

}
