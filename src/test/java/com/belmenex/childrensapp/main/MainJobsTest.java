package com.belmenex.childrensapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmenex.childrensapp.AppServer;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.MainActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.WelcomeActivity;
import com.belmenex.childrensapp.activity.CollectionActivity;
import com.belmenex.childrensapp.activity.DownloadActivity;
import com.belmenex.childrensapp.activity.HistoryActivity;
import com.belmenex.childrensapp.activity.MyAlbumActivity;
import com.belmenex.childrensapp.activity.SetActivity;
import com.belmenex.childrensapp.activity.SubmissionActivity;
import com.belmenex.childrensapp.datas.ApkData;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.service.EPGHeartService;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.uistytle.UpdateDialog;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Side menu, heart-beat, app update and daily login points. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	/** A new account registered on the server, stored as the app stores a logged-in account. */
	private void newAccount() throws Exception {
		String aaa = "http://main-server.example:8660/aaa/customer/";
		String phone = String.format("136%08d", System.nanoTime() % 100000000L);
		get(aaa + "sendVerificationCode?mobile=" + phone);
		JSONObject reply = new JSONObject(get(aaa + "registerMKCAccount?mobile=" + phone + "&verificationCode="
				+ AppServer.start().verificationCode(phone)));
		get(reply.getJSONObject("resultObj").getString("setPasswordForMKCURL") + "&password=pw123456");
		PreferenceUtil.putString(app, "userId", StringCipher.encode(phone, StringCipher.appKey));
		PreferenceUtil.putString(app, "password", StringCipher.encode("pw123456", StringCipher.appKey));
		PreferenceUtil.putInt(app, "loginWay", 4);
	}

	private static void menuItem(MainActivity main, int position, Class<?> opens) throws Exception {
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.sliding_gridview);
		grid.performItemClick(null, position, 0);
		Intent next = Home.next(main, opens);
		if (opens == WelcomeActivity.class) {
			assertTrue(next.getBooleanExtra("isExitToLogin", false));
		}
	}

	@Test
	public void sideMenuOpensItsScreensBehindTheLoginGate() throws Exception {
		MainActivity main = Home.start();
		SlidingMenu menu = (SlidingMenu) ((android.view.ViewGroup) main.getWindow().getDecorView()).getChildAt(0);
		main.findViewById(R.id.sliding_menu_imageview).performClick();
		assertTrue(menu.isMenuShowing());
		menuItem(main, 0, WelcomeActivity.class);
		menuItem(main, 1, DownloadActivity.class);
		menuItem(main, 2, WelcomeActivity.class);
		menuItem(main, 3, HistoryActivity.class);
		menuItem(main, 4, WelcomeActivity.class);
		menuItem(main, 5, SetActivity.class);
		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertFalse(menu.isMenuShowing());

		newAccount();
		MainActivity user = Home.start();
		menuItem(user, 0, CollectionActivity.class);
		menuItem(user, 2, MyAlbumActivity.class);
		menuItem(user, 4, SubmissionActivity.class);
	}

	@Test
	public void heartBeatLogsInAgainWhenTheSessionIsGone() throws Exception {
		// logged in by the start-up screen; no main screen whose requests would log in again themselves
		Home.next(Home.welcome(Home.welcomeIntent()), MainActivity.class);
		ChildrenApplication state = ChildrenApplication.getInstance();
		assertEquals("60", state.epgHeartTime);
		String lost = "0123456789abcdef0123456789abcdef";
		state.userToken = lost;
		Robolectric.buildService(EPGHeartService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(lost, state.userToken);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(AppServer.await(() -> !lost.equals(state.userToken)));
		// the new session is a live one
		assertEquals(1, new JSONObject(get(state.epgHeartUrl.replace("/epg/heart", "/epg/heart?userToken=" + state.userToken))).getInt("status"));
	}

	@Test
	public void newerVersionShowsBadgeAndPluginIsDownloaded() throws Exception {
		// the app's path, relative: under / on a device, the working directory here
		File jar = new File("data/data/com.belmenex.childrensapp/jarLibFile/playjarlib.jar");
		jar.delete();
		MainActivity main = Home.start();
		assertTrue(AppServer.await(() -> main.findViewById(R.id.update_tips).getVisibility() == View.VISIBLE));
		assertTrue(AppServer.await(() -> jar.length() > 0));
		assertTrue(new IndexDB(app).getValue("playJarLibUrl").endsWith(".jar"));
	}

	@Test
	public void forcedUpdateDownloadsAndHandsApkToInstaller() throws Exception {
		PreferenceUtil.putBoolean(app, "mobileNetSwitch", true);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// as in one app process: external storage is where UpdateDialog found it when its class was loaded
		Field dir = UpdateDialog.class.getDeclaredField("downloadDir");
		dir.setAccessible(true);
		ShadowEnvironment.setExternalStorageDirectory(new File((String) dir.get(null)).getParentFile().toPath());
		ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataType("application/vnd.android.package-archive");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
		MainActivity main = Home.start();

		ApkData apk = new ApkData();
		apk.setName("childrensapp.apk");
		apk.setLength("22");
		apk.setVersionCode("99");
		apk.setVersionName("9.9");
		apk.setUpdateMode("1");
		apk.setDownloadUrl(new IndexDB(app).getValue("apkUpdateUrl").replace("upgrade/apklist.xml", "files/childrensapp-1.2.0.apk"));
		main.onApkFound(apk);
		assertTrue(AppServer.await(() -> ShadowDialog.getLatestDialog() != null));
		Dialog remind = ShadowDialog.getLatestDialog();
		remind.findViewById(R.id.positiveButton).performClick();

		Intent[] install = new Intent[1];
		assertTrue(AppServer.await(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		Uri uri = install[0].getData();
		assertEquals("com.belmenex.childrensapp.fileProvider", uri.getAuthority());
		assertTrue(uri.getPath().endsWith("childrenDownload/childrensapp.apk"));
	}

	@Test
	public void dailyPointsOnFirstStartOfTheDayOnly() throws Exception {
		newAccount();
		Home.start();
		assertTrue(AppServer.await(() -> integralShown() != null));
		assertEquals("5" + app.getString(R.string.integral), integralShown());

		int shown = shadowOf(app).getShownToasts().size();
		MainActivity again = Home.start();
		AppServer.await(() -> false);
		for (Toast toast : shadowOf(app).getShownToasts().subList(shown, shadowOf(app).getShownToasts().size())) {
			assertTrue(toast.getView() == null || toast.getView().findViewById(R.id.toast_textView) == null);
		}
	}

	private String integralShown() {
		for (Toast toast : shadowOf(app).getShownToasts()) {
			if (toast.getView() != null && toast.getView().findViewById(R.id.toast_textView) != null) {
				return ((TextView) toast.getView().findViewById(R.id.toast_textView)).getText().toString();
			}
		}
		return null;
	}
}
