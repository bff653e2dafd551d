/*
 * A recording panel that toggles voice recording through the VoiceManager from getInstance and
 * switches its display between three states: a microphone icon before recording, a volume view
 * while recording, and countdown text near the time limit. onClickEvent starts recording when the
 * manager is stopped and stops it otherwise. The callback it installs drives updateRecordView when
 * recording starts, counts down the final stretch before MAX_TIME, and resets the view on finish.
 * Each finished recording is reported to the single EnRecordVoiceListener set by
 * setEnrecordVoiceListener.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.manager.VoiceManager;

public class CustomRecordView extends RelativeLayout {

    private VolumeView mVolumeView = null;
    private TextView mCountTextView = null;
    private TextView mRecordTextView = null;
    private ImageView mMicImageView = null;
    private VoiceManager voiceManager = null;

    private static final int MAX_TIME = 60;//最长录制时间
    private static final int COUNT_DOWN_TIME = 10;//提示时间(录制剩余时间)

    /**
     * Display states passed to updateRecordView; a value outside these three leaves the view
     * unchanged there.
     */
    public static final int START_RECORD = 1;
    public static final int RECORDING = 2;
    public static final int COUNT_DOWN = 3;


    private EnRecordVoiceListener enRecordVoiceListener;

    public CustomRecordView(Context context) {
        super(context);
        init(context);

    }

    public CustomRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void initView() {
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_record_view_layout, this, true);
        mVolumeView = (VolumeView) convertView.findViewById(R.id.volume_view);
        mCountTextView = (TextView) convertView.findViewById(R.id.count_text);
        mRecordTextView = (TextView) convertView.findViewById(R.id.record_text);
        mMicImageView = (ImageView) convertView.findViewById(R.id.mic_imageView);
    }

    /**
     * Inflation must come first because recoveryRecordView touches the child views at once.
     */
    private void init(Context context) {
        initView();
        recoveryRecordView();
        voiceManager = VoiceManager.getInstance(context);
    }

    /**
     * 恢复录音
     */
    public void recoveryRecordView() {
        // The volume view must be hidden before setCountDown runs. setCountDown switches to the
        // countdown state whenever the volume view is shown, so without this the reset would land
        // in the countdown display.
        setViewVisibility(START_RECORD);
        setRecordText(START_RECORD);
        setCountDown("");
        mVolumeView.setPlaying(false);
    }

    /**
     * 设置显示不同的波纹控件
     *
     * @param code
     */
    private void setViewVisibility(int code) {
        // All three indicators are hidden first so at most one is visible afterwards; an unknown
        // code leaves all three hidden.
        mVolumeView.setVisibility(View.GONE);
        mCountTextView.setVisibility(View.GONE);
        mMicImageView.setVisibility(View.GONE);
        switch (code) {
            case START_RECORD: {
                mMicImageView.setVisibility(View.VISIBLE);
                break;
            }
            case RECORDING: {
                mVolumeView.setVisibility(View.VISIBLE);
                break;
            }
            case COUNT_DOWN: {
                mCountTextView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * 设置倒计时,录音剩余多少秒
     *
     * @param remainTime
     */
    public void setCountDown(String remainTime) {
        if (mCountTextView != null) {
            // The first countdown tick arrives while the volume view is visible, so it switches to
            // the countdown state once. That switch hides the volume view, so the nested
            // setCountDown call from updateRecordView does not come back here, and the text set
            // below then replaces the seeded value.
            if (mVolumeView.isShown()) {
                updateRecordView(COUNT_DOWN);
            }
            mCountTextView.setText(remainTime);
        }
    }

    /**
     * 设置录音状态文字
     *
     * @param mode
     */
    private void setRecordText(int mode) {
        // Only START_RECORD shows the start prompt; RECORDING and COUNT_DOWN both show the
        // completion prompt.
        if (mode == START_RECORD) {
            mRecordTextView.setText(getResources().getString(R.string.start_record));
        } else {
            mRecordTextView.setText(getResources().getString(R.string.complete_record));
        }
    }

    /**
     * 更新UI
     *
     * @param code
     */
    public void updateRecordView(int code) {
        switch (code) {
            case START_RECORD: {
                recoveryRecordView();
                break;
            }
            case RECORDING: {
                setViewVisibility(RECORDING);
                setRecordText(RECORDING);
                mVolumeView.setPlaying(true);
                break;
            }
            case COUNT_DOWN: {
                setViewVisibility(COUNT_DOWN);
                setRecordText(COUNT_DOWN);
                // Seeds the countdown text with COUNT_DOWN_TIME; setViewVisibility above has
                // already hidden the volume view, so this call only sets text.
                setCountDown(COUNT_DOWN_TIME + "");
                mVolumeView.setPlaying(false);
                break;
            }
        }
    }

    /**
     * 获取录制状态
     *
     * @return
     */
    public VoiceManager.State getRecordState() {
        // Reports STOPPED when no manager was obtained.
        return voiceManager != null ? voiceManager.getRecordState() : VoiceManager.State.STOPPED;
    }

    /**
     * 退出录制,自动停止录制
     */
    public void autoStopRecord() {
        if (voiceManager != null && voiceManager.getRecordState() != VoiceManager.State.STOPPED) {
            voiceManager.stopVoiceRecord();
        }
    }

    /**
     * 点击录音事件
     *
     * @param name
     */
    public void onClickEvent(final String name) {
        // A null or empty name makes the click do nothing; TextUtils.isEmpty alone would already
        // cover null.
        if (name != null && !TextUtils.isEmpty(name)) {
            if (voiceManager != null) {
                // Clicking toggles: a stopped manager gets a fresh callback and starts recording
                // under this name, and any other state stops the current recording.
                if (voiceManager.getRecordState() == VoiceManager.State.STOPPED) {

                    voiceManager.setVoiceRecordListener(new VoiceManager.VoiceRecordCallBack() {
                        @Override
                        public void recStart(boolean start) {
                            updateRecordView(RECORDING);
                        }

                        @Override
                        public void recVoiceGrade(int voiceLevel) {

                        }

                        @Override
                        public void recDoing(long mills, String filePath) {
                            // The countdown covers the final COUNT_DOWN_TIME units of MAX_TIME.
                            // With 60 and 10, mills 50 shows "10" and mills 52 shows "8", while
                            // mills 60 or more stops the recording instead.
                            if (mills >= MAX_TIME - COUNT_DOWN_TIME) {
                                if (MAX_TIME - mills > 0) {
                                    setCountDown((MAX_TIME - mills) + "");
                                } else {
                                    voiceManager.stopVoiceRecord();
                                }
                            }
                        }

                        @Override
                        public void recPause(String filePath) {

                        }

                        @Override
                        public void recFinish(long mills, String name, String filePath) {
                            // The view is reset before the listener is told, so the listener runs
                            // with the idle display already restored.
                            recoveryRecordView();
                            if (enRecordVoiceListener != null) {
                                enRecordVoiceListener.onFinishRecord(mills, name, filePath);
                            }
                        }
                    });
                    voiceManager.startVoiceRecord(name);
                } else {
                    voiceManager.stopVoiceRecord();

                }
            }
        }
    }

    public void setEnrecordVoiceListener(EnRecordVoiceListener enrecordVoiceListener) {
        this.enRecordVoiceListener = enrecordVoiceListener;
    }

    public interface EnRecordVoiceListener {
        void onFinishRecord(long mills, String name, String filePath);
    }
}
