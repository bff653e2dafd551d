/*
 * Static helpers that store and read bitmaps in an images folder under the app cache: saveBitmap
 * writes JPEG into getImageDir, and loadBitmap decodes a file that readFileBytes reads fully into
 * memory.
 */
package com.belmenex.childrensapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtil {

	/**
	 * 以当前时间生成图片文件名，如 1700000000000.jpg
	 */
	public static String generateFileName(String extension) {
		// The extension is appended as given, so pass it with its dot; two calls in the same
		// millisecond return the same name.
		return System.currentTimeMillis() + extension;
	}

	/**
	 * 反馈图片的保存目录
	 */
	public static File getImageDir(Context context) {
		// The mkdirs result is not checked; the File is returned either way.
		File dir = new File(context.getCacheDir(), "images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 以 JPEG 保存到 getImageDir 下的 fileName
	 */
	public static void saveBitmap(Context context, Bitmap bitmap, String fileName) {
		// A null bitmap writes nothing; an IOException is only printed, not passed to the caller.
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(new File(getImageDir(context), fileName));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static Bitmap loadBitmap(String bitmapPath) {
		byte[] bytes = readFileBytes(bitmapPath);
		
		// A missing, unreadable or empty file gives null instead of reaching the decoder.
		if(bytes == null || bytes.length == 0){
			return null;
		}
		
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	private static byte[] readFileBytes(String bitmapPath) {
		byte[] buffer = null;
		try {
			FileInputStream fis = new FileInputStream(new File(bitmapPath));
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			buffer = bos.toByteArray();
			bos.close();
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buffer;
	}
}
