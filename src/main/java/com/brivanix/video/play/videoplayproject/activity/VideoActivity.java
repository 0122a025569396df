/*
 * Plays a single video or a list of videos full screen with a Vitamio VideoView and resumes each
 * one from a position kept in KeyValueStore. onCreate picks the source from the intent.
 * loadVideoMetadata then reads the metadata and the saved offset, and preparePlayer points the
 * view at the path. The listeners attached in setPlayerListeners, from onResume and on every track
 * change, seek to that offset and start playback. onPause writes the current position back,
 * completion moves on through playNext, and an orientation sensor hands rotation back to the
 * sensor. Alongside this, a Handler polls for an Ngs ad from Plugins and shows it once it has
 * loaded.
 */
package com.brivanix.video.play.videoplayproject.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brivanix.v3.videoplay.R;
import com.brivanix.video.play.videoplayproject.entity.VideoEntity;
import com.smartads.Plugins;
import com.smartads.ads.AdType;

import app.common.Logger;
import app.common.AppSettings;
import app.common.PlaybackController;
import app.common.AdListener;
import app.common.KeyValueStore;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.Analytics;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends Activity implements SensorEventListener {
    /**
     * Index into videoList of the item now playing. readIntentVideos, playNext and playPrevious
     * keep it in bounds, and it is unused when a single path is played.
     */
    private int currentIndex = 0;
    /**
     * Resume offset in the units returned by getCurrentPosition. loadVideoMetadata reloads it for
     * each video, onPrepared uses it, and onPause refreshes it.
     */
    private Long savedPosition = 0L;
    public VideoView videoView;
    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    PlaybackController mediaController;
    private List<VideoEntity> videoList = new ArrayList<>();
    /**
     * Created lazily by the first setPlayerListeners call, so showLoading and hideLoading depend
     * on onResume or a track change having run first.
     */
    private ObjectAnimator rotationAnimator;
    private SensorManager sensorManager;
    /**
     * Set at the end of onCreate; onDestroy reports the time elapsed since then.
     */
    private long startTime = 0;
    /**
     * Set only when buffering interrupted active playback. When buffering ends, only a pause that
     * buffering caused is resumed, and a pause made by the user is left alone.
     */
    private boolean pausedForBuffering;
    /**
     * Path used when playback came from a videoName extra or a data URI. It stays empty in list
     * mode, and onPause keys the saved offset by it when videoList is empty.
     */
    private String videoName = "";
    /**
     * Written by the ad listener's onAdLoaded for Ngs ads and read by the handler's poll.
     */
    private boolean adLoaded = false;
    // Polls until the Ngs ad has loaded, then shows it
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 1000 first arrives one second after onCreate. Until the ad is ready it
            // re-posts itself every 200 ms; once the ad is shown nothing re-posts it, so the loop
            // ends. onDestroy also removes any pending message 1000.
            if(msg.what == 1000){
                if(adLoaded){
                    try {
                        Plugins.adNgs("VideoActivity",-1);
                    }catch (Exception ex){
                    }
                }else{
                    handler.sendEmptyMessageDelayed(1000, 200l);
                }
            }
        }
    };
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // When the Vitamio libraries are not ready, onCreate stops here before any view, list or
        // sensor is set up.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        // 常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video);
        // Any exception while reading the list extras finishes the activity before views are
        // bound.
        try{
            readIntentVideos();
        }catch(Exception exception){
            this.finish();
            return;
        }
        bindViews();
        initMediaController();

        // Source precedence: a videosPaths list wins over a videoName extra, which wins over the
        // intent's data URI. With none of these present, no video is prepared.
        if (getIntent() != null && getIntent().hasExtra("videosPaths")) {
            readIntentVideos();
            // An empty or missing list has nothing to play, so the activity shows a toast and
            // closes.
            if(videoList == null || videoList.size() == 0){
                Toast.makeText(this, R.string.cant_play, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Metadata is loaded before preparePlayer so that savedPosition is already set when
            // onPrepared seeks.
            loadVideoMetadata(this.videoList.get(currentIndex).getPath());
            preparePlayer(this.videoList.get(currentIndex).getPath());
        } else if (getIntent() != null && getIntent().hasExtra("videoName")) {
            this.videoName = getIntent().getStringExtra("videoName");
            loadVideoMetadata(videoName);
            preparePlayer(videoName);
        } else if (getIntent() != null && getIntent().getData() != null) {
            videoName = resolvePath(getIntent().getData());
            loadVideoMetadata(videoName);
            preparePlayer(videoName);
        }
        startTime = System.currentTimeMillis();
        initSensor();
        Plugins.onEnter("VideoActivity", getApplicationContext());
        Plugins.initNgsAd("VideoActivity");
        Plugins.loadNewNgsAd("VideoActivity");
        // Besides setting adLoaded for the poll, the listener requests a fresh Ngs ad each time
        // one closes.
        Plugins.setPluginAdListener(new AdListener() {
            @Override
            public void onAdLoaded(String azItem, AdType adType) {
                if(adType == AdType.Ngs){
                    adLoaded = true;
                }
            }

            @Override
            public void onAdClosed(String azItem, AdType adType) {
                if(adType == AdType.Ngs){
                    try {
                        Plugins.loadNewNgsAd("VideoActivity");
                    }catch (Exception ex){
                    }
                }
            }
        });
        handler.sendEmptyMessageDelayed(1000, 1000l);
    }

    /**
     * A content URI is resolved through the media DATA column, and a file URI yields its path. Any
     * other scheme, an empty cursor or one without that column returns uri.toString() unchanged.
     */
    public String resolvePath(Uri uri) {
        String path = uri.toString();
        // compareTo(...) == 0 is an exact, case-sensitive match on the scheme.
        if (uri.getScheme().compareTo("content") == 0) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            if (columnIndex >= 0 && cursor.moveToFirst()) {
                // Only the first row is read. Its value is parsed as a URI so that getPath returns
                // the path part.
                Uri filePathUri = Uri.parse(cursor.getString(columnIndex));
                path = filePathUri.getPath();
            }
            cursor.close();
        }
        else if (uri.getScheme().compareTo("file") == 0) {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * TYPE_ORIENTATION events carry angles in degrees in values[], which onSensorChanged reads.
     * onDestroy unregisters this listener.
     */
    private void initSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Arm flags for the tilt gesture. Each one is set in one angle band and cleared, with
     * FULL_SENSOR requested, once the other band is reached.
     */
    private boolean portraitFlipped = false;
    private boolean landscapeFlipped = false;

    // Hands rotation back to the sensor once the device has been tilted away and back
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the magnitude of values[2] is used. Example in portrait: a reading of 20 arms
        // portraitFlipped, and a later reading of 60 clears it and requests FULL_SENSOR. Readings
        // of exactly 0 or 40, or of 82 and above, fall in neither band and change nothing.
        float toggleAngle = Math.abs(event.values[2]);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (toggleAngle > 40 && toggleAngle < 82) {
                landscapeFlipped = true;
            } else if (toggleAngle > 0 && toggleAngle < 40) {
                if (landscapeFlipped) {
                    landscapeFlipped = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (toggleAngle > 0 && toggleAngle < 40) {
                portraitFlipped = true;
            } else if (toggleAngle > 40 && toggleAngle < 82) {
                if (portraitFlipped) {
                    portraitFlipped = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void initMediaController() {
        mediaController = new PlaybackController(this);
    }

    /**
     * Replaces videoList with the parcelled list and clamps the start index. A video_postion
     * outside 0..size-1, for example 5 with three items, falls back to 0. Missing extras leave
     * both the list and the index untouched.
     */
    private void readIntentVideos() {

        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        if (intent.getExtras().containsKey("videosPaths")) {
            videoList.clear();
            List<VideoEntity> results = intent.getExtras().getParcelableArrayList("videosPaths");
            if (results != null && results.size() > 0) {
                videoList.addAll(results);
            }
            int position = intent.getIntExtra("video_postion", 0);
            currentIndex = position >= 0 && position < videoList.size() ? position : 0;
        }
    }

    /**
     * Joins width and height as "w,h" (Java string concatenation turns a missing value into
     * "null"). It takes the text after the last dot as the extension and after the last slash as
     * the file name for an analytics event, then loads the offset stored under the full path.
     * Example: "/sdcard/a.mp4" gives "mp4" and "a.mp4", while a path ending in "." keeps
     * "unknown".
     */
    private void loadVideoMetadata(String videoPath){
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
        }catch(IllegalArgumentException ie){
            ie.printStackTrace();
            releaseRetriever(mediaMetadataRetriever);
            Toast.makeText(this, R.string.cant_play, Toast.LENGTH_SHORT).show();

            // playNext calls back into this method for the next item, so a run of unreadable files
            // is skipped one by one until a readable one is found or the list ends.
            if(!playNext()){
                finish();
            }
            return;
        }
        String metaDataString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) +
                "," + mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        releaseRetriever(mediaMetadataRetriever);
        String extension = "unknown";
        int pos = videoPath.lastIndexOf(".");
        if(pos >= 0 && pos < videoPath.length() - 1) {
            extension = videoPath.substring(pos + 1);
        }
        String filename = videoPath;
        pos = videoPath.lastIndexOf("/");
        if(pos >= 0 && pos < videoPath.length() -1 ) {
            filename = videoPath.substring(pos + 1);
        }
        Analytics.getInstance(this)._sendEvent(extension, filename, metaDataString);
        String pastPoint = KeyValueStore.getInstance(this).getString(videoPath);
        // With no stored value, the video starts from the beginning.
        savedPosition = 0L;
        // A stored value that is not a number also falls back to starting from the beginning.
        if(pastPoint != null){
            try {
                savedPosition = Long.parseLong(pastPoint);
            } catch (NumberFormatException e) {
                savedPosition = 0L;
                e.printStackTrace();
            }
        }
    }

    /**
     * A failure in release is only logged, so it cannot abort metadata loading or the skip to the
     * next item.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tutorial overlay is shown until it is tapped once; that tap stores first_show_tutorial
     * as false, so later launches skip it. A tap on the container toggles the controller overlay.
     */
    private void bindViews() {
        videoView = (VideoView) findViewById(R.id.surface_view);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_LinearLayout);
        loadingImage = (ImageView) findViewById(R.id.loading_image);
        if(KeyValueStore.getInstance(this).getBoolean("first_show_tutorial", true)){
            View tutView = findViewById(R.id.tutorial_view);
            tutView.setVisibility(View.VISIBLE);
            tutView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    view.setVisibility(View.GONE);
                    KeyValueStore.getInstance(view.getContext()).putValue("first_show_tutorial", false);
                }
            });
        }
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mediaController != null) {
                    if (mediaController.isShowing()) {
                        mediaController.hide();
                    } else {
                        mediaController.show();
                    }
                }
            }
        });
    }

    /**
     * Only configures the view and hands it the path. The listeners that seek and start playback
     * come from setPlayerListeners.
     */
    private void preparePlayer(String videoPath) {
        videoView.requestFocus();
        videoView.setBufferSize(0);
        videoView.setVideoChroma(0);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(videoPath);
        videoView.setHardwareDecoder(true);

    }

    @Override
    public void onResume() {
        Plugins.onResume("VideoActivity",getApplicationContext());
        super.onResume();
        setPlayerListeners();
    }

    /**
     * Each call replaces the listeners the view already holds, so it is re-run after every track
     * change to cover the new stream.
     */
    private void setPlayerListeners() {
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(loadingImage, "rotation", 0.0F, 360.0F);
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                hideLoading();
                // A zero duration resets the offset so that no seek is attempted.
                if (videoView.getDuration() == 0) {
                    savedPosition = 0l;
                } else {
                    savedPosition = savedPosition * videoView.getDuration() / videoView.getDuration();
                }
                // With a positive offset the player seeks before starting; otherwise the playback
                // speed is set to 1.0 first.
                if (savedPosition > 0) {
                    videoView.seekTo(savedPosition );
                } else {
                    mp.setPlaybackSpeed(1.0f);
                }
                startPlayer();
            }
        });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering start shows the spinner and pauses if the video is playing. Buffering
                // end hides the spinner and resumes only a pause it caused. Code 901 is ignored,
                // and any other info code hides the spinner.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Logger.log(Logger.TAG, "开始缓存");
                        showLoading();
                        if (videoView.isPlaying()) {
                            pausePlayer();
                            pausedForBuffering = true;
                        }
                        Analytics.getInstance(VideoActivity.this)._sendEvent("播放界面", "点击", "开始缓存");
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        hideLoading();
                        if (pausedForBuffering) {
                            pausedForBuffering = false;
                            startPlayer();
                        }
                        Logger.log(Logger.TAG, "缓存完成");
                        Analytics.getInstance(VideoActivity.this)._sendEvent("播放界面", "点击", "缓存完成");
                        break;
                    case 901:
                        break;
                    default:
                        hideLoading();
                }
                // Returning true marks every info event as handled.
                return true;
            }
        });


        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The finished stream is stopped before moving on; when there is no next item, the
                // activity closes.
                videoView.stopPlayback();
                System.out.println("VideoActivity.onCompletion----------->");
                if (!playNext()) {
                    finish();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Analytics.getInstance(VideoActivity.this)._sendEvent("播放界面", "点击", "播放错误--" + what);
                // Returning false lets the view apply its default error handling after the event
                // is logged.
                return false;
            }
        });
        videoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Analytics.getInstance(VideoActivity.this)._sendEvent("播放界面", "点击", "进度条--设置成功");
            }
        });
        videoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                Logger.log(Logger.TAG, "percent" + percent);
            }
        });
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // The spinner turns once per second and repeats until hideLoading cancels it.
        rotationAnimator.setDuration(1000);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotationAnimator.start();
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        rotationAnimator.cancel();
    }

    private void startPlayer() {
        videoView.start();
    }

    private void pausePlayer() {
        videoView.pause();
    }

    @Override
    public void onPause() {
        Plugins.onPause("VideoActivity", getApplicationContext());
        super.onPause();
        // The position is captured in onPause because it is the last lifecycle callback the
        // platform guarantees before the process may be killed.
        savedPosition = videoView.getCurrentPosition();
        AppSettings.setLastPlayPosition(VideoActivity.this, savedPosition);
        // In single-file mode the offset is keyed by videoName, and in list mode by the current
        // item's path. loadVideoMetadata reads the same key back, and 7*24*3600 is 604800, the
        // number of seconds in a week.
        if (videoList != null && videoList.size() <= 0) {

            KeyValueStore.getInstance(this).putString(this.videoName, "" + savedPosition, 7*24*3600);
        } else {
            KeyValueStore.getInstance(this).putString(this.videoList.get(currentIndex).getPath(), "" + savedPosition, 7*24*3600);
        }
    }

    @Override
    protected void onDestroy() {
        Plugins.onDestroy("VideoActivity");
        super.onDestroy();
        // Removing message 1000 stops the ad poll from firing on a destroyed activity.
        handler.removeMessages(1000);
        // Nulling the view makes getCurrentFrame and setVideoLayout return early after
        // destruction.
        if(videoView != null){
            videoView.stopPlayback();
            videoView = null;
        }
        System.out.println("VideoActivity.onDestroy");
        // Reports the time since the end of onCreate as the viewing time.
        Analytics.getInstance(this).sendTimeEvent("播放界面", System.currentTimeMillis() - startTime, "点击", "播放时间");
        if(sensorManager != null){
            sensorManager.unregisterListener(this);
        }
    }

    public Bitmap getCurrentFrame() {
        return videoView!=null? videoView.getmMediaPlayer().getCurrentFrame():null;
    }

    /**
     * Moves one item forward in list mode and rebuilds playback in order: stop, reload metadata
     * and offset, point the view at the new path, then reattach the listeners. It returns false
     * with a toast when there is no list or the current item is the last one, for example index 2
     * of 3; callers then finish.
     */
    public boolean playNext() {
        if (videoList == null || videoList.size() == 0 ) {
            Toast.makeText(this, R.string.cant_play, Toast.LENGTH_SHORT).show();
            return false;
        } else if( currentIndex + 1 >= videoList.size()){
            Toast.makeText(this, R.string.last_video, Toast.LENGTH_SHORT).show();
            return false;
        }else{
            currentIndex++;
            videoView.stopPlayback();
            loadVideoMetadata(videoList.get(currentIndex).getPath());
            preparePlayer(videoList.get(currentIndex).getPath());
            setPlayerListeners();
            return true;
        }
    }

    /**
     * Moves one item back in the same rebuild order as playNext. At index 0 it shows a toast and
     * returns false, and with no list it returns false after the cant_play toast.
     */
    public boolean playPrevious() {
        if (videoList != null && videoList.size() != 0) {
            if(currentIndex == 0){
                Toast.makeText(this, R.string.first_video, Toast.LENGTH_SHORT).show();
                return false;
            }

            currentIndex--;
            videoView.stopPlayback();
            loadVideoMetadata(videoList.get(currentIndex).getPath());
            preparePlayer(videoList.get(currentIndex).getPath());
            setPlayerListeners();
            return true;

        } else {
            Toast.makeText(this, R.string.cant_play, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public void setVideoLayout(int layout) {
        if (videoView != null) {
            videoView.setVideoLayout(layout, 0);
        }
    }

}
