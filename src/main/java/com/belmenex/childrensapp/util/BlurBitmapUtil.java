package com.belmenex.childrensapp.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片模糊（缩小后做均值模糊，用作背景）
 */
public final class BlurBitmapUtil {

	/**
	 * 模糊前的缩放比例
	 */
	private static final float BITMAP_SCALE = 0.4f;

	public static Bitmap blurBitmap(Context context, Bitmap image, int radius) {
		int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
		int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));
		Bitmap output = Bitmap.createScaledBitmap(image, width, height, false).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[width * height];
		output.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] temp = new int[pixels.length];
		boxBlur(pixels, temp, width, height, radius, 1, width);
		boxBlur(temp, pixels, height, width, radius, width, 1);
		output.setPixels(pixels, 0, width, 0, 0, width, height);
		return output;
	}

	/**
	 * 沿一个方向做半径为 radius 的均值模糊：每条线 length 个点，点间距 step，线间距 lineStep
	 */
	private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int c = in[base + k * step];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					count++;
				}
				out[base + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
			}
		}
	}
}
