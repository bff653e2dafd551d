/*
 * Static helpers that validate user input, reshape strings and URLs, probe external storage and GL
 * texture limits, and open the welcome screen. The methods keep no state; encodeUrl relies on
 * containsChinese to decide which path pieces to percent-encode.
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

/**
 * 工具类
 * 
 */
public final class CommonUtils {

	/**
	 * 验证是否为手机号码
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public static boolean isPhoneNumber(String phoneNumber) {
		// Needs exactly 11 digits: a 1, a second digit from 3 to 9, a third digit (any but 4 after
		// 15), then eight more; e.g. 13812345678 matches, while 12812345678 and 15412345678 do
		// not.
		Pattern pattern = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$"); // 手机
		Matcher matcher = pattern.matcher(phoneNumber);
		return matcher.matches();
	}

	/**
	 * 判断密码是否合法
	 * 
	 * @param password
	 *            密码
	 * @return 合法返回true，不合法返回false
	 */
	public static boolean isValidPassword(String password) {

		// Spaces are rejected up front; the pattern then requires 6 to 16 characters, each a word
		// character or one of the listed punctuation marks.
		if (password.indexOf(" ") >= 0) {
			return false;
		}

		String patternStr = "^[\\w[!@#\\$\\%\\^\\&\\*\\(\\)-=_+,./<>?;'\\\\:\"\\|\\[\\]\\{\\}~]]{6,16}$";

		return Pattern.matches(patternStr, password);

	}

	/**
	 * 去除字符串所有空格
	 * 
	 * @param allStr
	 * @return
	 */
	public static String removeSpaces(String allStr) {
		String removeStr = "";
		String spaces = " ";
		if (allStr != null && !TextUtils.isEmpty(allStr)) {
			// Splitting on a single space and joining the pieces drops every space; e.g. "a b  c"
			// gives pieces a, b, "", c and returns "abc". Null or empty input returns "".
			String[] strList = allStr.split(spaces);
			if (strList != null && strList.length > 0) {
				for (int i = 0; i < strList.length; i++) {
					removeStr = removeStr + strList[i];
				}
				removeStr = removeStr.replace(spaces, "");
			}
		} else {
			removeStr = "";
		}

		return removeStr;
	}

