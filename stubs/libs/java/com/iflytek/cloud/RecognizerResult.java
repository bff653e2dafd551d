/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), a cloud speech-recognition service no
 * registry serves. Written from the app's calls. There is no speech service here, so the
 * recognizer hears nothing and reports that through its listener's error branch.
 */
package com.iflytek.cloud;

/** One piece of a recognition result, as JSON text. */
public class RecognizerResult {

    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
