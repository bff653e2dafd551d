package com.belmenex.childrensapp.downloader;

import com.vincestyling.netroid.Network;
import com.vincestyling.netroid.RequestQueue;
import com.vincestyling.netroid.cache.DiskCache;
import com.vincestyling.netroid.toolbox.FileDownloader;
import com.vincestyling.netroid.toolbox.ImageLoader;

public final class DownloaderHolder {

	/**
	 * 下载器对象
	 */
	ImageLoader downloader;

	/**
	 * 文件下载器对象
	 */
	FileDownloader fileDownloader;

	/**
	 * 请使用 {@link #getRequestQueue()} 来请求RequestQueue对象
	 * @see #getRequestQueue()
	 */
	RequestQueue requestQueue;

	/**
	 * 缓存对象
	 */
	DiskCache fileCache;

	/**
	 * 网络请求对象
	 */
	Network requestPool;

	/**
	 * 静态变量，用于初始化
	 */
	static DownloaderHolder instance;

	/**
	 * @function：获得请求队列
	 */
	public static RequestQueue getRequestQueue() {
		if (instance.requestQueue == null)
			throw new IllegalStateException("RequestQueue not initialized");
		return instance.requestQueue;
	}

	DownloaderHolder() {
	}
}