	/**
	 * 获取外部存储的路径
	 * 
	 * @return
	 */
	public static String getExternalStoragePath() {
		File sdDir = null;
		// The path is returned only when the storage state is MEDIA_MOUNTED; otherwise the result
		// is null.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		if (sdDir != null) {
			return sdDir.toString();
		} else {
			return null;
		}
	}

	/**
	 * Returns true only when external storage is mounted and the directory exists afterwards,
	 * whether it was already there or mkdirs created it; path is not checked to lie on that
	 * storage.
	 */
	public static boolean ensureDirectory(String path) {
		boolean b = false;
		boolean sdCardExist = false;
		if (getExternalStoragePath() != null) {
			String state = Environment.getExternalStorageState();
			if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
				sdCardExist = true;
			}
			if (sdCardExist) {
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				b = dir.exists();
			}
		}
		return b;

	}

	/**
	 * 验证显卡的纹理尺寸需求
	 * 
	 * @param maxWidth
	 * @param maxHeight
	 * @return true 不支持 false 支持
	 */
	public static boolean isTextureSizeExceeded(int maxWidth, int maxHeight) {
		int[] maxTextureSize = new int[1];
		// Reads the limit from the GL context current on the calling thread; returns true when
		// either size is above it, e.g. a 4096 limit gives true for 5000x300 and false for
		// 4096x4096.
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

		if (maxTextureSize[0] < maxHeight || maxTextureSize[0] < maxWidth) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * URL url中存在空格时，部分android设备不能打开的问题
	 * 
	 * @param url
	 */
	public static String encodeUrlSpaces(String url) {
		if (url.contains(" ")) {
			try {

				// URLEncoder turns a space into "+", so spaceCharStr is "+". Existing plus signs
				// are parked under a placeholder so only real spaces end up as %20; e.g. "a b+c"
				// becomes "a b<placeholder>c", then "a+b<placeholder>c", then
				// "a%20b<placeholder>c", and finally "a%20b+c".
				String spaceCharStr = URLEncoder.encode(" ", "UTF-8");

				String repChars = "<replace_space_char>";
				if (url.contains(spaceCharStr)) {
					url = url.replace(spaceCharStr, repChars);
				}

				url = url.replace(" ", URLEncoder.encode(" ", "UTF-8")); // URLEncoder
																			// 对
																			// 空格
																			// 进行
																			// 编码
																			// 为
																			// ＋
				url = url.replace(spaceCharStr, "%20");

				url = url.replace(repChars, spaceCharStr);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return url;
	}

	/**
	 * 正则表达式:验证汉字
	 */
	public static boolean containsChinese(String chineseRegStr) {

		// One character in the range U+4E00 to U+9FA5 anywhere in the string is enough, since
		// find() looks for any match rather than the whole string.
		String chineseRegEx = "[\\u4e00-\\u9fa5]";

		// 编译正则表达式
		Pattern p = Pattern.compile(chineseRegEx);

		Matcher m = p.matcher(chineseRegStr);

		// 字符串中是否包含与正则表达式相匹配的部分
		return m.find();
	}

	public static String encodeUrl(String url) {

		if (url == null || url.length() <= 0) {
			return null;
		}

		String rsUrl = null;
		// split drops trailing empty pieces, so a trailing slash in the input is not kept in the
		// result.
		String[] strList = url.split("/");
		if (strList != null && strList.length > 0) {
			for (int i = 0; i < strList.length; i++) {
				if (!TextUtils.isEmpty(strList[i])) { // 不为空
					if (i == 0) {
						rsUrl = strList[0] + "//";
					} else {

						if (containsChinese(strList[i])) { // 包含中文
							String mid = strList[i];
							if (mid.contains(".")) {
								// Splitting on dots encodes only the parts with Chinese and keeps
								// the dots, so an extension such as .png stays readable.
								String[] midStrs = mid.split("\\.");
								if (midStrs != null && midStrs.length > 0) {
									for (int j = 0; j < midStrs.length; j++) {
										if (containsChinese(midStrs[j])) {
											try {
												if (j < (midStrs.length - 1)) {
													rsUrl = rsUrl + URLEncoder.encode(midStrs[j], "UTF-8") + ".";
												} else {
													rsUrl = rsUrl + URLEncoder.encode(midStrs[j], "UTF-8");
												}

											} catch (UnsupportedEncodingException e0) {
											}

										} else {
											if (j < (midStrs.length - 1)) {
												rsUrl = rsUrl + midStrs[j] + ".";
											} else {
												rsUrl = rsUrl + midStrs[j];
											}

										}
									}
								}
								// A slash is added after a piece only when more pieces follow,
								// matching the ordinary branch below.
								if (i < (strList.length - 1)) {
									rsUrl = rsUrl + "/";
								}

							} else {
								try {

									if (i < (strList.length - 1)) {
										rsUrl = rsUrl + URLEncoder.encode(strList[i], "UTF-8") + "/";
									} else {
										rsUrl = rsUrl + URLEncoder.encode(strList[i], "UTF-8");
									}

								} catch (UnsupportedEncodingException e) {
								}
							}

						} else {
							if (i < (strList.length - 1)) {
								rsUrl = rsUrl + strList[i] + "/";
							} else {
								rsUrl = rsUrl + strList[i];
							}

						}
					}
				}

			}
		}
		return rsUrl;
	}

	/**
	 * 
	 * 跳转到登陆
	 * 
	 */
	public static void navigateToLogin(Context context, Activity curAtivity) {
		Intent i = new Intent();
		// The target class is resolved against curAtivity, but the intent is started through
		// context and carries isExitToLogin set to true.
		i.setClass(curAtivity, WelcomeActivity.class);
		i.putExtra("isExitToLogin", true);
		context.startActivity(i);
	}

	/**
	 * 拼接url参数
	 * 
	 */
	public static String appendUrlParam(String url, String param) {
		String result = null;
		if (url != null && !TextUtils.isEmpty(url)) {
			result = url.trim();
			if (result.contains("?")) {
				if (result.endsWith("?")) {
					result += param;
				} else if (result.endsWith("&")) {
					result += param;
				} else {
					result += "&" + param;
				}
			} else {
				result += "?" + param;
			}

			result = result.replace("??", "?"); // 过滤问号
			result = result.replace("&&", "&"); // 过滤与号
			result = result.replace("?&", "?"); // 过滤问号与号
			result = result.replace("&?", "&");
		}

		return result;
	}
}
