package com.belmenex.childrensapp.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * 本应用服务的运行状态
 */
public final class ServiceUtil {

	private static List<ActivityManager.RunningServiceInfo> getRunningServices(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return manager.getRunningServices(Integer.MAX_VALUE);
	}

	/**
	 * className 为服务的完整类名
	 */
	public static boolean isServiceRunning(Context context, String className) {
		for (ActivityManager.RunningServiceInfo info : getRunningServices(context)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 停止正在运行的服务，name 为服务的类名（不含包名）
	 */
	public static void stopService(Context context, String name) {
		for (ActivityManager.RunningServiceInfo info : getRunningServices(context)) {
			if (info.service.getClassName().endsWith("." + name)
					&& info.service.getPackageName().equals(context.getPackageName())) {
				context.stopService(new Intent().setComponent(info.service));
			}
		}
	}
}
