/*
 * Toast that, when soundEnabled is true and a MediaPlayer is set, starts that player each time it
 * is shown.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

public final class SoundToast extends Toast{
	private boolean soundEnabled = false;
	public MediaPlayer player;
	
	@Override
	public final void show() {
		super.show();
		
		if ((soundEnabled) && (player != null)) {
			player.start();
		}
	}

	protected SoundToast(Context context) {
		super(context);
	}

}
