/*
 * Stand-in for the app's local-file variant of Vitamio's VideoView (io.vov.vitamio.widget), which
 * no registry serves: the same Android-player view (see VideoView), used for downloaded files.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LocalVideoView extends VideoView {

    public LocalVideoView(Context context) {
        super(context);
    }

    public LocalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
