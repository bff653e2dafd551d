package com.belmenex.childrensapp.util;

import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.uistytle.GoTopImage;

/**
 * 屏幕尺寸、亮度与控件大小相关的工具
 */
public final class ScreenUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 状态栏高度，取不到时为 0
	 */
	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * 系统屏幕亮度，换算为窗口亮度的 0~1
	 */
	public static float getBrightness(Context context) {
		int value = Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 255);
		return value / 255f;
	}

	/**
	 * 设置控件宽高
	 */
	public static void setViewSize(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		} else {
			params.width = width;
			params.height = height;
		}
		view.setLayoutParams(params);
	}

	/**
	 * 按所有行的高度设置 GridView 高度（嵌在 ScrollView 中时使用）
	 */
	public static void setGridViewHeight(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = Math.max(1, gridView.getNumColumns());
		int rows = 0;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i += columns) {
			View item = adapter.getView(i, null, gridView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
			rows++;
		}
		if (rows > 1) {
			totalHeight += gridView.getVerticalSpacing() * (rows - 1);
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
	}

	/**
	 * 回到顶部按钮向上飞出，结束后恢复原图标
	 */
	public void animateGoTop(Context context, final GoTopImage goTopImage) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -getScreenHeight(context));
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				goTopImage.setImgResourse(R.mipmap.icon_top);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		goTopImage.startAnimation(animation);
	}
}
