package com.belmenex.childrensapp.service;

import android.content.Context;

/**
 * 服务是否在运行
 */
public final class ServiceValid {

	/**
	 * className 为服务的完整类名
	 */
	public static boolean isServiceWork(Context context, String className) {
		return ServiceUtil.isServiceRunning(context, className);
	}
}
