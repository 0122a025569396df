/*
 * Shows the videos kept behind a pattern lock and lets the user move one back out. onCreate builds
 * the pattern input, shows the empty placeholder and runs LoadVideosTask on a two-thread pool. The
 * task passes its list to the main-thread handler, which calls showVideos to fill the shared
 * videos field and the list. A drawn pattern is compared with the stored password, and a match
 * animates the lock overlay away; onStart raises the overlay on each start unless the player has
 * just returned. Moving a video out goes from a confirm dialog to a progress dialog to
 * MoveVideoTask, which updates the stored folder tree and removes the entry from the list.
 */
package com.brivanix.video.play.videoplayproject.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brivanix.v3.videoplay.R;
import com.brivanix.video.play.videoplayproject.base.LockActivity;
import com.brivanix.video.play.videoplayproject.entity.VideoEntity;
import com.brivanix.video.play.videoplayproject.lock.LockPatternView;
import com.litesuits.common.assist.Check;

import app.common.AppSettings;
import app.common.KeyValueStore;
import app.common.PasswordStore;
import app.common.PasswordValidateListener;
import app.common.PatternFeedback;
import app.common.PatternInputView;
import app.common.VideoListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the adapter's item listener, so move requests arrive at moveVideo, and as the pattern
 * view's validation listener, so each drawn pattern arrives at onValidatePassword.
 */
public class LockVideoActivity extends LockActivity implements VideoListAdapter.VideoItemListener, PasswordValidateListener {

    /**
     * Kept so onDestroy can cancel them; moveTask is replaced on each confirmed move.
     */
    private LoadVideosTask loadTask;
    private MoveVideoTask moveTask;

    private ListView videoListView;

    private RelativeLayout emptyView;

    private VideoListAdapter adapter;

    private View patternView;

    private LinearLayout patternContainer;

