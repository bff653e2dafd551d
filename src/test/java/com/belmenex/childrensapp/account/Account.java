package com.belmenex.childrensapp.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belmenex.childrensapp.AppServer;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.datas.CustomerInfoData;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.PreferenceUtil;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import backend.StubServer;

/**
 * Test accounts on the replacement server: a fresh phone number per test, registered through the server's
 * own account endpoints, then logged in through the app's request layer as the start-up screen leaves it
 * (stored account, IndexDB filled from the index, loginWay 4).
 */
final class Account {
	static final String AAA = "http://main-server.example:8660/aaa/customer/";
	private static int next = 0;

	static String newPhone() {
		return String.format("137%08d", (System.nanoTime() / 1000 + next++) % 100000000L);
	}

	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	static void register(String phone, String password) throws Exception {
		StubServer server = AppServer.start();
		get(AAA + "sendVerificationCode?mobile=" + phone);
		JSONObject reply = new JSONObject(get(AAA + "registerMKCAccount?mobile=" + phone + "&verificationCode="
				+ server.verificationCode(phone)));
		get(reply.getJSONObject("resultObj").getString("setPasswordForMKCURL") + "&password=" + password);
	}

	/** The app's request with its own handler; the reply body, or null when the request failed. */
	static String request(Context context, String url) throws Exception {
		final List<RequestConfig> replies = new ArrayList<RequestConfig>();
		VolleyRequest request = new VolleyRequest(context);
		request.configure(new MessageHandler(msg -> replies.add((RequestConfig) msg.obj)), 1, url, "test");
		request.execute();
		assertTrue(AppServer.await(() -> !replies.isEmpty()));
		return "request_success".equals(replies.get(0).failureMessage) ? replies.get(0).action : null;
	}

	/** Logs in with a stored account (LoginThread, on the server's "202" to an unknown token). */
	static JSONObject login(Context context, String phone, String password) throws Exception {
		AppServer.start();
		PreferenceUtil.putString(context, "userId", StringCipher.encode(phone, StringCipher.appKey));
		PreferenceUtil.putString(context, "password", StringCipher.encode(password, StringCipher.appKey));
		PreferenceUtil.putInt(context, "loginWay", 4);
		ChildrenApplication.getInstance().userToken = "0123456789abcdef0123456789abcdef";
		JSONObject index = new JSONObject(request(context,
				"http://auth.main.example:8660/epg/index?interWay=1&usertoken=%s&type=AndroidMobile"));
		IndexDB db = new IndexDB(context);
		for (Iterator<String> keys = index.keys(); keys.hasNext();) {
			String key = keys.next();
			if (index.get(key) instanceof String) {
				db.putValue(key, index.getString(key));
			}
		}
		return index;
	}

	static CustomerInfoData customerInfo(Context context) throws Exception {
		return ResponseParser.parseCustomerInfo(request(context,
				new IndexDB(context).getValue("queryCustomerInfoUrl") + "&usertoken=%s&type=AndroidMobile"));
	}

	/** Like AppServer.await, but also lets the main looper's clock run (delayed messages, animations). */
	static boolean await(Callable<Boolean> condition) throws Exception {
		return AppServer.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}
}
