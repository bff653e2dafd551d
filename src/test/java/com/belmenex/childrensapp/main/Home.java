package com.belmenex.childrensapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmenex.childrensapp.AppServer;
import com.belmenex.childrensapp.MainActivity;
import com.belmenex.childrensapp.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does: WelcomeActivity, then the MainActivity it opens. */
final class Home {
	static final String PHONE = "13800000001";
	static final String PASSWORD = "abc12345";

	static WelcomeActivity welcome(Intent intent) {
		AppServer.start();
		return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
	}

	static Intent welcomeIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
	}

	/** The next screen the activity starts (waiting for it), checked to be of the given class. */
	static Intent next(Activity activity, Class<?> expected) throws Exception {
		Intent[] next = new Intent[1];
		assertTrue(AppServer.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	static MainActivity main(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Cold start from the launcher to the main screen. */
	static MainActivity start() throws Exception {
		return main(next(welcome(welcomeIntent()), MainActivity.class));
	}

	/** Whether a visible view under root shows the text. */
	static boolean shows(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
