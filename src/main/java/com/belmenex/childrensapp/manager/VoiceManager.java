package com.belmenex.childrensapp.manager;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.belmenex.childrensapp.common.Constans;

import java.io.File;

/**
 * Microphone recorder for read-aloud works. A recording named "12/3" is written to
 * Constans.BOOK_RECORD_SAVE_PATH + "12/3.amr", so every work keeps its pages in a folder named
 * after its infoId. The callback hears the start, every second of recording time with the input
 * level, and the finish with the length in seconds.
 */
public class VoiceManager {

    public enum State {
        RECORDING, STOPPED
    }

    public interface VoiceRecordCallBack {
        void recStart(boolean start);

        void recVoiceGrade(int voiceLevel);

        void recDoing(long mills, String filePath);

        void recPause(String filePath);

        void recFinish(long mills, String name, String filePath);
    }

    private static VoiceManager instance = null;

    private MediaRecorder recorder = null;
    private State state = State.STOPPED;
    private VoiceRecordCallBack callBack = null;
    private String name = null;
    private String filePath = null;
    private long seconds = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state == State.RECORDING) {
                seconds++;
                handler.postDelayed(this, 1000);
                if (callBack != null) {
                    // Amplitude 0..32767 in ten grades.
                    callBack.recVoiceGrade(recorder.getMaxAmplitude() * 10 / 32768);
                    callBack.recDoing(seconds, filePath);
                }
            }
        }
    };

    private VoiceManager() {
    }

    public static synchronized VoiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceManager();
        }
        return instance;
    }

    public State getRecordState() {
        return state;
    }

    public void setVoiceRecordListener(VoiceRecordCallBack callBack) {
        this.callBack = callBack;
    }

    public void startVoiceRecord(String name) {
        if (state != State.STOPPED) {
            return;
        }
        this.name = name;
        filePath = Constans.BOOK_RECORD_SAVE_PATH + name + ".amr";
        new File(filePath).getParentFile().mkdirs();
        recorder = new MediaRecorder();
        boolean started = false;
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            started = true;
        } catch (Exception e) {
            recorder.release();
            recorder = null;
        }
        if (started) {
            state = State.RECORDING;
            seconds = 0;
            handler.postDelayed(tick, 1000);
        }
        if (callBack != null) {
            callBack.recStart(started);
        }
    }

    public void stopVoiceRecord() {
        if (state == State.STOPPED) {
            return;
        }
        state = State.STOPPED;
        handler.removeCallbacks(tick);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any audio arrived: the file holds nothing usable.
            new File(filePath).delete();
        }
        recorder.release();
        recorder = null;
        if (callBack != null) {
            callBack.recFinish(seconds, name, filePath);
        }
    }
}
