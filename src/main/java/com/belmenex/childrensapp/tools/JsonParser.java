package com.belmenex.childrensapp.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音听写结果解析
 */
public class JsonParser {

	/**
	 * 取出一段听写结果的文字：ws 中每个词取第一个候选 cw 的 w，依次拼接。
	 * 例如 {"sn":1,"ws":[{"cw":[{"w":"小"}]},{"cw":[{"w":"熊"}]}]} 得到 "小熊"；解析失败时为空串
	 */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
