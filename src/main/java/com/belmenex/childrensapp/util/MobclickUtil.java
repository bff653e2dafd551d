package com.belmenex.childrensapp.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 友盟自定义事件统计
 */
public final class MobclickUtil {

	/**
	 * 记录事件 eventId，属性 key 的值为 value
	 */
	public static void addMobclick(Context context, String eventId, String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		MobclickAgent.onEvent(context, eventId, map);
	}
}
