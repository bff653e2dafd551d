/*
 * Bottom sheet that sets a sleep timer for audio playback through a five-step seek bar. Each
 * progress change is turned into a number of minutes and saved through SpTools as two longs: the
 * chosen duration and the absolute time at which playback should stop. On construction the saved
 * duration is read back to put the seek bar on the matching step, so reopening shows the last
 * choice. showTimeWindow toggles visibility, and the close text uses it to hide the window.
 */
package com.belmenex.childrensapp.uistytle;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.uistytle.CustomSeekbar.OnProgressListener;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.belmenex.childrensapp.util.SpTools;

import java.util.ArrayList;

public class SetTimeWindow extends PopupWindow implements Constans, OnClickListener, OnProgressListener {

	
	private Context mContext					= null;
	private View mParentView					= null;
	private View convertView					= null;
	private ImageView mSwitchTimingClose		= null;
	private CustomSeekbar mSetTimeSeekBar					= null;
	private TextView mCloseTextView				= null;
	private ArrayList<String> timeSections		= new ArrayList<String>();
	
	/**
	 * 构造
	 * 
	 * @param context
	 */
	public SetTimeWindow(Context context, View parentView) {
		mContext	= context;
		mParentView	= parentView;
		convertView	= ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.set_time_popupwindow, null);
		setContentView(convertView);
		setWidth(LayoutParams.MATCH_PARENT);
		// One quarter of the screen height, for example 480 pixels on a screen 1920 pixels tall.
		setHeight(ScreenUtils.getScreenHight(mContext) / 4);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.enterBottom);
		mSetTimeSeekBar	= (CustomSeekbar) convertView.findViewById(R.id.set_time_SeekBar);
		mSwitchTimingClose	= (ImageView) convertView.findViewById(R.id.switch_timing_close);
		mCloseTextView		= (TextView) convertView.findViewById(R.id.close_textView);
		initTimeData();
		mSwitchTimingClose.setOnClickListener(this);
		mSetTimeSeekBar.setResponseOnTouch(this);
		mCloseTextView.setOnClickListener(this);
	}

	/**
	 * 初始化seekbar
	 * 
	 */
	private void initTimeData() {
		timeSections.add(mContext.getResources().getString(R.string.timing_ten));
		timeSections.add(mContext.getResources().getString(R.string.timing_twenty));
		timeSections.add(mContext.getResources().getString(R.string.timing_thirty));
		timeSections.add(mContext.getResources().getString(R.string.timing_forty_five));
		timeSections.add(mContext.getResources().getString(R.string.timing_sixty));
		// Five labels give five steps, indexed 0 to 4, which match the cases in onProgressChanged.
		mSetTimeSeekBar.setLabels(timeSections);
		mSetTimeSeekBar.setTouch(true);
		// Converts the saved milliseconds to whole minutes, then divides by 15 to get the step.
		// For example, 2,700,000 ms gives 45 minutes and step 3. With nothing saved, the default 0
		// gives step 0.
		int initTime	= (int)(Math.floor((SpTools.getLong(mContext, "settingAudioPlayTime", 0l) / 1000 / 60 * 1.0)));
		int position	= initTime / 15;
		mSetTimeSeekBar.setProgress(position);
	}
	
	/**
	 * 显示和隐藏窗口
	 * 
	 */
	public void showTimeWindow() {
		if (isShowing()) {
			dismiss();
		} else {
			showAtLocation(mParentView, Gravity.BOTTOM, 0,0);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reuses the toggle, which hides the window because it is showing whenever this text can
		// be tapped.
		case R.id.close_textView:
			showTimeWindow();
			break;

		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(final int time) {//0,1,2,3，4
		// Each step adds 15 minutes, so step 0 means no delay and step 4 means 60. Any other value
		// keeps 0 and is stored the same way as step 0.
		long leftTime	= 0;
		
		switch (time) {
		case 0:
			leftTime = 0;
			break;
		case 1:
			leftTime = 15;
			break;
		case 2:
			leftTime = 30;
			break;
		case 3:
			leftTime = 45;
			break;
		case 4:
			leftTime = 60;
			break;

		default:
			break;
		}
		if ((leftTime >= 0 &&leftTime <= 60 )) {
			long ctDate	= System.currentTimeMillis();
			// Minutes are turned into milliseconds and added to now. For step 2 this stores a stop
			// time 1,800,000 ms ahead and a duration of 1,800,000, which initTimeData reads back
			// as step 2.
			long stopDate	= ctDate + (leftTime * 60 * 1000);
			SpTools.setLong(mContext, "stopAudioPlayTime", stopDate);
			SpTools.setLong(mContext, "settingAudioPlayTime", (leftTime * 60 * 1000));
		}
	}
}
