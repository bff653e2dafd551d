/*
 * Shows a full-screen popup at the centre of the parent. When it opens it spins its progress image
 * once with a linear rotate animation; when the animation ends the popup closes itself and shows a
 * toast. Calling showPopupWindow while the popup is showing closes it instead.
 */
package com.belmenex.childrensapp.uistytle;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.belmenex.childrensapp.R;

public class ClearPopWindow extends PopupWindow {
	private Context context = null;
	private ImageView mProgressClear;
	private View conentView;

	public ClearPopWindow(Activity context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.popup_clear, null);
		setContentView(conentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// update() applies the full-screen size given just above.
		update();
		ImageView mIconClear = (ImageView) conentView
				.findViewById(R.id.icon_clear);
		mProgressClear = (ImageView) conentView.findViewById(R.id.progress);
	}

	/**
	 * 显示弹出框
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			// The animation starts right after the window is shown, because its end is what closes
			// the window.
			startAnimation();
		} else {
			this.dismiss();
		}
	}

	private void startAnimation() {
		Animation mAnimation = AnimationUtils.loadAnimation(context,
				R.anim.clear_rotate);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		// A linear interpolator keeps the rotation at a constant speed.
		mAnimation.setInterpolator(linearInterpolator);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The window closes and the toast appears only when the animation finishes; if the
				// popup is closed earlier, the animation end is what still triggers them.
				dismiss();
				Toast.makeText(context, R.string.clear_toast,
						Toast.LENGTH_SHORT).show();
			}

		});
		mProgressClear.startAnimation(mAnimation);
	}
}
