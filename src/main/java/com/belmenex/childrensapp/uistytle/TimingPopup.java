/*
 * Lets the user pick an audio stop timer of 0, 15, 30, 45 or 60 minutes on a five-step seekbar in
 * a bottom popup. The constructor restores the slider position from the timer length saved in
 * preferences. Each slider change writes both the chosen length and the absolute stop time, and
 * toggle() opens or closes the popup.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.ScreenUtil;

import java.util.ArrayList;

/***
 * 设置定时
 * 
 * 
 */
public final class TimingPopup extends PopupWindow implements
		View.OnClickListener, PathConstants, CustomSeekbar.OnProgressListener {

	private Context context = null;

	private View anchorView = null;
	private View contentView = null;

	/*** 进度滑动条 */
	private CustomSeekbar seekBar = null;

	/** 关闭 */
	private ImageView closeImage = null;
	private TextView closeText = null;

	/** 滑动条刻度的文字标签集合 */
	private ArrayList<String> timingLabels = new ArrayList<String>();

	public TimingPopup(Context context, View view) {
		this.context = context;
		this.anchorView = view;

		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.set_time_popupwindow, null);
		this.setContentView(contentView);

		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// The popup height is a quarter of the screen height in pixels, for example 480 on a
		// screen 1920 pixels high.
		this.setHeight(ScreenUtil.getScreenHeight(this.context) / 4);

		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setAnimationStyle(R.style.enterBottom);

		seekBar = (CustomSeekbar) contentView.findViewById(R.id.set_time_SeekBar);
		closeImage = (ImageView) contentView
				.findViewById(R.id.switch_timing_close);
		closeText = (TextView) contentView.findViewById(R.id.close_textView);

		timingLabels.add(context.getResources().getString(R.string.timing_ten));
		timingLabels.add(context.getResources().getString(
				R.string.timing_twenty));
		timingLabels.add(context.getResources().getString(
				R.string.timing_thirty));
		timingLabels.add(context.getResources().getString(
				R.string.timing_forty_five));
		timingLabels.add(context.getResources().getString(
				R.string.timing_sixty));

		seekBar.setLabels(timingLabels);
		seekBar.setTouch(true);
		// Restores the slider from the saved length in milliseconds: 1,800,000 ms becomes 30
		// minutes, which gives index 30 / 15 = 2, and the default of 0 when nothing is saved gives
		// index 0. The divisions are integer, so a length that is not a multiple of 15 minutes
		// rounds down.
		seekBar.setProgress((int) Math.floor((PreferenceUtil.getLong(context,
				"settingAudioPlayTime", 0L) / 1000 / 60) * 1.0) / 15);

		closeImage.setOnClickListener(this);
		seekBar.setResponseOnTouch(this);
		closeText.setOnClickListener(this);
	}

	/**
	 * 是否显示或者隐藏
	 */
	public void toggle() {
		if (this.isShowing()) {
			dismiss();
		} else {
			this.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_textView:
			// Only the close text is matched here; a click on it closes the popup when it is open.
			toggle();
			break;

		}
	}

	@Override
	public void onProgressChanged(int index) {
		long minutesTime = 0;
		// Each slider step adds 15 minutes, from index 0 for no timer to index 4 for 60 minutes;
		// any other index falls back to 0.
		switch (index) {
		case 0:
			minutesTime = 0;
			break;

		case 1:
			minutesTime = 15;
			break;

		case 2:
			minutesTime = 30;
			break;

		case 3:
			minutesTime = 45;
			break;

		case 4:
			minutesTime = 60;
			break;

		default:
			minutesTime = 0;
			break;
		}

		/** 设置定时的时间 */
		if ((minutesTime >= 0) && (minutesTime <= 60)) {
			long current = System.currentTimeMillis();
			// Example: index 3 at current time T stores a length of 45 * 60 * 1000 = 2,700,000 ms
			// and a stop time of T + 2,700,000. Index 0 stores a length of 0 and a stop time equal
			// to now.
			long entireTime = minutesTime * 60 * 1000;

			/** 真实的播放停止的时间点 */
			PreferenceUtil.putLong(context, "stopAudioPlayTime",
					current + entireTime);

			/** 设定的定时的时间数值 */
			PreferenceUtil.putLong(context, "settingAudioPlayTime",
					entireTime);
		}

	}
}
