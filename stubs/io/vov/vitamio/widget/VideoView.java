/*
 * Calls made before the player is prepared are dropped here, not remembered. Vitamio's VideoView,
 * built like the framework's, records a target state and a pending seek and applies them once the
 * player is prepared, whereas this stub simply ignores start and seekTo in that state.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

/**
 * Stand-in for Vitamio's VideoView (Vitamio is a native player engine that no registry serves). It
 * plays through the framework's android.media.MediaPlayer onto this view's surface and hands the
 * player's events on to the Vitamio-style listeners set on it.
 */
public class VideoView extends SurfaceView {
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private boolean prepared;
    private MediaController mediaController;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.getPlayer().setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaPlayer != null) {
                    mediaPlayer.getPlayer().setDisplay(null);
                }
            }
        });
    }

    public void setVideoPath(String path) {
        stopPlayback();
        final MediaPlayer mp = new MediaPlayer(path);
        mediaPlayer = mp;
        android.media.MediaPlayer player = mp.getPlayer();
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer p) {
                prepared = true;
                if (mediaController != null) {
                    mediaController.setEnabled(true);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer p) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer p, int what, int extra) {
                prepared = false;
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
        player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer p, int what, int extra) {
                return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
            }
        });
        player.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(android.media.MediaPlayer p) {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(mp);
                }
            }
        });
        player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer p, int percent) {
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(mp, percent);
                }
            }
        });
        try {
            player.setDataSource(path);
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.prepareAsync();
        } catch (Exception e) {
            Log.w("VideoView", "can't open " + path, e);
            // Posted, so a listener set after this call still hears of the failure.
            post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener != null && mediaPlayer == mp) {
                        onErrorListener.onError(mp, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
    }

    public void start() {
        // A start before onPrepared is lost, so a caller must start from its prepared listener;
        // Vitamio's VideoView would instead begin playing once the player is prepared.
        if (prepared) {
            mediaPlayer.getPlayer().start();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.getPlayer().pause();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.getPlayer().isPlaying();
    }

    public void seekTo(long msec) {
        if (prepared) {
            mediaPlayer.getPlayer().seekTo((int) msec);
        }
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getPlayer().getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getPlayer().getDuration() : -1;
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.getPlayer().release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    public MediaPlayer getmMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaController(MediaController controller) {
        if (mediaController != null && mediaController != controller) {
            mediaController.hide();
        }
        mediaController = controller;
        controller.setMediaPlayer(new android.widget.MediaController.MediaPlayerControl() {
            @Override
            public void start() {
                VideoView.this.start();
            }

            @Override
            public void pause() {
                VideoView.this.pause();
            }

            @Override
            public int getDuration() {
                return (int) VideoView.this.getDuration();
            }

            @Override
            public int getCurrentPosition() {
                return (int) VideoView.this.getCurrentPosition();
            }

            @Override
            public void seekTo(int pos) {
                VideoView.this.seekTo(pos);
            }

            @Override
            public boolean isPlaying() {
                return VideoView.this.isPlaying();
            }

            @Override
            public int getBufferPercentage() {
                // Always 100 here; Vitamio's VideoView reports the percentage from the player's
                // latest buffering update.
                return 100;
            }

            @Override
            public boolean canPause() {
                return true;
            }

            @Override
            public boolean canSeekBackward() {
                return true;
            }

            @Override
            public boolean canSeekForward() {
                return true;
            }

            @Override
            public int getAudioSessionId() {
                return mediaPlayer != null ? mediaPlayer.getPlayer().getAudioSessionId() : 0;
            }
        });
        controller.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
        controller.setEnabled(prepared);
    }

    /** The surface fills this view as it is laid out; Vitamio's scaling modes are not offered. */
    public void setVideoLayout(int layout, float aspectRatio) {
    }

    /** Engine option of the native player; no effect here. */
    public void setBufferSize(int bufferSize) {
    }

    /** Engine option of the native player; no effect here. */
    public void setVideoChroma(int chroma) {
    }

    /** Engine option of the native player; no effect here. */
    public void setHardwareDecoder(boolean hardware) {
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }
}
