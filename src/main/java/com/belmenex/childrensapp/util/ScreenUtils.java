package com.belmenex.childrensapp.util;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

/**
 * 屏幕相关工具（尺寸取自 ScreenUtil）
 */
public final class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return ScreenUtil.getScreenWidth(context);
	}

	public static int getScreenHight(Context context) {
		return ScreenUtil.getScreenHeight(context);
	}

	/**
	 * 状态栏高度
	 */
	public static int getBarHeight(Context context) {
		return ScreenUtil.getStatusBarHeight(context);
	}

	public static void setImageSize(View view, int width, int height) {
		ScreenUtil.setViewSize(view, width, height);
	}

	public static void setGridViewHeightBasedOnChildren(Context context, GridView gridView) {
		ScreenUtil.setGridViewHeight(gridView);
	}

	/**
	 * 把保存的亮度（screen_light_key）用到当前窗口，未保存时跟随系统
	 */
	public static void setScreenBrightness(Activity activity) {
		float brightness = PreferenceManager.getDefaultSharedPreferences(activity)
				.getFloat("screen_light_key", WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
		WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		attrs.screenBrightness = brightness;
		activity.getWindow().setAttributes(attrs);
	}
}
