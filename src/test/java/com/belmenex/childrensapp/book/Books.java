package com.belmenex.childrensapp.book;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belmenex.childrensapp.AppServer;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.MessageHandler;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The picture-book tab's data as the home tab reaches it: the seed user logged in, the index's URLs kept in
 * IndexDB as the start-up screen keeps them, then the server's category URLs.
 */
final class Books {
	private static final String INDEX = "http://auth.main.example:8660/epg/index?interWay=1&usertoken=%s&type=AndroidMobile";

	/** Sub-categories of the picture-book tab (角色, 语言, 更多绘本). */
	static List<CategoryDatas> tab(Context context) throws Exception {
		AppServer.start();
		PreferenceUtil.putString(context, "userId", StringCipher.encode("13800000001", StringCipher.appKey));
		PreferenceUtil.putString(context, "password", StringCipher.encode("abc12345", StringCipher.appKey));
		// The user has allowed mobile data (Robolectric's network is a mobile one).
		PreferenceUtil.putBoolean(context, "mobileNetSwitch", true);
		ChildrenApplication.getInstance().userToken = "0123456789abcdef0123456789abcdef";
		JSONObject index = new JSONObject(get(context, INDEX));
		IndexDB db = new IndexDB(context);
		for (Iterator<String> keys = index.keys(); keys.hasNext();) {
			String key = keys.next();
			if (index.get(key) instanceof String) {
				db.putValue(key, index.getString(key));
			}
		}
		JSONArray tabs = index.getJSONArray("category");
		for (int i = 0; i < tabs.length(); i++) {
			JSONObject tab = tabs.getJSONObject(i);
			if ("绘本".equals(tab.getString("name"))) {
				return categories(context, tab.getString("subCategoryUrl"));
			}
		}
		throw new AssertionError("no book tab");
	}

	static List<CategoryDatas> categories(Context context, String url) throws Exception {
		return ResponseParser.parseCategories(get(context, url));
	}

	static CategoryDatas named(List<CategoryDatas> list, String name) {
		for (CategoryDatas c : list) {
			if (name.equals(c.getName())) {
				return c;
			}
		}
		throw new AssertionError(name);
	}

	static String get(Context context, String url) throws Exception {
		final List<String> replies = new ArrayList<String>();
		VolleyRequest request = new VolleyRequest(context);
		request.configure(new MessageHandler(msg -> replies.add(((RequestConfig) msg.obj).action)), 1, url, "test");
		request.execute();
		assertTrue(until(() -> !replies.isEmpty()));
		return replies.get(0);
	}

	/** Runs the main looper in 100 ms steps of its clock (timers, players) until the condition holds; 15 s max. */
	static boolean until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (Boolean.TRUE.equals(condition.call())) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}
}
