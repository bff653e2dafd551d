package com.belmenex.childrensapp.downloader;

import com.vincestyling.netroid.i;
import com.vincestyling.netroid.m;

public final class DownloaderHolder {

	/**
	 * 下载器对象
	 */
	com.vincestyling.netroid.d.d downloader;

	/**
	 * 文件下载器对象
	 */
	com.vincestyling.netroid.d.c fileDownloader;

	/**
	 * 请使用 {@link #getRequestQueue()} 来请求RequestQueue对象
	 * @see #getRequestQueue()
	 */
	m requestQueue;

	/**
	 * 缓存对象
	 */
	com.vincestyling.netroid.a.a fileCache;

	/**
	 * 网络请求对象
	 */
	i requestPool;

	/**
	 * 静态变量，用于初始化
	 */
	static DownloaderHolder instance;

	/**
	 * @function：获得请求队列
	 */
	public static m getRequestQueue() {
		if (instance.requestQueue == null)
			throw new IllegalStateException("RequestQueue not initialized");
		return instance.requestQueue;
	}

	DownloaderHolder() {
	}
}
