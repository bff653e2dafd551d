/*
 * Stand-in for the app's local-file variant of Vitamio's MediaController (io.vov.vitamio.widget),
 * which no registry serves: the same bar (see MediaController) for the always full-screen local
 * player, so it has no full-screen switch, and its play/pause button reports code 0.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class LocalMediaController extends MediaController {

    public LocalMediaController(Context context, boolean fromXml, FrameLayout container) {
        super(context, fromXml, container);
        screenButton.setVisibility(GONE);
    }

    @Override
    protected int playCode() {
        return 0;
    }
}
