package com.belmenex.childrensapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmenex.childrensapp.AppServer;
import com.belmenex.childrensapp.MainActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.WelcomeActivity;
import com.belmenex.childrensapp.activity.RegisterActivity;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.db.PictureCache;
import com.belmenex.childrensapp.db.PictureDB;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.uistytle.ImageText;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.TokenUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start-up: anonymous login, account login, the welcome picture, logout and leaving. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private String pref(String key) {
		return StringCipher.decode(PreferenceUtil.getString(context, key, ""), StringCipher.appKey);
	}

	private static String tab(MainActivity main, int id) {
		return ((ImageText) main.findViewById(id)).textView.getText().toString();
	}

	@Test
	public void coldStartLogsInAnonymouslyAndShowsServerTabs() throws Exception {
		MainActivity main = Home.start();
		assertEquals(1, PreferenceUtil.getInt(context, "loginWay", 0));
		assertFalse(pref("userId").isEmpty());
		assertEquals("123456", pref("password"));
		assertEquals(pref("userId"), new IndexDB(context).getValue("userId"));
		assertNotNull(new IndexDB(context).getValue("searchUrl"));
		ImageView avatar = (ImageView) main.findViewById(R.id.user_logo_imageview);
		avatar.layout(0, 0, 90, 90);
		assertEquals(R.mipmap.user_icon, shadowOf(avatar.getDrawable()).getCreatedFromResId());

		assertEquals("故事", tab(main, R.id.btn_Story));
		assertEquals("儿歌", tab(main, R.id.btn_cartoon));
		assertEquals("动画", tab(main, R.id.btn_song));
		assertEquals("绘本", tab(main, R.id.btn_cyclopedia));
		// the story tab's categories and programs from the server
		View root = main.getWindow().getDecorView();
		assertTrue(AppServer.await(() -> Home.shows(root, "睡前故事") && Home.shows(root, "小熊过河")));
	}

	@Test
	public void loginButtonLogsInWithAccount() throws Exception {
		MainActivity anonymous = Home.start();
		anonymous.findViewById(R.id.login_button).performClick();
		Intent login = Home.next(anonymous, WelcomeActivity.class);
		assertTrue(login.getBooleanExtra("isExitToLogin", false));

		WelcomeActivity welcome = Home.welcome(login);
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.login_layout).getVisibility());
		((EditText) welcome.findViewById(R.id.login_phone_edittext)).setText(Home.PHONE);
		((EditText) welcome.findViewById(R.id.login_password_edittext)).setText("wrong123");
		welcome.findViewById(R.id.login_button).performClick();
		assertTrue(AppServer.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, PreferenceUtil.getInt(context, "loginWay", 0));

		((EditText) welcome.findViewById(R.id.login_password_edittext)).setText(Home.PASSWORD);
		welcome.findViewById(R.id.login_button).performClick();
		MainActivity main = Home.main(Home.next(welcome, MainActivity.class));
		assertEquals(4, PreferenceUtil.getInt(context, "loginWay", 0));
		assertTrue(PreferenceUtil.getBoolean(context, "autoLogin", false));
		assertEquals(Home.PHONE, pref("userId"));
		assertEquals(Home.PASSWORD, pref("password"));
		// the side menu shows the account's name, age and sex
		assertEquals("小明", ((TextView) main.findViewById(R.id.user_info_name)).getText().toString());
		assertTrue(((TextView) main.findViewById(R.id.user_info_age)).getText().toString().endsWith(main.getString(R.string.old)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.sex).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.login_button).getVisibility());
	}

	@Test
	public void loginFormLinksToRegisterAndLogsInWithTheAccountItStored() throws Exception {
		WelcomeActivity welcome = Home.welcome(Home.welcomeIntent().putExtra("isExitToLogin", true));
		welcome.findViewById(R.id.login_forget_password_text).performClick();
		assertEquals("forgetPassword", Home.next(welcome, RegisterActivity.class).getStringExtra("intentUiTypeKey"));
		welcome.findViewById(R.id.login_register_text).performClick();
		Intent register = Home.next(welcome, RegisterActivity.class);
		assertEquals("register", register.getStringExtra("intentUiTypeKey"));

		// the register page stores the new account and finishes with result 1
		PreferenceUtil.putString(context, "userId", StringCipher.encode(Home.PHONE, StringCipher.appKey));
		PreferenceUtil.putString(context, "password", StringCipher.encode(Home.PASSWORD, StringCipher.appKey));
		shadowOf(welcome).receiveResult(register, 1, new Intent());
		Home.next(welcome, MainActivity.class);
		assertEquals(4, PreferenceUtil.getInt(context, "loginWay", 0));
		assertEquals(Home.PHONE, new IndexDB(context).getValue("userId"));
	}

	@Test
	public void storedAccountLogsInUnlessLoggedOut() throws Exception {
		PreferenceUtil.putString(context, "userId", StringCipher.encode(Home.PHONE, StringCipher.appKey));
		PreferenceUtil.putString(context, "password", StringCipher.encode(Home.PASSWORD, StringCipher.appKey));
		PreferenceUtil.putInt(context, "loginWay", 4);
		Home.start();
		assertEquals(Home.PHONE, new IndexDB(context).getValue("userId"));

		// logout (SetActivity): autoLogin false, then WelcomeActivity with isExitApplication ends
		PreferenceUtil.putBoolean(context, "autoLogin", false);
		WelcomeActivity exit = Home.welcome(Home.welcomeIntent().putExtra("isExitApplication", true));
		assertTrue(exit.isFinishing());
		Home.start();
		assertEquals(1, PreferenceUtil.getInt(context, "loginWay", 0));
		assertEquals(pref("userId"), new IndexDB(context).getValue("userId"));
		assertFalse(Home.PHONE.equals(pref("userId")));
	}

	@Test
	public void welcomePictureIsCachedAndShownNextStart() throws Exception {
		WelcomeActivity first = Home.welcome(Home.welcomeIntent());
		assertTrue(((ImageView) first.findViewById(R.id.welcome_imageview)).getDrawable() == null);
		Home.main(Home.next(first, MainActivity.class));
		assertTrue(AppServer.await(() -> new PictureCache(context, PictureDB.PICTURE_TABLE_NAME).getPicture() != null));
		WelcomeActivity next = Home.welcome(Home.welcomeIntent());
		assertNotNull(((ImageView) next.findViewById(R.id.welcome_imageview)).getDrawable());
		Home.next(next, MainActivity.class);
		assertFalse(PreferenceUtil.getBoolean(context, "isDownLoadPicture", true));
	}

	@Test
	public void authenticatorIsTheLoginCodeEncryptedWithThePassword() throws Exception {
		String hex = TokenUtil.encryptToken(context, "user1", "pw123456", "c0de");
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("pw1234560000000000000000".getBytes(), "DESede"));
		String[] fields = new String(cipher.doFinal(data)).split("\\$", -1);
		assertEquals(7, fields.length);
		assertEquals("c0de", fields[1]);
		assertEquals("user1", fields[2]);
		assertEquals("user1", fields[3]);
		assertEquals("SV", fields[6]);
	}

	@Test
	public void backTwiceLeaves() throws Exception {
		MainActivity main = Home.start();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.key_back_prompt), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
