/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), a cloud speech-recognition service no
 * registry serves. Written from the app's calls. There is no speech service here, so the
 * recognizer hears nothing and reports that through its listener's error branch.
 */
package com.iflytek.cloud;

public interface InitListener {

    /** code 0: the engine is ready. */
    void onInit(int code);
}
