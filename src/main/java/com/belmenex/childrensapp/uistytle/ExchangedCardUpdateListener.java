/*
 * Copies each frame's animated value into the ExchangedCardPopupWindow's animatedRotation.
 * ExchangedCardAnimatorListener then copies that value into currentRotation when the spin is
 * cancelled.
 */
package com.belmenex.childrensapp.uistytle;

import android.animation.ValueAnimator;

/**
 * ValueAnimator 事件监听
 * 
 */
public final class ExchangedCardUpdateListener implements
		ValueAnimator.AnimatorUpdateListener {
	/*
	 * popup 自定义ExchangedCardPopupWindow
	 */
	final ExchangedCardPopupWindow popup;

	/**
	 * @param popup
	 *            自定义ExchangedCardPopupWindow
	 */
	public ExchangedCardUpdateListener(ExchangedCardPopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The animator must produce Float values. Any other value type makes this cast throw.
		this.popup.animatedRotation = ((Float) animation.getAnimatedValue())
				.floatValue();
	}
}
