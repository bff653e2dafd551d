/*
 * A play/pause button for a recorded clip that creates its RecordPlayManager lazily on the first
 * click and hands each click's URL to it. The listener installed at that point swaps the button
 * image. It shows the pause icon when playback is prepared or reported playing, and the play icon
 * on completion or when reported not playing. Until the first click creates the manager, pausePlay
 * and release do nothing and isPlaying returns false.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.manager.RecordPlayManager;

public class RecordPlayView extends RelativeLayout {

    private ImageView mPlayImage = null;
    private RecordPlayManager mRecordPlayManager = null;
    private Context mContext = null;

    public RecordPlayView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public RecordPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public RecordPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.record_play_view_layout, this, true);
        mPlayImage = (ImageView) view.findViewById(R.id.play_image);
    }

    public void pausePlay() {
        // Pauses only while something is playing, so the call does nothing when idle.
        if (mRecordPlayManager != null && mRecordPlayManager.isPlaying()) {
            mRecordPlayManager.autoPausePlay(true);
        }
    }

    public boolean isPlaying() {
        return mRecordPlayManager != null ? mRecordPlayManager.isPlaying() : false;
    }

    public void release() {
        if (mRecordPlayManager != null) {
            mRecordPlayManager.release();
        }
    }

    /**
     * 播放录音事件
     *
     * @param url
     */
    public void onRecordPlayClick(String url) {
        // The manager and its listener are created once; later clicks reuse the same manager, each
        // with its own URL.
        if (mRecordPlayManager == null) {
            mRecordPlayManager = new RecordPlayManager(mContext);
            mRecordPlayManager.setRecordPlayListener(new RecordPlayManager.RecordPlayListener() {
                @Override
                public void recordPlayPrepared(MediaPlayer mediaPlayer) {
                    // Preparation means playback is about to run, so the button offers pause.
                    mPlayImage.setImageResource(R.mipmap.book_record_pause);
                }

                @Override
                public void recordPlayError(MediaPlayer mediaPlayer) {
                }

                @Override
                public void recordPlayCompletion(MediaPlayer mediaPlayer) {
                    mPlayImage.setImageResource(R.mipmap.book_record_play);
                }

                @Override
                public void updateUI(boolean isPlaying) {
                    if (isPlaying) {
                        mPlayImage.setImageResource(R.mipmap.book_record_pause);
                    } else {
                        mPlayImage.setImageResource(R.mipmap.book_record_play);
                    }
                }
            });
        }
        mRecordPlayManager.recordPlayEvent(url);
    }
}
