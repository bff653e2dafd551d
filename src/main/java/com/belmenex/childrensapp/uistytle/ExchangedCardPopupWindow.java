package com.belmenex.childrensapp.uistytle;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.CardPageList;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 已兑换卡片PopupWindow
 */
public final class ExchangedCardPopupWindow extends PopupWindow {
	/*
	 * contentView 弹出View
	 */
	private View contentView = null;
	/*
	 * cardImage SimpleDraweeView 控件用作显示图片
	 */
	public SimpleDraweeView cardImage = null;
	/*
	 * activity Activity
	 */
	private Activity activity = null;
	/*
	 * listener ExchangedCardListener监听
	 */
	private ExchangedCardListener listener = null;
	/*
	 * lightBg
	 */
	public ImageView lightBg = null;
	/*
	 * cardData 卡片兑换信息
	 */
	private CardPageList cardData = null;
	/*
	 * currentRotation 动画取消时保存的值
	 */
	public float currentRotation = 0.0F;
	/*
	 * animatedRotation 动画当前值
	 */
	float animatedRotation = 0.0F;
	/*
	 * rotateAnimator ObjectAnimator
	 */
	public ObjectAnimator rotateAnimator = null;

	/**
	 * ExchangedCardPopupWindow
	 * 
	 * @param activity
	 *            Activity
	 * @param cardData
	 *            卡片信息
	 */
	public ExchangedCardPopupWindow(Activity activity, CardPageList cardData) {
		// A wrap-content popup for an already exchanged card. cardData must be non-null. The card's
		// spin is driven by rotateAnimator together with the two Exchanged* listener classes.
		this.activity = activity;
		this.cardData = cardData;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentView = inflater.inflate(
				R.layout.exchanged_card_poup_layout, null);
		this.lightBg = (ImageView) this.contentView.findViewById(R.id.light_bg);
		this.cardImage = (SimpleDraweeView) this.contentView
				.findViewById(R.id.id_card_img);
		if (this.cardData.getCardPictureUrl() != null) {
			this.cardImage.setController(Fresco
					.newDraweeControllerBuilder()
					.setUri(Uri.parse(this.cardData.getCardPictureUrl()))
					.setTapToRetryEnabled(false)
					.setOldController(this.cardImage.getController()).build());
		}
		setContentView(this.contentView);
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setAnimationStyle(R.style.PopupAnimation1);
		update();
		// The constructor does not dim the activity; the caller does. Dismiss stops the spin and
		// restores full alpha. If an ExchangedCardAnimatorListener is attached, the cancel records
		// the last angle in currentRotation.
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (rotateAnimator != null) {
					rotateAnimator.cancel();
				}
				setWindowAlpha(1.0F);
			}
		});
	}

	/**
	 * 设置弹窗后的剩余灰色alpha
	 * 
	 * @param alpha
	 *            值
	 */
	public void setWindowAlpha(float alpha) {
		// Same effect as DatePickerPopupWindow.setWindowAlpha: 1.0 is opaque and lower values fade
		// the activity.
		WindowManager.LayoutParams params = this.activity.getWindow().getAttributes();
		params.alpha = alpha;
		this.activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.activity.getWindow().setAttributes(params);
	}

	/**
	 * ExchangedCardListener 接口
	 */
	public interface ExchangedCardListener {
	}
}
