package com.belmenex.childrensapp.search;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belmenex.childrensapp.AppServer;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Logs the seed user in through the request layer and keeps the index's URLs in IndexDB, as the start-up
 * screen does, so the search and shop screens find their endpoints.
 */
public final class LoggedIn {
	private static final String INDEX = "http://auth.main.example:8660/epg/index?interWay=1&usertoken=%s&type=AndroidMobile";

	public static JSONObject index(Context context) throws Exception {
		AppServer.start();
		PreferenceUtil.putString(context, "userId", StringCipher.encode("13800000001", StringCipher.appKey));
		PreferenceUtil.putString(context, "password", StringCipher.encode("abc12345", StringCipher.appKey));
		ChildrenApplication.getInstance().userToken = "0123456789abcdef0123456789abcdef";
		final List<String> replies = new ArrayList<String>();
		VolleyRequest request = new VolleyRequest(context);
		request.configure(new MessageHandler(msg -> replies.add(((RequestConfig) msg.obj).action)), 3, INDEX, "test");
		request.execute();
		assertTrue(AppServer.await(() -> !replies.isEmpty()));
		JSONObject index = new JSONObject(replies.get(0));
		IndexDB db = new IndexDB(context);
		for (Iterator<String> keys = index.keys(); keys.hasNext();) {
			String key = keys.next();
			if (index.get(key) instanceof String) {
				db.putValue(key, index.getString(key));
			}
		}
		return index;
	}
}
