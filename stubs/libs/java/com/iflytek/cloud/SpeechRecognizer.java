/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), a cloud speech-recognition service no
 * registry serves. Written from the app's calls. There is no speech service here, so the
 * recognizer hears nothing and reports that through its listener's error branch.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private RecognizerListener listener = null;

    private SpeechRecognizer() {
    }

    /** Reports to the init listener that the engine is ready (it needs nothing to start). */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    /** "params" with null clears all parameters, as the app uses it. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * Starts a session: with no speech service it reports SpeechError.NO_SERVICE through the
     * listener's onError (posted, as a service's answer would be) and returns that code.
     */
    public int startListening(RecognizerListener recognizerListener) {
        listener = recognizerListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(new SpeechError(SpeechError.NO_SERVICE, "没有可用的语音识别服务"));
                    listener = null;
                }
            }
        });
        return SpeechError.NO_SERVICE;
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        cancel();
        handler.removeCallbacksAndMessages(null);
        return true;
    }
}
