package com.belmenex.childrensapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.belmenex.childrensapp.AppServer;
import com.belmenex.childrensapp.MainActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.AudioPlayActivity;
import com.belmenex.childrensapp.activity.AuthCodeActivity;
import com.belmenex.childrensapp.activity.DialogActivity;
import com.belmenex.childrensapp.activity.DialogNetSetActivity;
import com.belmenex.childrensapp.activity.SetActivity;
import com.belmenex.childrensapp.service.AudioPlayerService;
import com.belmenex.childrensapp.uistytle.CodeView;
import com.belmenex.childrensapp.util.NetworkUtil;
import com.belmenex.childrensapp.util.PreferenceUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parental rest lock and the mobile-data consent. */
@RunWith(RobolectricTestRunner.class)
public class RestAndNetTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void useTimeRunsOutThenRestLocks() throws Exception {
		PreferenceUtil.putBoolean(app, "useTimeSwitch", true);
		PreferenceUtil.putBoolean(app, "restTimeSwitch", true);
		PreferenceUtil.putLong(app, "settingUesTime", 0L); // use time set in settings: used up at once
		PreferenceUtil.putLong(app, "settingRestTime", 20 * 60 * 1000L);
		MainActivity main = Home.start();
		app.sendBroadcast(new Intent("android.intent.action.TIME_TICK"));
		Intent rest = Home.next(main, DialogActivity.class);
		assertTrue(PreferenceUtil.getBoolean(app, "isRest", false));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "pauseVideoPlay".equals(i.getAction())));

		// "rest": the app ends, and until the rest time is over it opens the lock again
		DialogActivity dialog = open(DialogActivity.class, rest);
		long before = System.currentTimeMillis();
		dialog.findViewById(R.id.negativeButton).performClick();
		long restart = PreferenceUtil.getLong(app, "reStartApkTime", 0L);
		assertTrue(restart >= before + 20 * 60 * 1000L && restart <= System.currentTimeMillis() + 20 * 60 * 1000L);
		assertTrue(Home.next(dialog, MainActivity.class).getBooleanExtra("exit", false));
		Home.next(Home.start(), DialogActivity.class);

		// rest time over: no lock
		PreferenceUtil.putLong(app, "reStartApkTime", System.currentTimeMillis() - 1);
		MainActivity later = Home.start();
		assertFalse(PreferenceUtil.getBoolean(app, "isRest", true));
		assertTrue(shadowOf(later).getNextStartedActivity() == null);
	}

	@Test
	public void authCodeUnlocksOnlyWithTheTwoCharacters() throws Exception {
		PreferenceUtil.putBoolean(app, "isRest", true);
		DialogActivity dialog = open(DialogActivity.class, new Intent(app, DialogActivity.class));
		dialog.findViewById(R.id.positiveButton).performClick();
		AuthCodeActivity auth = open(AuthCodeActivity.class, Home.next(dialog, AuthCodeActivity.class));
		List<String> code = ((CodeView) auth.findViewById(R.id.cv_hz)).codes;
		EditText first = (EditText) auth.findViewById(R.id.pass1);
		EditText second = (EditText) auth.findViewById(R.id.pass2);

		first.setText(code.get(0));
		second.setText("一".equals(code.get(1)) ? "二" : "一");
		assertFalse(auth.isFinishing());
		assertTrue(PreferenceUtil.getBoolean(app, "isRest", false));

		first.setText(code.get(0));
		second.setText(code.get(1));
		assertTrue(auth.isFinishing());
		assertFalse(PreferenceUtil.getBoolean(app, "isRest", true));
		long finish = PreferenceUtil.getLong(app, "finishApkTime", 0L);
		assertTrue(Math.abs(finish - (System.currentTimeMillis() + 15 * 60 * 1000L)) < 5000);
	}

	@Test
	public void mobileDataAsksBeforePlayingAndKeepsTheChoice() throws Exception {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class),
				Robolectric.buildService(AudioPlayerService.class).create().get().onBind(new Intent()));
		MainActivity main = Home.start();
		AdapterView<?> programs = (AdapterView<?>) main.findViewById(R.id.gridview_more);
		assertTrue(AppServer.await(() -> programs.getCount() > 0));
		programs.performItemClick(null, 0, 0);
		DialogNetSetActivity ask = open(DialogNetSetActivity.class, Home.next(main, DialogNetSetActivity.class));

		ask.findViewById(R.id.negativeButton).performClick(); // allow once
		assertTrue(ask.isFinishing());
		assertTrue(PreferenceUtil.getBoolean(app, "mobileNetSwitchOnece", false));
		Thread.sleep(450);
		programs.performItemClick(null, 0, 0);
		Home.next(main, AudioPlayActivity.class);
	}

	@Test
	public void allowOnceContinuesTheAskingScreen() throws Exception {
		AppServer.start();
		View[] allowed = new View[1];
		assertFalse(NetworkUtil.isAllowAccess(app, v -> allowed[0] = v));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogNetSetActivity.class.getName(), intent.getComponent().getClassName());
		DialogNetSetActivity ask = open(DialogNetSetActivity.class, intent);
		ask.findViewById(R.id.negativeButton).performClick();
		assertTrue(allowed[0] != null);

		// "settings" instead: nothing continues, the settings open
		PreferenceUtil.putBoolean(app, "mobileNetSwitchOnece", false);
		allowed[0] = null;
		assertFalse(NetworkUtil.isAllowAccess(app, v -> allowed[0] = v));
		ask = open(DialogNetSetActivity.class, shadowOf(app).getNextStartedActivity());
		ask.findViewById(R.id.positiveButton).performClick();
		assertEquals(SetActivity.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());
		assertTrue(allowed[0] == null);
	}
}
