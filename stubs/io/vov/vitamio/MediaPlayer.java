/*
 * Unlike Vitamio's native engine, this setPlaybackSpeed does nothing below API 23, where the
 * framework player has no PlaybackParams.
 */
package io.vov.vitamio;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.PlaybackParams;
import android.os.Build;

/**
 * Stand-in for Vitamio's player, a native player engine that no registry serves. It hands playback
 * on to the framework's android.media.MediaPlayer, which io.vov.vitamio.widget.VideoView drives.
 */
public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
    public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private final String path;

    public MediaPlayer(String path) {
        this.path = path;
    }

    public android.media.MediaPlayer getPlayer() {
        return player;
    }

    public void setPlaybackSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= 23) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    /** The frame at the current position, read from the source; null where it can't be read. */
    public Bitmap getCurrentFrame() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(player.getCurrentPosition() * 1000L);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }
}
