/*
 * Turns touch gestures on a video screen into playback controls. A single tap toggles the
 * MediaController held in controlView. A vertical drag adjusts screen brightness on the left half
 * of the screen or music volume on the right half, shows controlLayout with an icon level and
 * progress, and posts fadeOutRunnable on hideHandler. Callers must assign controlView and
 * controlLayout before gestures arrive, and only the two-argument constructor sets up drag
 * adjustments.
 */
package com.belmenex.childrensapp.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.ScreenUtil;

import io.vov.vitamio.widget.MediaController;

public class VideoPlayGestureListener implements GestureDetector.OnGestureListener{
	private Context context = null;
	private String className = null;
	View controlView = null;
	RelativeLayout controlLayout = null;
	private AudioManager audioManager = null;
	/**
	 * Gates both drag branches in onScroll; it stays false after the one-argument constructor, so
	 * drags then change neither brightness nor volume.
	 */
	private boolean scrollEnabled = false;
	private MessageHandler hideHandler = null;
	private ScreenUtil screenUtil = null;
	
	public VideoPlayGestureListener(Context context) {
		this.context = context;
		this.className = context.getClass().getSimpleName();
		screenUtil = new ScreenUtil();
	}
	
	public VideoPlayGestureListener(Context context, MessageHandler handler) {
		this.context = context;
		this.className = context.getClass().getSimpleName();
		this.hideHandler = handler;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);  //调节音量API
		scrollEnabled = true; 
		screenUtil = new ScreenUtil();
	}
	

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if ((e1.getX() - e2.getX()) > 180) {
			Math.abs(velocityX);
		}else if((e2.getX()-e1.getX()) > 180){
			Math.abs(velocityX);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		float firstX = e1.getX();
		ImageView controlImageView = (ImageView)controlLayout.findViewById(R.id.control_image);
		
		// distanceY is the previous y minus the current y, so a positive value means the finger
		// moved up. The total rise from the first touch must also exceed 30 px.
		if(distanceY > 0 && e1.getY()-e2.getY()>30 && scrollEnabled){
			if (controlLayout.getAlpha() == 0.0f) {
				controlLayout.setAlpha(1.0f);
			}							
			controlLayout.setVisibility(View.VISIBLE);
			// Cancelling before posting keeps a single fade queued, and each step restarts the 500
			// ms fade from full opacity.
			hideHandler.removeCallbacks(fadeOutRunnable);
			hideHandler.post(fadeOutRunnable);
			// Where the drag started, not where it is now, picks brightness or volume.
			if(firstX < ScreenUtil.getScreenWidth(context)/2){
				controlImageView.setImageLevel(2);  //亮度
				ProgressBar progressBar = (ProgressBar)controlLayout.findViewById(R.id.control_progressbar);
				progressBar.setMax(255);
				VideoPlayActivity videoPlayActivity = (VideoPlayActivity)context ;
				Window window = videoPlayActivity.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				// A negative brightness such as -1 (no override) is treated as 0. The first upward
				// step then gives 0.05, shown as (int)(0.05*255) = 12 of 255.
				if(lp.screenBrightness <=0){
					lp.screenBrightness = 0.0f;
				}
				lp.screenBrightness = lp.screenBrightness >= 1.0f ? 1.0f : lp.screenBrightness + 0.05f;
				progressBar.setProgress((int) ((lp.screenBrightness * 255f) / 1.0f) );
				window.setAttributes(lp);
				PreferenceUtil.putFloat(context, "screen_light_key", lp.screenBrightness);
			}else{
				controlImageView.setImageLevel(1);  // 音量
				increaseVolume(); 
			}
		}
		
		if(distanceY < 0 && e2.getY()-e1.getY()>30 && scrollEnabled){
			if (controlLayout.getAlpha() == 0.0f) {
				controlLayout.setAlpha(1.0f);
			}							
			controlLayout.setVisibility(View.VISIBLE);
			hideHandler.removeCallbacks(fadeOutRunnable);
			hideHandler.post(fadeOutRunnable);
			if(firstX < ScreenUtil.getScreenWidth(context)/2){
				controlImageView.setImageLevel(2);  //亮度
				ProgressBar progressBar = (ProgressBar)controlLayout.findViewById(R.id.control_progressbar);
				progressBar.setMax(255);
				VideoPlayActivity videoPlayActivity = (VideoPlayActivity)context ;
				Window window = videoPlayActivity.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				// Values at or above 1 are clamped to 1, and values at or below 0 become 0.
				// Otherwise 0.05 is subtracted: for example, 0.5 becomes 0.45, shown as
				// (int)(0.45*255) = 114.
				lp.screenBrightness = lp.screenBrightness >= 1.0f ? 1.0f : lp.screenBrightness ;
				lp.screenBrightness = lp.screenBrightness <= 0 ? 0 : lp.screenBrightness - 0.05f;
				progressBar.setProgress((int) ((lp.screenBrightness * 255f) / 1.0f) );
				window.setAttributes(lp);
				PreferenceUtil.putFloat(context, "screen_light_key", lp.screenBrightness);
			}else{
				controlImageView.setImageLevel(1);  // 音量
				decreaseVolume();
			}
		}
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		// The tap flips the MediaController between shown and hidden.
		if(((MediaController) controlView).isShowing()){
			((MediaController) controlView).hide();
		}else{
			((MediaController) controlView).show();
		}	
		return false;
	}
	
	public final void decreaseVolume() {
		ProgressBar progressBar = (ProgressBar)controlLayout.findViewById(R.id.control_progressbar);
		progressBar.setMax(100);
		int adjuseFlag = 0;
		// Flag 0 lowers the volume one step without showing the system volume panel.
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,adjuseFlag);
		// Shows an integer percentage of the maximum: volume 7 of 15 gives 700 / 15 = 46.
		progressBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)*100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0){
			ImageView controlImageView = (ImageView)controlLayout.findViewById(R.id.control_image);
			// Level 0 replaces the volume level 1 once the stream reaches 0.
			controlImageView.setImageLevel(0); 
		}
	}
	
	public final void increaseVolume() {
		ProgressBar progressBar = (ProgressBar)controlLayout.findViewById(R.id.control_progressbar);
		progressBar.setMax(100);
		int adjuseFlag = 0;
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,adjuseFlag);
		progressBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)*100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	}
	
	
	public  Runnable fadeOutRunnable = new Runnable() {
		@Override
		public void run() {
			// Only alpha is animated, so the layout stays VISIBLE at alpha 0. This is why onScroll
			// resets alpha to 1 first.
			ObjectAnimator.ofFloat(controlLayout, "alpha", new float[] { 1.0f, 0.0f }).setDuration(500).start();
		}
	};

}
