/*
 * Stand-in for Vitamio's library loader (io.vov.vitamio), which no registry serves. The stand-in
 * player hands on to Android's own android.media.MediaPlayer, which needs no native libraries to
 * unpack, so it is always ready.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean isInitialized(Context context) {
        return true;
    }
}
