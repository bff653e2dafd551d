package com.belmenex.childrensapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belmenex.childrensapp.AppServer;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.RegisterActivity;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;

/** RegisterActivity's three pages: register, forgotten password and the parental-control setup. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private StubServer server;
	private Context context;
	private RegisterActivity activity;

	@Before
	public void setUp() {
		server = AppServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	private void open(String page) {
		activity = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(context, RegisterActivity.class).putExtra("intentUiTypeKey", page)).setup().get();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private boolean toastIs(int id) {
		return activity.getString(id).equals(ShadowToast.getTextOfLatestToast());
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void registerStoresAccountAndOpensParentControl() throws Exception {
		String phone = Account.newPhone();
		open("register");
		type(R.id.phone_no_edittext, phone);
		click(R.id.code_button);
		assertTrue(Account.await(() -> toastIs(R.string.send_messages_success)));
		type(R.id.code_edittext, server.verificationCode(phone));
		click(R.id.submit_button);
		assertTrue(Account.await(() -> shown(R.id.password_layout)));

		type(R.id.password_edittext, "abc12345");
		type(R.id.sure_password_edittext, "abc12346");
		click(R.id.register_button);
		assertTrue(toastIs(R.string.password_not_match));
		type(R.id.password_edittext, "ab12");
		type(R.id.sure_password_edittext, "ab12");
		click(R.id.register_button);
		assertTrue(toastIs(R.string.password_length));
		type(R.id.password_edittext, "abc 12345");
		type(R.id.sure_password_edittext, "abc 12345");
		click(R.id.register_button);
		assertTrue(toastIs(R.string.password_error));
		type(R.id.password_edittext, "abc12345");
		type(R.id.sure_password_edittext, "abc12345");
		click(R.id.agree_imageview);
		click(R.id.register_button);
		assertTrue(toastIs(R.string.agree_content));
		click(R.id.agree_imageview);
		click(R.id.register_button);
		assertTrue(Account.await(() -> shown(R.id.control_layout)));

		assertEquals(phone, StringCipher.decode(PreferenceUtil.getString(context, "userId", ""), StringCipher.appKey));
		assertEquals("abc12345", StringCipher.decode(PreferenceUtil.getString(context, "password", ""), StringCipher.appKey));
		assertEquals(phone, Account.login(context, phone, "abc12345").getString("userId"));
	}

	@Test
	public void registeredPhoneAndWrongCodeAreRefused() throws Exception {
		open("register");
		type(R.id.phone_no_edittext, "13800000001");
		click(R.id.code_button);
		assertTrue(Account.await(() -> toastIs(R.string.account_registerd)));

		activity.finish();
		String phone = Account.newPhone();
		open("register");
		type(R.id.phone_no_edittext, phone);
		click(R.id.code_button);
		assertTrue(Account.await(() -> toastIs(R.string.send_messages_success)));
		type(R.id.code_edittext, "1" + server.verificationCode(phone));
		click(R.id.submit_button);
		assertTrue(Account.await(() -> toastIs(R.string.submit_verification_failed)));
		assertTrue(shown(R.id.register_layout));
	}

	@Test
	public void forgottenPasswordIsResetAndLogsIn() throws Exception {
		String phone = Account.newPhone();
		Account.register(phone, "first123");
		open("forgetPassword");
		type(R.id.forget_phone_no_edittext, phone);
		click(R.id.forget_code_button);
		assertTrue(Account.await(() -> toastIs(R.string.send_messages_success)));
		type(R.id.forget_code_edittext, server.verificationCode(phone));
		type(R.id.forget_password_edittext, "second456");
		type(R.id.forget_sure_password_edittext, "second456");
		click(R.id.reset_password_button);
		assertTrue(Account.await(() -> activity.isFinishing()));
		assertEquals(1, shadowOf(activity).getResultCode());

		JSONObject index = Account.login(context, phone, "second456");
		assertEquals(phone, index.getString("userId"));
	}

	@Test
	public void parentControlSwitchesAndSeekBarsAreStored() throws Exception {
		open("parentControl");
		assertTrue(shown(R.id.control_layout));
		click(R.id.use_switch_imageview);
		click(R.id.rest_switch_imageview);
		assertTrue(PreferenceUtil.getBoolean(context, "useTimeSwitch", false));
		assertTrue(PreferenceUtil.getBoolean(context, "restTimeSwitch", false));

		long before = System.currentTimeMillis();
		touchEnd(R.id.use_custom_seekBar);
		touchEnd(R.id.rest_custom_seekBar);
		assertEquals(90 * 60 * 1000L, PreferenceUtil.getLong(context, "settingUesTime", 0));
		assertEquals(90 * 60 * 1000L, PreferenceUtil.getLong(context, "settingRestTime", 0));
		long finish = PreferenceUtil.getLong(context, "finishApkTime", 0);
		assertTrue(finish >= before + 90 * 60 * 1000L && finish <= System.currentTimeMillis() + 90 * 60 * 1000L);

		click(R.id.use_switch_imageview);
		assertFalse(PreferenceUtil.getBoolean(context, "useTimeSwitch", true));
		click(R.id.control_finish_button);
		assertEquals(1, shadowOf(activity).getResultCode());
	}

	/** Lifts a finger at the bar's right end: its last step, 90 minutes. */
	private void touchEnd(int id) {
		long now = SystemClock.uptimeMillis();
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10000f, 10f, 0));
	}
}
