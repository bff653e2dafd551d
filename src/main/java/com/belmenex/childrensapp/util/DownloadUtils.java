/*
 * Picks a download folder once, when the class loads, and passes download commands on to
 * DownloadService. Each command method starts the service with an intent that carries the
 * VideoInfoData under "download_data" and a Constans command code in the intent flags, so the four
 * methods differ only in that code.
 */
package com.belmenex.childrensapp.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.downloader.DownloadService;

import java.io.File;

public class DownloadUtils implements PathConstants {
	private static final String TAG = DownloadUtils.class.getSimpleName();
	public static String appDir;

	static {
		// The folder is chosen in this order: ChildrensApp under external storage, then
		// /mnt/ChildrensApp, then /mnt/ itself; a folder that already exists is used as is,
		// otherwise the first that mkdirs can create is taken.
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
		// The extra is put with the putExtra overload for Serializable or Parcelable values, so
		// VideoInfoData must be one of those.
		Intent serviceIntent = new Intent(context, DownloadService.class);
		serviceIntent.putExtra("download_data", downloadData);
		// setFlags replaces all flags instead of adding to them.
		serviceIntent.setFlags(Constans.DOWNLOAD_START);
		context.startService(serviceIntent);
	}

	public static void pauseDownload(Context context, VideoInfoData downloadData) {
		Intent serviceIntent = new Intent(context, DownloadService.class);
		serviceIntent.putExtra("download_data", downloadData);
		serviceIntent.setFlags(Constans.DOWNLOAD_PAUSE);
		context.startService(serviceIntent);
	}

	public static void resumeDownload(Context context, VideoInfoData downloadData) {
		Intent serviceIntent = new Intent(context, DownloadService.class);
		serviceIntent.putExtra("download_data", downloadData);
		serviceIntent.setFlags(Constans.DOWNLOAD_RESUME);
		context.startService(serviceIntent);
	}

	public static void cancelDownload(Context context, VideoInfoData downloadData) {
		Intent serviceIntent = new Intent(context, DownloadService.class);
		serviceIntent.putExtra("download_data", downloadData);
		serviceIntent.setFlags(Constans.DOWNLOAD_DELETE);
		context.startService(serviceIntent);
	}
}
