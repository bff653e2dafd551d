package com.belmenex.childrensapp.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.downloader.DownloadService;

import java.io.File;

public class DownloadUtils implements PathConstants {
	private static final String TAG = DownloadUtils.class.getSimpleName();
	public static String appDir;

	static {
		// appDir is fixed once, when the class loads. It prefers ChildrensApp under external
		// storage, then /mnt/ChildrensApp, and finally /mnt/ itself.
		File file = new File(Environment.getExternalStorageDirectory().getPath(), "ChildrensApp");

		if (!file.exists()) {
			if (!file.mkdirs()) {
				file = new File("/mnt/", "ChildrensApp");
				if (!file.exists()) {
					if (!file.mkdirs()) {
						appDir = "/mnt/";
					} else {
						appDir = file.getPath();
					}
				} else {
					appDir = file.getPath();
				}

			} else {
				appDir = file.getPath();
			}
		} else {
			appDir = file.getPath();
		}
	}

	public static void startDownload(Context context, VideoInfoData downloadData) {
		Intent serviceIntent = new Intent(context, DownloadService.class);
		serviceIntent.putExtra("download_data", downloadData);
		// The flag value alone tells these four calls apart: start is 81, pause 82, resume 83 and
		// cancel 84. setFlags replaces all flags instead of adding to them.
		serviceIntent.setFlags(81);
		context.startService(serviceIntent);
	}

	public static void pauseDownload(Context context, VideoInfoData downloadData) {
		Intent serviceIntent = new Intent(context, DownloadService.class);
		serviceIntent.putExtra("download_data", downloadData);
		serviceIntent.setFlags(82);
		context.startService(serviceIntent);
	}

	public static void resumeDownload(Context context, VideoInfoData downloadData) {
		Intent serviceIntent = new Intent(context, DownloadService.class);
		serviceIntent.putExtra("download_data", downloadData);
		serviceIntent.setFlags(83);
		context.startService(serviceIntent);
	}

	public static void cancelDownload(Context context, VideoInfoData downloadData) {
		Intent serviceIntent = new Intent(context, DownloadService.class);
		serviceIntent.putExtra("download_data", downloadData);
		serviceIntent.setFlags(84);
		context.startService(serviceIntent);
	}
}
