package com.belmenex.childrensapp.uistytle;

import android.animation.Animator;

/**
 * 动画取消监听
 * 
 */
public final class ExchangedCardAnimatorListener implements Animator.AnimatorListener {
	/*
	 * popup 自定义ExchangedCardPopupWindow
	 */
	final ExchangedCardPopupWindow popup;

	/**
	 * ExchangedCardAnimatorListener
	 * 
	 * @param popup
	 *            自定义ExchangedCardPopupWindow
	 */
	public ExchangedCardAnimatorListener(ExchangedCardPopupWindow popup) {
		this.popup = popup;
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		// Only a cancel copies the last frame into currentRotation. A normal end leaves it unchanged,
		// so currentRotation holds where a cancelled spin stopped.
		this.popup.currentRotation = this.popup.animatedRotation;
	}
}
