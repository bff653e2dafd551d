package com.belmenex.childrensapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences 工具（默认 SharedPreferences，与 PreferenceUtil 读写同一份数据）
 */
public final class SpTools {

	private static SharedPreferences sp(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		return sp(context).getInt(key, defValue);
	}

	public static long getLong(Context context, String key, long defValue) {
		return sp(context).getLong(key, defValue);
	}

	public static void setLong(Context context, String key, long value) {
		sp(context).edit().putLong(key, value).apply();
	}

	public static String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}
}
