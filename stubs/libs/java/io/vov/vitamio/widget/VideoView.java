/*
 * Stand-in for the app's build of Vitamio's VideoView (io.vov.vitamio.widget.VideoView), which no
 * registry serves. Written from the app's calls: a SurfaceView that plays the path it is given with
 * Android's own android.media.MediaPlayer and reports to the screen's Vitamio-style listeners.
 * Android's player reports no start-up buffering of its own, so reaching the prepared state is
 * reported as the end of buffering (the screens start playback there). setSeekTime seeks, or keeps
 * the time for when the player is prepared; setVideoLayout sizes the view to the aspect ratio.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    public static final int VIDEO_LAYOUT_ORIGIN = 0;
    public static final int VIDEO_LAYOUT_SCALE = 1;
    public static final int VIDEO_LAYOUT_STRETCH = 2;
    public static final int VIDEO_LAYOUT_ZOOM = 3;

    private android.media.MediaPlayer player = null;
    private MediaPlayer vitamioPlayer = null;
    private boolean prepared = false;
    private long seekWhenPrepared = 0;
    private SurfaceHolder surface = null;
    private MediaController controller = null;
    private String videoName = null;
    private int videoLayout = VIDEO_LAYOUT_SCALE;
    private float aspectRatio = 0;
    private MediaPlayer.OnPreparedListener onPrepared = null;
    private MediaPlayer.OnCompletionListener onCompletion = null;
    private MediaPlayer.OnBufferingUpdateListener onBuffering = null;
    private MediaPlayer.OnErrorListener onError = null;
    private MediaPlayer.OnInfoListener onInfo = null;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
        setFocusable(true);
    }

    public void setVideoPath(String path) {
        stopPlayback();
        player = new android.media.MediaPlayer();
        vitamioPlayer = new MediaPlayer(player);
        player.setOnPreparedListener(events);
        player.setOnCompletionListener(events);
        player.setOnBufferingUpdateListener(events);
        player.setOnErrorListener(events);
        player.setOnInfoListener(events);
        try {
            player.setDataSource(path);
            if (surface != null) {
                player.setDisplay(surface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            events.onError(player, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void setVideoName(String name) {
        videoName = name;
        if (controller != null) {
            controller.setFileName(name);
        }
    }

    public void setMediaController(MediaController controller) {
        this.controller = controller;
        controller.setVideoView(this);
        controller.setFileName(videoName);
    }

    public void setVideoLayout(int layout, float aspectRatio) {
        this.videoLayout = layout;
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void start() {
        if (prepared) {
            player.start();
        }
        if (controller != null) {
            controller.update();
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
        if (controller != null) {
            controller.update();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : seekWhenPrepared;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public void setSeekTime(long msec) {
        if (prepared) {
            player.seekTo((int) msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        seekWhenPrepared = 0;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        onBuffering = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onError = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfo = l;
    }

    /** A tap shows or hides the controller (screens with their own touch listener never get here). */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && controller != null) {
            if (controller.isShowing()) {
                controller.hide();
            } else {
                controller.show();
            }
        }
        return true;
    }

    /** Scale fits the ratio (the given one, else the video's) inside the space; stretch fills it. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = getDefaultSize(0, widthSpec);
        int height = getDefaultSize(0, heightSpec);
        float ratio = aspectRatio;
        if (ratio <= 0 && prepared && player.getVideoHeight() > 0) {
            ratio = (float) player.getVideoWidth() / player.getVideoHeight();
        }
        if (ratio > 0 && videoLayout != VIDEO_LAYOUT_STRETCH && width > 0 && height > 0) {
            boolean wider = (float) width / height > ratio;
            if (wider != (videoLayout == VIDEO_LAYOUT_ZOOM)) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width / ratio);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surface = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }

    private final Events events = new Events();

    private final class Events implements android.media.MediaPlayer.OnPreparedListener,
            android.media.MediaPlayer.OnCompletionListener, android.media.MediaPlayer.OnBufferingUpdateListener,
            android.media.MediaPlayer.OnErrorListener, android.media.MediaPlayer.OnInfoListener {

        @Override
        public void onPrepared(android.media.MediaPlayer mp) {
            prepared = true;
            if (seekWhenPrepared > 0) {
                mp.seekTo((int) seekWhenPrepared);
            }
            requestLayout();
            if (onPrepared != null) {
                onPrepared.onPrepared(vitamioPlayer);
            }
            onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        }

        @Override
        public void onCompletion(android.media.MediaPlayer mp) {
            if (controller != null) {
                controller.update();
            }
            if (onCompletion != null) {
                onCompletion.onCompletion(vitamioPlayer);
            }
        }

        @Override
        public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
            if (onBuffering != null) {
                onBuffering.onBufferingUpdate(vitamioPlayer, percent);
            }
        }

        /** An error the screen leaves unhandled ends the video, as Vitamio does after its error box. */
        @Override
        public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
            prepared = false;
            if (onError == null || !onError.onError(vitamioPlayer, what, extra)) {
                onCompletion(mp);
            }
            return true;
        }

        @Override
        public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
            return onInfo != null && onInfo.onInfo(vitamioPlayer, what, extra);
        }
    }
}
