/*
 * Plays a list of audio URLs one after another through a single MediaPlayer. play stores the list
 * and posts a start message to a Handler, so startPlay runs on the thread whose looper the manager
 * was created on. startPlay loads the URL at mCurrentPlayIndex and prepares it asynchronously,
 * onPrepared starts it, and onCompletion advances the index and posts the next start. Player
 * errors and load failures also end in onCompletion, so a bad URL is skipped rather than halting
 * the list.
 */
package com.belmenex.childrensapp.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belmenex.childrensapp.util.CommonUtil;

import java.io.IOException;
import java.util.List;

public class RecordListenManager implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener
{
    private static final int START_PLAY = 600;
    private static final int PAUSE_OR_PLAY = 601;
    private static final int PAUSE_PLAY = 602;

    private Context mContext = null;
    private MediaPlayer mMediaPlayer = null;
    /**
     * True only from onPrepared until onCompletion or the next reset. The pause, query and release
     * paths test it so they never pause or stop a player that has not finished preparing.
     */
    private boolean mIsPrepare = false;
    private boolean mIsError = true;
    private boolean mIsComplete = true;
    private int mCurrentPlayIndex = 0;
    private List<String> mPlayUrlList = null;

    /**
     * Handler() with no looper argument binds to the constructing thread's looper, so every player
     * step runs in order on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_PLAY:
                    startPlay();
                    break;
                case PAUSE_OR_PLAY:
                    pauseOrPlay();
                    break;
                case PAUSE_PLAY:
                    pausePlay();
                    break;
            }
        }
    };

    public RecordListenManager(Context context) {
        super();
        mContext = context;
        initMediaPlay();
    }

    private void initMediaPlay() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnInfoListener(this);
    }

    /**
     * 接收播放消息
     */
    public void play(List<String> list) {
        // The list is replaced even when it is null or empty, but only a non-empty list restarts
        // from index 0. Otherwise the current track keeps playing and its completion finds nothing
        // to advance to.
        mPlayUrlList = list;
        if (mPlayUrlList != null && mPlayUrlList.size() > 0) {
            mCurrentPlayIndex = 0;
            if (mHandler != null) {
                mHandler.sendEmptyMessage(START_PLAY);
            }
        }
    }

    /**
     * 开始播放
     */
    private void startPlay() {
        if (mMediaPlayer != null) {
            // reset returns the player to the idle state that setDataSource requires, whatever it
            // was doing before.
            mMediaPlayer.reset();
            mIsPrepare = false;
            mIsError = true;
            mIsComplete = false;

            String playUrl = null;
            if(mPlayUrlList != null && mPlayUrlList.size() > mCurrentPlayIndex){
                playUrl = mPlayUrlList.get(mCurrentPlayIndex);
            }
            if (playUrl != null && !TextUtils.isEmpty(playUrl)) {
                playUrl = CommonUtil.spaceToUtf8(playUrl);
                try {
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    if (CommonUtil.isContainChinese(playUrl)) {
                        playUrl = CommonUtil.charEncodeToUtf_8(playUrl);
                    }
                    mMediaPlayer.setDataSource(mContext.getApplicationContext(), Uri.parse(playUrl));
                    mMediaPlayer.prepareAsync();
                } catch (IOException e) {
                    // Treating a load failure as a completion moves straight on to the next index.
                    onCompletion(mMediaPlayer);
                }
            }
        }
    }

    private void pauseOrPlay() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            } else {
                mMediaPlayer.start();
            }
        }
    }

    public void pausePlay() {
        if (mMediaPlayer != null && mIsPrepare && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override public void onPrepared(MediaPlayer mp) {
        mIsComplete = false;
        mIsError = false;
        mIsPrepare = true;
        mp.start();
    }

    /**
     * Returning false makes MediaPlayer call onCompletion, so an error also advances to the next
     * URL.
     */
    @Override public boolean onError(MediaPlayer mp, int what, int extra) {
        mIsError = true;
        return false;
    }

    @Override public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override public void onCompletion(MediaPlayer mp) {
        mIsComplete = true;
        mIsPrepare = false;

        // With three URLs, completing index 2 raises the index to 3. startPlay then resets the
        // player, finds no URL at index 3 and posts nothing more, so playback ends there.
        if(mPlayUrlList != null && mPlayUrlList.size() > mCurrentPlayIndex){
            mCurrentPlayIndex++;
            mHandler.sendEmptyMessage(START_PLAY);
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mIsPrepare && mMediaPlayer.isPlaying();
    }

    /**
     * Nulling the player turns any still-queued start or pause message into a no-op, since those
     * steps check for null first.
     */
    public void release() {
        if (mMediaPlayer != null) {
            pausePlay();
            if (mIsPrepare) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
