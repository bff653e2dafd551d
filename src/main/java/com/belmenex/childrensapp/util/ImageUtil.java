package com.belmenex.childrensapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class ImageUtil {
	
	public static Bitmap loadBitmap(String bitmapPath) {
		byte[] bYTes = readFileBytes(bitmapPath);
		
		if(bYTes == null || bYTes.length == 0){
			return null;
		}
		
		Bitmap bitmap = BitmapFactory.decodeByteArray(bYTes, 0, bYTes.length);
		
		return bitmap;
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
