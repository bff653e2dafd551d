/*
 * Builds a full-screen card-exchange popup from a CardPageList. It loads the card picture through
 * Fresco, shows the card name, score and the integral label, and forwards the exchange button to
 * CardChangeListener. The caller owns the rotateAnimation and animationSet fields and starts them.
 * The close image cancels whichever of them are set and then dismisses the popup.
 */
package com.belmenex.childrensapp.uistytle;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.datas.CardPageList;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 卡片兑换PopupWindow
 */
public final class CardPopupWindow extends PopupWindow {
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
	public Activity activity = null;
	/*
	 * integralText
	 */
	private TextView integralText = null;
	/*
	 * remainText 剩余数量提示
	 */
	public TextView remainText = null;
	/*
	 * changeButton 兑换按钮
	 */
	public Button changeButton = null;
	/*
	 * changeListener CardChangeListener监听
	 */
	public CardChangeListener changeListener = null;
	/*
	 * dismissImage 关闭按钮
	 */
	private ImageView dismissImage = null;
	/*
	 * lightBg
	 */
	public ImageView lightBg = null;
	/*
	 * successIcon 兑换成功图标
	 */
	public ImageView successIcon = null;
	/*
	 * cardData 卡片兑换信息
	 */
	private CardPageList cardData = null;
	/*
	 * rotateAnimation 旋转动画
	 */
	public RotateAnimation rotateAnimation = null;
	/*
	 * animationSet 动画集合
	 */
	public AnimationSet animationSet = null;

	/**
	 * CardPopupWindow
	 * 
	 * @param activity
	 *            Activity
	 * @param cardData
	 *            卡片兑换信息
	 */
	public CardPopupWindow(Activity activity, CardPageList cardData) {
		// cardData is used right away and must be non-null, or the constructor throws on the first
		// getter.
		this.activity = activity;
		this.cardData = cardData;
		LayoutInflater inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.card_poup_layout, null);
		this.lightBg = (ImageView) this.contentView.findViewById(R.id.light_bg);
		this.successIcon = (ImageView) this.contentView
				.findViewById(R.id.icon_success);
		this.cardImage = (SimpleDraweeView) this.contentView
				.findViewById(R.id.id_card_img);
		// A null picture URL leaves the drawee with no controller, so whatever placeholder the
		// layout gives it stays.
		if (this.cardData.getCardPictureUrl() != null) {
			this.cardImage.setController(Fresco
					.newDraweeControllerBuilder()
					.setUri(Uri.parse(this.cardData.getCardPictureUrl()))
					.setTapToRetryEnabled(false)
					.setOldController(this.cardImage.getController())
					.build());
		}
		this.integralText = (TextView) this.contentView
				.findViewById(R.id.id_integral_text);
		this.remainText = (TextView) this.contentView
				.findViewById(R.id.id_remain_text);
		// The label is plain concatenation with no separator: card name, then score, then the
		// integral string resource.
		this.integralText.setText(this.cardData.getCardName()
				+ this.cardData.getScores() + activity.getResources()
				.getString(R.string.integral));
		this.dismissImage = (ImageView) this.contentView
				.findViewById(R.id.dissmiss_img);
		this.changeButton = (Button) this.contentView
				.findViewById(R.id.id_change_button);
		this.changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No null check here, so changeListener must be assigned before the button can be
				// tapped.
				changeListener.onChangeClicked();
			}
		});
		this.dismissImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both animations are optional fields set by the caller. Each is cancelled only if
				// present, before the window closes.
				if (rotateAnimation != null) {
					rotateAnimation.cancel();
				}
				if (animationSet != null) {
					animationSet.cancel();
				}
				dismiss();
			}
		});
		setContentView(this.contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setAnimationStyle(R.style.PopupAnimation1);
		update();
		// Lets the content lay out under the status bar, so the full-screen popup covers the whole
		// display.
		this.contentView
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	/**
	 * CardChangeListener 兑换监听
	 */
	public interface CardChangeListener {
		void onChangeClicked();
	}
}
