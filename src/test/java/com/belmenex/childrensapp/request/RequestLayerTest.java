package com.belmenex.childrensapp.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;

import com.belmenex.childrensapp.AppServer;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.IndexReturnDatas;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The request layer against the replacement server: a request whose token the server no longer knows gets
 * "202", LoginThread logs in again with the stored account and sends the request once more.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {
	private static final String INDEX = "http://auth.main.example:8660/epg/index?interWay=1&usertoken=%s&type=AndroidMobile";
	private final List<RequestConfig> replies = new ArrayList<RequestConfig>();
	private Context context;
	private ChildrenApplication app;

	@Before
	public void setUp() {
		AppServer.start();
		context = RuntimeEnvironment.getApplication();
		app = ChildrenApplication.getInstance();
		app.userToken = "0123456789abcdef0123456789abcdef";
	}

	private void storeAccount(String userId, String password) {
		PreferenceUtil.putString(context, "userId", StringCipher.encode(userId, StringCipher.appKey));
		PreferenceUtil.putString(context, "password", StringCipher.encode(password, StringCipher.appKey));
	}

	private RequestConfig request(int what, String url) throws Exception {
		replies.clear();
		MessageHandler handler = new MessageHandler(msg -> replies.add((RequestConfig) msg.obj));
		VolleyRequest request = new VolleyRequest(context);
		request.configure(handler, what, url, "test");
		request.execute();
		assertTrue("no reply to " + url, AppServer.await(() -> !replies.isEmpty()));
		RequestConfig reply = replies.get(0);
		assertEquals(what, reply.requestType);
		assertEquals("request_success", reply.failureMessage);
		return reply;
	}

	private IndexReturnDatas loginAndIndex() throws Exception {
		storeAccount("13800000001", "abc12345");
		IndexReturnDatas index = ResponseParser.parseIndexReturn(request(3, INDEX).action);
		assertNotNull(index);
		assertEquals("0", index.getReturnCode());
		return index;
	}

	@Test
	public void unknownTokenLogsInAgainWithStoredAccountAndResends() throws Exception {
		IndexReturnDatas index = loginAndIndex();
		assertNotEquals("0123456789abcdef0123456789abcdef", app.getUserToken());
		List<String> tabs = new ArrayList<String>();
		for (CategoryDatas category : index.getCategory()) {
			tabs.add(category.getName());
		}
		assertTrue(tabs.toString(), tabs.contains("故事") && tabs.contains("绘本"));
	}

	@Test
	public void wrongStoredPasswordGetsNoLoginAndAFailedReply() throws Exception {
		storeAccount("13800000001", "wrong-password");
		MessageHandler handler = new MessageHandler(msg -> replies.add((RequestConfig) msg.obj));
		VolleyRequest request = new VolleyRequest(context);
		request.configure(handler, 3, INDEX, "test");
		request.execute();
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			AppServer.await(() -> true);
			Thread.sleep(50);
		}
		assertEquals(1, replies.size());
		assertEquals("request_failed", replies.get(0).failureMessage);
		assertEquals("0123456789abcdef0123456789abcdef", app.getUserToken());
	}
}
