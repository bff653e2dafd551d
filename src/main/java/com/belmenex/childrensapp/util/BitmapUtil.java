package com.belmenex.childrensapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片读取
 */
public final class BitmapUtil {

	/**
	 * 读取本地图片，路径为空或文件不存在时为 null
	 */
	public static Bitmap loadBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}
