package com.belmenex.childrensapp.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.belmenex.childrensapp.R;

/**
 * 状态栏与导航栏
 */
public final class StatusBarUtil {

	private Activity activity = null;

	public StatusBarUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Android 4.4 起支持透明（沉浸式）状态栏
	 */
	public static boolean isImmersiveSupported(WindowManager windowManager) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * 屏幕实际尺寸大于可用尺寸时有虚拟导航栏
	 */
	public static boolean hasNavigationBar(WindowManager windowManager) {
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics real = new DisplayMetrics();
		display.getRealMetrics(real);
		DisplayMetrics usable = new DisplayMetrics();
		display.getMetrics(usable);
		return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
	}

	public static int getNavigationBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * 状态栏使用主题的 colorPrimaryDark；4.4 上只能设为透明
	 */
	public void applyStatusBarColor() {
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			TypedValue value = new TypedValue();
			if (activity.getTheme().resolveAttribute(R.attr.colorPrimaryDark, value, true)) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(value.data);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
