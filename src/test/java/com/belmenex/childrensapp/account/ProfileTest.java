package com.belmenex.childrensapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.AchieveActivity;
import com.belmenex.childrensapp.activity.EditUserActivity;
import com.belmenex.childrensapp.activity.PhotoEditActivity;
import com.belmenex.childrensapp.datas.CustomerInfoData;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.uistytle.CardPopupWindow;
import com.belmenex.childrensapp.uistytle.ExchangedCardPopupWindow;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A logged-in user's profile, avatar, and achievements with the card exchange. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private Application app;
	private String phone;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		phone = Account.newPhone();
		Account.register(phone, "pass1234");
		Account.login(app, phone, "pass1234");
	}

	@Test
	public void editProfileIsStoredOnServer() throws Exception {
		CustomerInfoData info = Account.customerInfo(app);
		EditUserActivity activity = Robolectric.buildActivity(EditUserActivity.class,
				new Intent(app, EditUserActivity.class).putExtra("customerInfoData", info)).setup().get();
		activity.findViewById(R.id.user_msg_save).performClick();
		assertEquals(activity.getString(R.string.age_null_tips), ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.user_name_edit)).setText("小刚");
		activity.findViewById(R.id.user_girl).performClick();
		activity.findViewById(R.id.user_age_text).performClick();
		PopupWindow datePopup = shadowOf(app).getLatestPopupWindow();
		((DatePicker) datePopup.getContentView().findViewById(R.id.datepicker)).updateDate(2018, 4, 1);
		datePopup.getContentView().findViewById(R.id.date_submit).performClick();
		assertEquals("2018-05-01", ((EditText) activity.findViewById(R.id.user_age_text)).getText().toString());
		activity.findViewById(R.id.user_msg_save).performClick();
		assertTrue(Account.await(() -> activity.isFinishing()));

		assertEquals(4, shadowOf(activity).getResultCode());
		CustomerInfoData result = (CustomerInfoData) shadowOf(activity).getResultIntent().getSerializableExtra("updateCustomerInfo");
		assertEquals("小刚", result.getNickname());
		CustomerInfoData stored = Account.customerInfo(app);
		assertEquals("小刚", stored.getNickname());
		assertEquals(1, stored.getSex());
		assertEquals("2018-05-01", stored.getBirthday());

		// A change of sex alone is saved.
		EditUserActivity sexOnly = Robolectric.buildActivity(EditUserActivity.class,
				new Intent(app, EditUserActivity.class).putExtra("customerInfoData", stored)).setup().get();
		sexOnly.findViewById(R.id.user_boy).performClick();
		sexOnly.findViewById(R.id.user_msg_save).performClick();
		assertTrue(Account.await(() -> sexOnly.isFinishing()));
		assertEquals(0, Account.customerInfo(app).getSex());

		// A save the server refuses can be sent again, and a name with spaces and & arrives whole.
		EditUserActivity named = Robolectric.buildActivity(EditUserActivity.class,
				new Intent(app, EditUserActivity.class).putExtra("customerInfoData", Account.customerInfo(app))).setup().get();
		EditText name = (EditText) named.findViewById(R.id.user_name_edit);
		name.setText("Tom & Jerry & Spike");
		for (int i = 1; i <= 2; i++) {
			int shown = ShadowToast.shownToastCount();
			named.findViewById(R.id.user_msg_save).performClick();
			assertTrue(Account.await(() -> ShadowToast.shownToastCount() > shown));
			assertEquals(named.getString(R.string.setmsg_failed), ShadowToast.getTextOfLatestToast());
		}
		name.setText("Tom & Jerry");
		named.findViewById(R.id.user_msg_save).performClick();
		assertTrue(Account.await(() -> named.isFinishing()));
		assertEquals("Tom & Jerry", Account.customerInfo(app).getNickname());
	}

	@Test
	public void pickedPhotoIsSavedAsSquareAvatar() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picked = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PhotoEditActivity activity = Robolectric.buildActivity(PhotoEditActivity.class).setup().get();
		activity.findViewById(R.id.btn_picture).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		File avatar = new File(Environment.getExternalStorageDirectory(), "ChildrensApp/Picture/" + phone + ".jpg");
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(avatar.getPath(), size);
		assertEquals(200, size.outWidth);
		assertEquals(200, size.outHeight);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "updatePhote".equals(i.getAction())));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cardIsExchangedWhenPointsSuffice() throws Exception {
		String points = new IndexDB(app).getValue("addMemberPointsUrl");
		for (int bid = 1; bid <= 6; bid++) {
			Account.get(points + "&type=1&bid=" + bid);
		}
		AchieveActivity activity = Robolectric.buildActivity(AchieveActivity.class,
				new Intent(app, AchieveActivity.class).putExtra("namekey", "x")).setup().get();
		TextView achieve = (TextView) activity.findViewById(R.id.text_achieve);
		GridView grid = (GridView) ((PullToRefreshGridView) activity.findViewById(R.id.grid_card)).getRefreshableView();
		assertTrue(Account.await(() -> "60".equals(achieve.getText().toString()) && grid.getAdapter().getCount() == 3));

		grid.performItemClick(grid, 0, 0); // 50 points
		CardPopupWindow offer = (CardPopupWindow) shadowOf(app).getLatestPopupWindow();
		offer.changeButton.performClick();
		assertTrue(Account.await(() -> "10".equals(achieve.getText().toString())));
		assertEquals(View.VISIBLE, offer.remainText.getVisibility());
		assertTrue(offer.remainText.getText().toString().contains("10"));
		JSONObject server = new JSONObject(Account.request(app,
				new IndexDB(app).getValue("getUserAchievementUrl") + "&usertoken=%s"));
		assertEquals(10, server.getInt("integral"));

		grid.performItemClick(grid, 1, 1); // 100 points
		assertEquals(activity.getString(R.string.sorry), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(app).getLatestPopupWindow() == offer);
		grid.performItemClick(grid, 0, 0);
		ExchangedCardPopupWindow owned = (ExchangedCardPopupWindow) shadowOf(app).getLatestPopupWindow();
		assertTrue(owned.isShowing() && owned.rotateAnimator.isStarted());
	}
}