    /**
     * Two worker threads let a load and a move run side by side instead of waiting in AsyncTask's
     * default serial queue; onDestroy shuts the pool down.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Holds whichever dialog was created last: first the confirm dialog, then the progress dialog
     * that MoveVideoTask is handed and dismisses.
     */
    private AlertDialog dialog;
    /**
     * Set by the progress dialog's cancel button and read by MoveVideoTask on its worker thread to
     * skip the move and the minimum wait.
     */
    private boolean moveCancelled = false;
    /**
     * The list the adapter displays, the item click passes to the player and MoveVideoTask removes
     * from; showVideos refills it in place rather than replacing it.
     */
    public List<VideoEntity> videos = new ArrayList<>();

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_video);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.video_lock);
        }
        videoContainer = (LinearLayout) findViewById(R.id.ll_video_view);
        lockView = (RelativeLayout) findViewById(R.id.rl_lock_view);

        // Consuming every touch on the overlay keeps taps from reaching the video list beneath it
        // while the lock is shown.
        lockView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        patternContainer = (LinearLayout) findViewById(R.id.container);
        // Must run after patternContainer is found, since it pads that container and adds the
        // pattern view to it.
        setupPatternView();
        emptyView = (RelativeLayout) findViewById(R.id.rl_no_data);
        videoListView = (ListView) findViewById(R.id.list_view);
        // The placeholder stays until the load delivers a non-empty list.
        showEmptyView();
        loadTask = new LoadVideosTask(getApplicationContext(), handler);
        // Runs on the activity's own pool; the result comes back through handler as a LOAD_VIDEOS
        // message.
        loadTask.executeOnExecutor(executor);
    }

    /**
     * The lock overlay covers videoContainer; after a correct pattern, onValidatePassword hides
     * the overlay and shows the container.
     */
    private LinearLayout videoContainer;
    private RelativeLayout lockView;
    /**
     * INVISIBLE rather than GONE keeps the list's layout space while the placeholder shows.
     */
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        videoListView.setVisibility(View.INVISIBLE);
    }

    public void showVideoList() {
        emptyView.setVisibility(View.GONE);
        videoListView.setVisibility(View.VISIBLE);
    }

    public void showPatternLock() {
        lockView.setVisibility(View.VISIBLE);
    }

    /**
     * Without a saved password there is nothing to unlock with, so the screen closes at once.
     * Otherwise skipLock decides whether the overlay is raised and is then set back to true, so
     * only one start after the player is exempt.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //check set password status
        if (Check.isEmpty(PasswordStore.getPassword(this))) {
            Toast.makeText(getApplication(),R.string.no_set_password,Toast.LENGTH_SHORT).show();
            finish();
        }else {
            if (skipLock) {
                showPatternLock();
            }
            skipLock = true;
        }
    }

    /**
     * True means the next onStart shows the lock; onActivityResult clears it for request code 11,
     * the code used when opening the player.
     */
    private boolean skipLock = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the player does not show the lock again
        if ( requestCode == 11 ) {
            skipLock = false;
        }
    }

    /**
     * Order matters: the view is created and its container padded, then it is given its listener
     * and settings, then it is added as the container's first child, which onValidatePassword
     * reads back with getChildAt(0).
     */
    private void setupPatternView() {
        patternView = createPatternView(patternContainer);
        configurePatternView((PatternInputView) patternView);
        patternContainer.addView(patternView);
    }

    @NonNull
    private View createPatternView(LinearLayout container) {
        LockPatternView pattern = new LockPatternView(this);
        pattern.setNormalColorResourceId(R.color.applock_white);
        pattern.setHighlightColorResourceId(R.color.applock_white);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts a 280dp pattern width to pixels and pads the container evenly so the pattern
        // sits in the centre; at density 3 on a 1080px screen, 280dp is 840px and each side gets
        // (1080 - 840) / 2 = 120px.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, metrics);
        int margin = (metrics.widthPixels - width) / 2;
        container.setPadding(margin, 0, margin, 0);
        return pattern;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) means onPostExecute will not run for either task, so a load or move that
        // finishes later does not touch this activity's views; shutdown then stops the pool from
        // taking new work.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (moveTask != null) {
            moveTask.cancel(true);
        }
        executor.shutdown();
    }



    @Override
    public void moveVideo(VideoEntity entity) {
        showMoveDialog(entity);
    }

    /**
     * Cancel only closes the dialog; confirm swaps in the progress dialog and starts the move.
     */
    private void showMoveDialog(final VideoEntity entity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.move_out);
        builder.setMessage(R.string.move_out_message);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showMovingDialog();
                // showMovingDialog has already replaced this.dialog, so the task receives the
                // progress dialog and closes it when done. moveCancelled is reset so that a cancel
                // from an earlier move does not stop this one.
                moveCancelled = false;
                moveTask = new MoveVideoTask(LockVideoActivity.this, entity, LockVideoActivity.this.dialog);
                moveTask.executeOnExecutor(executor);
            }
        });
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray_normal));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
    }

    private void showMovingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.dialog_runing);
        builder.setTitle(R.string.moving);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only raises the flag. The task reads it before the move and before the wait, so
                // a move or wait that has already begun runs to its end.
                moveCancelled = true;
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray_normal));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    public PatternInputView configurePatternView(PatternInputView patternInputView) {
        patternInputView.setOnValidatePasswordListener(this);
        patternInputView.setInStealthMode(false);
        patternInputView.setTactileFeedbackEnabled(true);
        return patternInputView;
    }

    /**
     * Reads the pattern view back from the container rather than the patternView field, and
     * compares the drawn pattern string with the one in PasswordStore.
     */
    @Override
    public void onValidatePassword(String pattern) {
        View patternView = patternContainer.getChildAt(0);
        PatternFeedback feedback = null;
        if (patternView instanceof PatternFeedback) {
            feedback = (PatternFeedback) patternView;
        }
        if (patternView instanceof PatternInputView) {
            if (TextUtils.equals(PasswordStore.getPassword(this), pattern)) {
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
                // Over 500ms the overlay's children grow from 1x to 2x about their centre while
                // fading from opaque to clear. As a layout animation it runs on lockView's
                // children, not on lockView itself.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(alphaAnimation);
                animationSet.setDuration(500);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hiding the overlay only at the end, and resetting its alpha to full,
                        // leaves it ready for showPatternLock to show it again unfaded.
                        lockView.setVisibility(View.GONE);
                        lockView.setAlpha(1.0f);
                        videoContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                LayoutAnimationController controller = new LayoutAnimationController(animationSet);
                lockView.setLayoutAnimation(controller);
                lockView.startLayoutAnimation();
                // Feedback is sent at once, while the animation is still running.
                feedback.onPatternMatched();
            } else {
                feedback.onPatternMismatched();
            }
        }
    }


    /**
     * An empty list leaves the placeholder in place and keeps the previous contents.
     */
    public void showVideos(List<VideoEntity> videos) {
        if (!Check.isEmpty(videos)) {
            this.videos.clear();
            this.videos.addAll(videos);
            // A fresh adapter is built on each call, and this activity is registered as its item
            // listener so that move requests reach moveVideo.
            adapter = new VideoListAdapter(this,this.videos, R.layout.video_item_list_layout);
            videoListView.setAdapter(adapter);
            adapter.setVideoItemListener(this);
            videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(view.getContext(), VideoActivity.class);
                    System.out.println("entity----------->" + LockVideoActivity.this.videos.get(position));
                    intent.putExtra("videoName", LockVideoActivity.this.videos.get( position ).getPath());
                    // Sends the tapped path, the whole list and the tapped index; the cast holds
                    // because the field is created as an ArrayList. onActivityResult looks for
                    // request code 11 to keep the lock down on return.
                    intent.putParcelableArrayListExtra("videosPaths", (ArrayList<? extends Parcelable>) LockVideoActivity.this.videos);
                    intent.putExtra("video_postion", position);
                    startActivityForResult(intent, 11);
                }
            });
            showVideoList();
        }
    }

    /**
     * Created on the main thread with that thread's looper, so handleMessage and showVideos run on
     * the UI thread even though the videos were loaded on a worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_VIDEOS:
                    List<VideoEntity> videos = (List<VideoEntity>) msg.obj;
                    showVideos(videos);
                    break;
            }
        }
    };

    /**
     * Only a tag that matches the load message to its case in handleMessage.
     */
    private static final int LOAD_VIDEOS = 123;

    /**
     * Reads the saved videos off the main thread and posts them to the handler rather than calling
     * showVideos directly.
     */
    class LoadVideosTask extends AsyncTask<Void, Void, List<VideoEntity>> {

        private Context context;
        private Handler handler;
        private List<VideoEntity> videos = new ArrayList<>();
        private HashMap<String, List<VideoEntity>> folderMap = new HashMap<>();

        public LoadVideosTask(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<VideoEntity> doInBackground(Void... params) {
            // If either reference is missing, the empty list created with the task is returned
            // instead.
            if (context != null && handler != null) {
                videos = AppSettings.getVideos(context);
            }
            return videos;
        }

        @Override
        protected void onPostExecute(List<VideoEntity> videos) {
            super.onPostExecute(videos);
            if (handler != null) {
                Message message = handler.obtainMessage();
                // Sends the field, which doInBackground both filled and returned, so it matches
                // the result parameter.
                message.obj = this.videos;
                message.what = LOAD_VIDEOS;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Moves one video out of the locked list in the background, then records it in the stored
     * folder tree and updates the list on the UI thread.
     */
    public class MoveVideoTask extends AsyncTask<Void, Void, Void> {

        private LockVideoActivity activity;
        private VideoEntity video;
        private AlertDialog progressDialog;
        /**
         * Set only when AppSettings.addVideo reports success; it gates every follow-up step in
         * onMoveFinished.
         */
        private boolean moved;

        public MoveVideoTask(LockVideoActivity activity, VideoEntity entity, AlertDialog pd) {
            this.activity = activity;
            this.progressDialog = pd;
            this.video = entity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return moveVideo(params);
        }

        protected Void moveVideo(Void[] params) {
            long startTime = System.currentTimeMillis();
            if (video != null && activity != null && !moveCancelled) {
                moved = AppSettings.addVideo(activity, video);
            }
            long finishedTime = System.currentTimeMillis();
            long costTime = finishedTime - startTime;
            // Pads the run to at least two seconds so the progress dialog does not just flash; a
            // 300ms move sleeps 1700ms more. A cancel seen at this point skips the wait.
            if (costTime < 2000 && !moveCancelled) {
                SystemClock.sleep(2000 - costTime);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onMoveFinished(aVoid);
        }

        protected void onMoveFinished(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (activity != null && moved) {
                // The stored folder tree maps a parent directory path to the videos in it. The
                // moved video is added under the directory of its real path, or under a new
                // one-item list if that directory is not yet a key, and the whole map is then
                // written back.
                HashMap<String, List<VideoEntity>> map = (HashMap<String, List<VideoEntity>>) KeyValueStore.getInstance(activity).getObject("folderTree");
                File file = new File(video.getRealPath());
                if (file != null) {
                    String parent = file.getParent();
                    // The copy takes the current time as its first argument and carries the real
                    // name and real path.
                    VideoEntity videoTemp = new VideoEntity(System.currentTimeMillis(), video.getRealName(), video.getRealPath(),
                            video.getTotalSize(), video.getTotalDuration(), video.getModifyTime(), video.getType());
                    if (map.containsKey(parent)) {
                        map.get(parent).add(videoTemp);
                    } else {
                        ArrayList<VideoEntity> currents = new ArrayList<VideoEntity>();
                        currents.add(videoTemp);
                        map.put(parent, currents);
                    }
                    KeyValueStore.getInstance(activity).putObject("folderTree", map);
                    // RESULT_OK tells the caller that this screen changed the stored videos.
                    activity.setResult(RESULT_OK);
                }
                if (videos.size() > 0) {
                    // Removes the entry from the shared list the adapter shows and refreshes it;
                    // when the last one goes, the placeholder comes back.
                    videos.remove(video);
                    adapter.notifyDataSetChanged();
                }
                if (videos.size() == 0) {
                    showEmptyView();
                }
            }
        }
    }
}
