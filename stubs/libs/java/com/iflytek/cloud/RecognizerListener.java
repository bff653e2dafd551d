/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), a cloud speech-recognition service no
 * registry serves. Written from the app's calls. There is no speech service here, so the
 * recognizer hears nothing and reports that through its listener's error branch.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {

    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
