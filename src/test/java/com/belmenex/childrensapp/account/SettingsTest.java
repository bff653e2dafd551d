package com.belmenex.childrensapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.WelcomeActivity;
import com.belmenex.childrensapp.activity.AboutActivity;
import com.belmenex.childrensapp.activity.AdviseActivity;
import com.belmenex.childrensapp.activity.SetActivity;
import com.belmenex.childrensapp.activity.StatementActivity;
import com.belmenex.childrensapp.datas.ApkData;
import com.belmenex.childrensapp.datas.ApkInfo;
import com.belmenex.childrensapp.db.CacheDatabase;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.service.ApkListLoader;
import com.belmenex.childrensapp.tools.TextHolder;
import com.belmenex.childrensapp.uistytle.UpdateDialog;
import com.belmenex.childrensapp.util.PermissionUtils;
import com.belmenex.childrensapp.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/** SetActivity (switches, time limits, clear cache, entries, logout) and AboutActivity's manual update. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Application app;
	private SetActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private void open(ApkInfo apk) {
		Intent intent = new Intent(app, SetActivity.class);
		if (apk != null) {
			intent.putExtra("appVersionInfo", apk);
		}
		activity = Robolectric.buildActivity(SetActivity.class, intent).setup().get();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private boolean stored(String key) {
		return PreferenceUtil.getBoolean(app, key, false) == PreferenceUtil.getBoolean(app, key, true);
	}

	@Test
	public void switchesAndTimeLimitsAreStored() {
		open(null);
		click(R.id.parent_control_on_off);
		assertFalse(PreferenceUtil.getBoolean(app, "parentControlSwitch", true));
		click(R.id.rest_time_on_off);
		assertFalse("rest switch needs the use timer", stored("restTimeSwitch"));
		click(R.id.network_imageview);
		assertTrue(PreferenceUtil.getBoolean(app, "mobileNetSwitch", false));

		long before = System.currentTimeMillis();
		click(R.id.use_time_on_off);
		assertTrue(PreferenceUtil.getBoolean(app, "useTimeSwitch", false));
		long finish = PreferenceUtil.getLong(app, "finishApkTime", 0);
		assertTrue(finish >= before + 15 * 60 * 1000L && finish <= System.currentTimeMillis() + 15 * 60 * 1000L);
		click(R.id.rest_time_on_off);
		assertTrue(PreferenceUtil.getBoolean(app, "restTimeSwitch", false));

		// 15 -> 90 minutes moves the running session's end 75 minutes later
		touchEnd(R.id.myCustomSeekBar);
		assertEquals(90 * 60 * 1000L, PreferenceUtil.getLong(app, "settingUesTime", 0));
		assertEquals(finish + 75 * 60 * 1000L, PreferenceUtil.getLong(app, "finishApkTime", 0));
		touchEnd(R.id.rest_customSeekBar);
		assertEquals(90 * 60 * 1000L, PreferenceUtil.getLong(app, "settingRestTime", 0));

		PreferenceUtil.putBoolean(app, "isRest", true);
		click(R.id.use_time_on_off);
		assertFalse(PreferenceUtil.getBoolean(app, "useTimeSwitch", true));
		assertFalse(PreferenceUtil.getBoolean(app, "isRest", true));
	}

	private void touchEnd(int id) {
		long now = SystemClock.uptimeMillis();
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10000f, 10f, 0));
	}

	@Test
	public void clearCacheEmptiesTheCacheTable() throws Exception {
		CacheDatabase cache = new CacheDatabase(app);
		cache.saveCache("http://x/list", "{}");
		open(null);
		click(R.id.id_clear);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertNull(new CacheDatabase(app).getCache("http://x/list"));
		assertTrue(Account.await(() -> app.getString(R.string.clear_toast).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("0 M", ((TextView) activity.findViewById(R.id.memeory)).getText().toString());
	}

	@Test
	public void entriesOpenAboutAdviseAndCopyright() {
		PreferenceUtil.putInt(app, "loginWay", 4);
		open(new ApkInfo());
		click(R.id.about_relative_layout);
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(R.id.id_advise);
		assertEquals(AdviseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(R.id.id_copyright);
		Intent statement = shadowOf(activity).getNextStartedActivity();
		assertEquals(StatementActivity.class.getName(), statement.getComponent().getClassName());
		assertEquals("copyrightStatement", statement.getStringExtra("statementType"));
	}

	public static final class AudioStop {
		final List<String> events = new ArrayList<String>();

		public void onEvent(TextHolder holder) {
			events.add(holder.text);
		}
	}

	@Test
	public void logoutGoesOfflineAndReturnsToWelcome() throws Exception {
		String phone = Account.newPhone();
		Account.register(phone, "pass1234");
		Account.login(app, phone, "pass1234");
		String infoUrl = new IndexDB(app).getValue("queryCustomerInfoUrl");
		AudioStop audio = new AudioStop();
		EventBus.getDefault().register(audio);
		open(null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.exit).getVisibility());
		click(R.id.exit);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		final Intent[] started = new Intent[1];
		assertTrue(Account.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
		EventBus.getDefault().unregister(audio);

		assertEquals(WelcomeActivity.class.getName(), started[0].getComponent().getClassName());
		assertTrue(started[0].getBooleanExtra("isExitApplication", false));
		assertFalse(PreferenceUtil.getBoolean(app, "autoLogin", true));
		assertTrue(audio.events.contains("stopAudioPlayerService"));
		assertTrue(Account.get(infoUrl).contains("\"202\""));
	}

	@Test
	public void newerVersionOnServerOpensUpdateDialog() throws Exception {
		String phone = Account.newPhone();
		Account.register(phone, "pass1234");
		Account.login(app, phone, "pass1234");
		final ApkData[] found = new ApkData[1];
		ApkListLoader loader = new ApkListLoader(app, new IndexDB(app).getValue("apkUpdateUrl"), null);
		loader.listener = new ApkListLoader.ApkListCallback() {
			public void onApkFound(ApkData apk) {
				found[0] = apk;
			}

			public void onJarFound(ApkData jar) {
			}
		};
		loader.run();
		assertNotNull(found[0]);
		// as MainActivity.onApkFound hands it on
		ApkInfo apk = new ApkInfo();
		apk.setVersionCode(Integer.parseInt(found[0].getVersionCode()));
		apk.setVersionName(found[0].getVersionName());
		apk.setDescription(found[0].getDescription());
		apk.setDownloadLink(found[0].getDownloadUrl());
		apk.setName(found[0].getName());
		apk.setLength(Long.valueOf(found[0].getLength()));
		apk.setUpdateMode(found[0].getUpdateMode());
		apk.setImageLogo(R.mipmap.logo);
		shadowOf(app).grantPermissions(PermissionUtils.requestPermissions);

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				new Intent(app, AboutActivity.class).putExtra("appVersionInfo", apk)).setup().get();
		assertEquals(about.getString(R.string.new_version), ((TextView) about.findViewById(R.id.new_version)).getText().toString());
		assertEquals(apk.getVersionName(), ((TextView) about.findViewById(R.id.version_name)).getText().toString());
		about.findViewById(R.id.new_version).performClick();
		shadowOf(about.getMainLooper()).idle();
		UpdateDialog dialog = (UpdateDialog) about.getFragmentManager().findFragmentByTag(UpdateDialog.TAG);
		assertNotNull(dialog);

		// A change to Wi-Fi while the dialog only offers the update starts no download.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		for (int i = 0; i < 2; i++) {
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(about.getMainLooper()).idle();
		}
		assertNotEquals(about.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.check_update_select_layout).getVisibility());
	}
}
