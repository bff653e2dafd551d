/*
 * Static helpers that validate phone numbers and passwords, strip spaces, find and create
 * directories on external storage, and compare video size to the GL texture limit. They also
 * percent-encode the Chinese parts of a URL path, join query strings and format prices. The
 * methods share no state; charEncodeToUtf_8 relies on isContainChinese, and getBaseFormatUrl
 * passes its result through urlFormat.
 */
package com.belmenex.childrensapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLES10;
import android.os.Environment;
import android.text.TextUtils;

import com.belmenex.childrensapp.WelcomeActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
	/** 
	 * 验证手机号码（中国内地11位号码）
	 * */  
	public static boolean isMobileNO(String mobiles) {  
	    // Accepts exactly 11 digits: a prefix 13, 14 or 16 to 19 plus any digit, or 15 plus any
	    // digit except 4, then eight digits; 15412345678 fails while 15512345678 passes.
	    Pattern p = Pattern  
	            .compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
	    Matcher m = p.matcher(mobiles);
	    return m.matches();
	}
	
	public static boolean isRightPassword(String password){
		// Any space rejects the password before the pattern runs; a null password throws here.
		if(password.indexOf(" ")>-1){
			return false;
		}else{
			// Besides the characters the class admits, the whole value must be 6 to 16 characters
			// long.
			String limitEx = "^[\\w[!@#\\$\\%\\^\\&\\*\\(\\)-=_+,./<>?;'\\\\:\"\\|\\[\\]\\{\\}~]]{6,16}$";
			
			Pattern pattern = Pattern.compile(limitEx);
			Matcher m = pattern.matcher(password);

			return m.matches();
		}
	}
	
	public static String getSpaceString(String str) {
		String spaceStr = "";
		if (str != null && !TextUtils.isEmpty(str)) {
			// Splitting on single spaces and concatenating drops every space, so "a b  c" becomes
			// "abc"; null or empty input gives an empty string.
			String[] strArray = str.split(" ");
			if (strArray != null && strArray.length > 0) {
				for (int i = 0; i < strArray.length; i++) {
					spaceStr += strArray[i];
				}
				
				spaceStr = spaceStr.replace(" ", "");
			}
		} else {
			spaceStr = "";
		}
		
		return spaceStr;
	}
	
	/**
	 * 获取SD卡路径
	 * @return 默认返回null
	 */
	public static String getSDPath() {
		File SDdir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			SDdir = Environment.getExternalStorageDirectory();
		}
		return SDdir != null ? SDdir.toString() : null;
	}
	
	/**
	 * 在SD卡上创建指定目录
	 * @param fileRelativePath SD卡指定目录路径
	 * @return 创建文件是否成功
	 */
	public static boolean createSDCardDir(String fileRelativePath) {
		boolean result = false;
		if (getSDPath() != null) {
			if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
				// The argument is resolved as given by File, not joined to the getSDPath result,
				// which only serves as a mounted check.
				File path = new File(fileRelativePath);
				if (!path.exists()) {
					path.mkdirs();
				}
				result = path.exists();
			}
		}
		return result;
	}
	
	/**
	 * 是否需要关闭硬件加速
	 */
	public static boolean isNeedCloseHardwareAcceleration(int video_width, int video_height) {
		int maxSize[] = new int[1];
		// If the query writes nothing, maxSize[0] stays 0 and any positive width or height returns
		// true.
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

		return maxSize[0] < video_height || maxSize[0] < video_width;
	}
	
	/**
	 * 判断字符串是否包含中文
	 * @param str 待校验字符串
	 * @return 是否为中文  
	 */
	public static boolean isContainChinese(String str) {
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(str);
		return matcher.find();
	}
	
	/**
	 * 对字符串进行解析，再对其中的中文进行utf-8编码
	 */
	public static String charEncodeToUtf_8(String string) {
		
		String str = null;
		if (string != null && string.length() > 0) {
			String[] arrayStr = string.split("/");
			if (arrayStr != null && arrayStr.length > 0) {
				for (int i = 0; i < arrayStr.length; i++) {
					if (!TextUtils.isEmpty(arrayStr[i])) {
						if (i == 0) {
							str = arrayStr[0] + "//";
						} else {
							if (isContainChinese(arrayStr[i])) {
								if (arrayStr[i].contains(".")) {
									// In a dotted segment only the dot-separated parts containing
									// Chinese are encoded, so the dots and an extension such as
									// "jpg" stay literal.
									String[] array = arrayStr[i].split("\\.");
									if (array != null && array.length > 0) {
										for (int j = 0; j < array.length; j++) {
											if (isContainChinese(array[j])) {
												try {
													if (j < array.length - 1) {
														str += URLEncoder.encode(array[j], "UTF-8") + ".";
													} else {
														str += URLEncoder.encode(array[j], "UTF-8");
													}
												} catch (UnsupportedEncodingException e) {
												}
											} else {
												if (j < array.length - 1) {
													str += array[j] + ".";
												} else {
													str += array[j];
												}
											}
										}
									}
									if (i < arrayStr.length - 1) {
										str += "/";
									}
								} else {
									try {
										if (i < arrayStr.length - 1) {
											str += URLEncoder.encode(arrayStr[i], "UTF-8") + "/";
										} else {
											str += URLEncoder.encode(arrayStr[i], "UTF-8");
										}
									} catch (UnsupportedEncodingException e) {
									}
								}
							} else {
								if (i < arrayStr.length - 1) {
									str += arrayStr[i] + "/";
								} else {
									str += arrayStr[i];
								}
							}
						}
					}
					
				}
			}
		}
		return str;
	}
	
	public static void gotoRegisterAcitivity(Context context, Activity activity){
    	Intent loginIntent = new Intent();
		// The class comes from activity, but context starts it with no FLAG_ACTIVITY_NEW_TASK, so
		// context is expected to be an Activity.
		loginIntent.setClass(activity, WelcomeActivity.class);
		loginIntent.putExtra("isExitToLogin", true);
		context.startActivity(loginIntent);
    }
	
	
	/**
     * 删除多余的拼接符 ? &
     */
    public static String urlFormat(String url) {
        if (null != url) {
            // Each replacement runs once, left to right, so "a??b&&c" becomes "a?b&c" and "a?&b"
            // becomes "a?b".
            return url.replace("??", "?").replace("&&", "&").replace("?&", "?").replace("&?", "&");
        }
        return null;
    }

	/**
	 * 拼接url参数：url 已带参数时用 & 连接，否则用 ?
	 */
	public static String getBaseFormatUrl(String url, String params) {
		if (url == null) {
			return null;
		}
		return urlFormat(url.trim() + (url.contains("?") ? "&" : "?") + params);
	}

	/**
	 * 把空格编码为 %20
	 */
	public static String spaceToUtf8(String str) {
		return str.replace(" ", "%20");
	}

	/**
	 * 从标签中取出淘宝联盟 PID（mm_xxx_xxx_xxx），没有时为 null
	 */
	public static String getPid(String labels) {
		if (labels != null) {
			Matcher matcher = Pattern.compile("mm_\\d+_\\d+_\\d+").matcher(labels);
			if (matcher.find()) {
				return matcher.group();
			}
		}
		return null;
	}

	/**
	 * 价格由分换算为元，保留两位小数
	 */
	public static String getRealPrice(int price) {
		// Dividing by 100.0 keeps the cents, so 1999 gives "19.99" and 5 gives "0.05";
		// Locale.CHINA fixes "." as the decimal point.
		return String.format(java.util.Locale.CHINA, "%.2f", price / 100.0);
	}
}
