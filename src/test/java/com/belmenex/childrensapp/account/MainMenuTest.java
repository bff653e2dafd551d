package com.belmenex.childrensapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmenex.childrensapp.MainActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.WelcomeActivity;
import com.belmenex.childrensapp.activity.EditUserActivity;
import com.belmenex.childrensapp.activity.PhotoEditActivity;
import com.belmenex.childrensapp.util.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** What the side menu of MainActivity does with the account screens: avatar, profile, rest lock. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private Application app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(PermissionUtils.requestPermissions);
		String phone = Account.newPhone();
		Account.register(phone, "pass1234");
		Account.login(app, phone, "pass1234");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent[] next = new Intent[1];
		assertTrue(Account.await(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null));
		main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
	}

	@Test
	public void newAvatarIsShownAndUploaded() throws Exception {
		main.findViewById(R.id.user_logo_imageview).performClick();
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
		File picked = new File(app.getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PhotoEditActivity photo = Robolectric.buildActivity(PhotoEditActivity.class, edit).setup().get();
		photo.findViewById(R.id.btn_picture).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
		shadowOf(photo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		ImageView avatar = (ImageView) main.findViewById(R.id.user_logo_imageview);
		assertTrue(Account.await(() -> avatar.getDrawable() instanceof BitmapDrawable));
		assertTrue(Account.await(() -> Account.customerInfo(app).getAvatar() != null));
		avatar.layout(0, 0, 90, 90);
		assertNotNull(((BitmapDrawable) avatar.getDrawable()).getBitmap());
	}

	@Test
	public void editedProfileShowsInSideMenu() throws Exception {
		main.findViewById(R.id.edit_layout).performClick();
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(4, open.requestCode);
		EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class, open.intent).setup().get();
		((EditText) edit.findViewById(R.id.user_name_edit)).setText("小美");
		((EditText) edit.findViewById(R.id.user_age_text)).setText("2017-03-02");
		edit.findViewById(R.id.user_msg_save).performClick();
		assertTrue(Account.await(() -> edit.isFinishing()));
		shadowOf(main).receiveResult(open.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("小美", ((TextView) main.findViewById(R.id.user_info_name)).getText().toString());
	}
}
