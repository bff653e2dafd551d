/*
 * Stand-in for Vitamio's player (io.vov.vitamio.MediaPlayer), which no registry serves. Written
 * from the app's calls: it wraps the android.media.MediaPlayer that io.vov.vitamio.widget.VideoView
 * plays with and hands the calls on to it. The info codes are Vitamio's (701/702 are Android's too).
 */
package io.vov.vitamio;

import android.media.PlaybackParams;

public class MediaPlayer {

    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    private final android.media.MediaPlayer player;

    public MediaPlayer(android.media.MediaPlayer player) {
        this.player = player;
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    /** A player the view has already released is not playing. */
    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** 1.0 is the player's own speed; other speeds go to the Android player's playback params. */
    public void setPlaybackSpeed(float speed) {
        if (speed != 1.0f) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }
}
