/*
 * Plays one recording at a time, and a repeated request for the same URL pauses or resumes it
 * instead of reloading. recordPlayEvent and autoPausePlay only post messages, so startPlay,
 * pauseOrPlay and pausePlay run in order on the thread that created the manager. Meanwhile a
 * one-second RxJava interval on the computation scheduler samples the playback position into
 * mCurrentPlayTime. That position is the shared state that decides between restarting and
 * toggling. MediaPlayer callbacks reset it and report prepared, completion and error to the
 * optional RecordPlayListener, and release stops the interval and frees the player.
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
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class RecordPlayManager implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener {
    private static final int START_PLAY = 600;
    private static final int PAUSE_OR_PLAY = 601;
    private static final int PAUSE_PLAY = 602;

    private Context mContext = null;
    private RecordPlayListener mRecordPlayListener = null;
    private MediaPlayer mMediaPlayer = null;
    private Observable mObservable = null;
    private Subscriber mSubscriber = null;
    private String mPlayUrl = null;
    /**
     * Playback position in milliseconds, sampled only while playing. Zero means nothing has
     * progressed yet, or playback finished, or a pause with reset happened, and it makes the next
     * request for the same URL start over.
     */
    private int mCurrentPlayTime = 0;
    private boolean mIsPrepare = false;
    private boolean mIsError = true;
    private boolean mIsComplete = true;
    /**
     * Set by autoPausePlay and cleared by recordPlayEvent. When true, a successful pause also
     * zeroes mCurrentPlayTime.
     */
    private boolean mIsInitPlayTime = false;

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

    /**
     * Every callback is optional, as each call site checks the listener for null. updateUI carries
     * the new playing state after a pause or resume.
     */
    public interface RecordPlayListener {
        void updateUI(boolean isPlaying);

        void recordPlayPrepared(MediaPlayer mediaPlayer);

        void recordPlayCompletion(MediaPlayer mediaPlayer);

        void recordPlayError(MediaPlayer mediaPlayer);
    }

    public RecordPlayManager(Context context) {
        super();
        mContext = context;
        initMediaPlay();
        initObserver();
        // One subscription for the manager's life; the ticks act only while playing.
        updateCurrentTime();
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
     * 设置订阅者
     */
    private void initObserver() {
        // The first tick comes one second after subscription and then every second after that, so
        // mCurrentPlayTime stays 0 for about the first second of each recording.
        mObservable =
                Observable.interval(1, 1, TimeUnit.SECONDS, Schedulers.computation());
        mSubscriber = new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                getCurrentPlayTime();
            }
        };
    }

    /**
     * 订阅定时更新当前播放时间
     */
    private void updateCurrentTime() {
        mObservable.subscribe(mSubscriber);
    }

    /**
     * 获取当前播放时间
     */
    private void getCurrentPlayTime() {
        // Sampling only while playing freezes the value during a pause, which is what lets the
        // same URL resume rather than restart.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mCurrentPlayTime = mMediaPlayer.getCurrentPosition();
        }
    }

    /**
     * 开始播放录音
     */
    private void startPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mIsPrepare = false;
            mIsError = true;
            mIsComplete = false;
            // Cleared here so that a repeat request for this URL before the first sample restarts
            // instead of toggling.
            mCurrentPlayTime = 0;

            if (mPlayUrl != null && !TextUtils.isEmpty(mPlayUrl)) {
                // mPlayUrl keeps the form recordPlayEvent was given, so the same URL toggles.
                String playUrl = CommonUtil.spaceToUtf8(mPlayUrl);
                try {
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setDataSource(mContext.getApplicationContext(), Uri.parse(playUrl));
                    mMediaPlayer.prepareAsync();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 暂停或者播放录音
     */
    private void pauseOrPlay() {
        // Requires a sampled position, so a toggle is ignored until at least one tick has seen the
        // recording playing.
        if (mMediaPlayer != null && mCurrentPlayTime > 0) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                if (mRecordPlayListener != null) {
                    mRecordPlayListener.updateUI(false);
                }
            } else {
                mMediaPlayer.start();
                if (mRecordPlayListener != null) {
                    mRecordPlayListener.updateUI(true);
                }
            }
        }
    }

    /**
     * 暂停录音播放
     */
    public void autoPausePlay(boolean isReset) {
        if (mHandler != null) {
            mIsInitPlayTime = isReset;
            mHandler.sendEmptyMessage(PAUSE_PLAY);
        }
    }

    private void pausePlay() {
        // A pause requested before the first sample does nothing, because the position test fails.
        if (mMediaPlayer != null &&
                mCurrentPlayTime > 0 &&
                mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            if (mIsInitPlayTime) {
                mCurrentPlayTime = 0;
            }
            if (mRecordPlayListener != null) {
                mRecordPlayListener.updateUI(false);
            }
        }
    }

    /**
     * 接收开始/暂停播放录音的消息
     */
    public void recordPlayEvent(String playUrl) {
        mIsInitPlayTime = false;
        if (mHandler != null) {
            // playUrl must not be null, since equals is called on it. For example, requesting a
            // sends START_PLAY. A few seconds later, requesting a again finds mCurrentPlayTime
            // above 0, so PAUSE_OR_PLAY pauses it, and a third request resumes it. Requesting b
            // sends START_PLAY and loads b from the start.
            if (!playUrl.equals(mPlayUrl)) {
                mPlayUrl = playUrl;
                mHandler.sendEmptyMessage(START_PLAY);
            } else {
                mPlayUrl = playUrl;
                if (mCurrentPlayTime <= 0) {
                    mHandler.sendEmptyMessage(START_PLAY);
                } else {
                    mHandler.sendEmptyMessage(PAUSE_OR_PLAY);
                }
            }
        }
    }

    @Override public void onPrepared(MediaPlayer mp) {
        mIsComplete = false;
        mIsError = false;
        mIsPrepare = true;
        mp.start();

        if (mRecordPlayListener != null) {
            mRecordPlayListener.recordPlayPrepared(mp);
        }
    }

    /**
     * Returning false makes MediaPlayer go on to call onCompletion, so the listener sees
     * recordPlayError followed by recordPlayCompletion, and the position is reset.
     */
    @Override public boolean onError(MediaPlayer mp, int what, int extra) {
        mIsError = true;

        if (mRecordPlayListener != null) {
            mRecordPlayListener.recordPlayError(mp);
        }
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
        // Zeroing the position makes the next request for the same URL reload it from the
        // beginning.
        mCurrentPlayTime = 0;

        if (mRecordPlayListener != null) {
            mRecordPlayListener.recordPlayCompletion(mp);
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mIsPrepare && mMediaPlayer.isPlaying();
    }

    public void release() {
        // Unsubscribing stops the interval ticks before the player is released and nulled. After
        // that, queued messages find a null player and do nothing.
        if (mSubscriber != null && !mSubscriber.isUnsubscribed()) {
            mSubscriber.unsubscribe();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void setRecordPlayListener(RecordPlayListener listener) {
        mRecordPlayListener = listener;
    }

}
