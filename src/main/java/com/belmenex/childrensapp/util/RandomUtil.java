/*
 * Random helpers: an opaque dark color and one random character from a two-byte GBK range.
 */
package com.belmenex.childrensapp.util;

import android.graphics.Color;

import java.io.UnsupportedEncodingException;
import java.util.Random;

@SuppressWarnings("unused")
public final class RandomUtil {
	
	public static int randomColor(){
        int min = 56;     //最小
        int max = 100;    // 最大（暗黑）
        int a = 255;

        // Each channel is Math.random()*100+56, truncated to 56..155, so colors stay dark.
        double randomR = Math.random()*max+min;
        double randomG = Math.random()*max+min;
        double randomB = Math.random()*max+min;

        return Color.argb(a, (int) randomR, (int) randomG, (int) randomB);
	}
	
	// 随机生成一个GBK编码的汉字
	public static String randomChineseChar(){
		String str = "";
		int hightPos;
		int lowPos;

		for (int i = 0; i <= 0; i++) {
			Random random = new Random();
			// High byte 176..214 and low byte 161..253 are decoded as GBK; the loop runs once, so
			// one character is returned.
			hightPos = (176 + Math.abs(random.nextInt(39)));
			lowPos = (161 + Math.abs(random.nextInt(93)));

			byte[] b = new byte[2];
			b[0] = (byte) hightPos;
			b[1] = (byte) lowPos;

			String ch;
			try {
				ch = new String(b, "GBk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ch = null;
			}
			str += ch;

		}
		
		return str;
	}
}
