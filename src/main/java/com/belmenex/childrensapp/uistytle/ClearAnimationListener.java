/*
 * Ends the cache-clearing animation: when the animation attached to this listener finishes, it
 * closes the ClearPopupWindow and shows the clear-done toast using that popup's context.
 */
package com.belmenex.childrensapp.uistytle;

import android.view.animation.Animation;
import android.widget.Toast;

import com.belmenex.childrensapp.R;

/**
 * 清理动画监听
 * 
 */
public final class ClearAnimationListener implements
		Animation.AnimationListener {
	/*
	 * popup 自定义ClearPopupWindow
	 */
	final ClearPopupWindow popup;

	/**
	 * @param popup
	 *            自定义ClearPopupWindow
	 */
	public ClearAnimationListener(ClearPopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The popup is dismissed before the toast, so the toast is not covered by the full-screen
		// popup.
		this.popup.dismiss();
		Toast.makeText(this.popup.context, R.string.clear_toast, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
