package com.belmenex.childrensapp.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * 应用统一的提示框：同一个对象反复提示时只显示最新的一条
 */
public final class ChildToast {

	private Context context = null;

	public Toast toast = null;

	private int gravity = -1;

	public ChildToast(Context context) {
		this.context = context.getApplicationContext();
		this.toast = Toast.makeText(this.context, "", Toast.LENGTH_SHORT);
	}

	/**
	 * 设置提示框位置
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	/**
	 * 显示提示，取消上一条尚未消失的提示
	 */
	public void show(String text) {
		toast.cancel();
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		if (gravity != -1) {
			toast.setGravity(gravity, 0, 0);
		}
		toast.show();
	}

	public void show(int resId) {
		show(context.getString(resId));
	}

	public void ShowToast(String text) {
		show(text);
	}

	public void ShowToast(int resId) {
		show(resId);
	}

	public void showToast(String text) {
		show(text);
	}

	public void showToast(int resId) {
		show(resId);
	}
}
