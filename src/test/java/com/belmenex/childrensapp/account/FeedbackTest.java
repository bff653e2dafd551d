package com.belmenex.childrensapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.AdviseActivity;
import com.belmenex.childrensapp.activity.AlbumActivity;
import com.belmenex.childrensapp.activity.GalleryActivity;
import com.belmenex.childrensapp.activity.ReportActivity;
import com.belmenex.childrensapp.activity.SubmissionActivity;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.util.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import util.SelectedImages;

/** Feedback with pictures (AlbumActivity, GalleryActivity), the drawing submission and a program report. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	private Application app;

	/** The device's picture library as MediaStore answers AlbumActivity: six small pictures. */
	public static final class Pictures extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			for (int i = 0; i < 6; i++) {
				File file = new File(getContext().getCacheDir(), "pic" + i + ".jpg");
				try (FileOutputStream out = new FileOutputStream(file)) {
					Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				cursor.addRow(new Object[] {file.getPath()});
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		String phone = Account.newPhone();
		Account.register(phone, "pass1234");
		Account.login(app, phone, "pass1234");
	}

	private boolean toastIs(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackUploadsPicturesThenSubmits() throws Exception {
		SelectedImages.images.clear();
		SelectedImages.index = 0;
		Robolectric.setupContentProvider(Pictures.class, "media");
		shadowOf(app).grantPermissions(PermissionUtils.requestPermissions);
		AdviseActivity advise = Robolectric.buildActivity(AdviseActivity.class,
				new Intent(app, AdviseActivity.class).putExtra("customerInfoData", Account.customerInfo(app))).setup().get();
		advise.findViewById(R.id.submit).performClick();
		assertTrue(toastIs(app.getString(R.string.content_null_tips)));

		GridView grid = (GridView) advise.findViewById(R.id.upload_icon_grid);
		grid.performItemClick(grid, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_picture).performClick();
		Intent pick = shadowOf(advise).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), pick.getComponent().getClassName());
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick).setup().get();
		GridView pictures = (GridView) album.findViewById(R.id.album_grid);
		assertEquals(6, pictures.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			pictures.performItemClick(pictures, i, i);
		}
		assertTrue(toastIs(app.getString(R.string.album_max_images, AlbumActivity.MAX_IMAGES)));
		album.findViewById(R.id.album_finish).performClick();
		assertEquals(5, SelectedImages.images.size());
		assertEquals("no add cell at the limit", 5, grid.getAdapter().getCount());

		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
				new Intent(app, GalleryActivity.class).putExtra("position", "1").putExtra("ID", 1)).setup().get();
		gallery.findViewById(R.id.gallery_delete).performClick();
		assertEquals(4, SelectedImages.images.size());
		assertEquals("2/4", ((TextView) gallery.findViewById(R.id.gallery_count)).getText().toString());

		((EditText) advise.findViewById(R.id.advise_edit_content)).setText("播放页面很好用");
		advise.findViewById(R.id.submit).performClick();
		assertTrue(Account.await(() -> toastIs("感谢您的反馈") && advise.isFinishing()));
	}

	@Test
	public void submissionShowsTheServersPicture() throws Exception {
		ChildrenApplication.getInstance().currentUrl = null;
		SubmissionActivity activity = Robolectric.buildActivity(SubmissionActivity.class).setup().get();
		assertTrue(Account.await(() -> ChildrenApplication.getInstance().currentUrl != null));
		String url = ChildrenApplication.getInstance().currentUrl;
		assertTrue(url.contains("/files/"));
		java.lang.reflect.Field shown = NetworkImageView.class.getDeclaredField("mUrl");
		shown.setAccessible(true);
		assertEquals(url, shown.get(activity.findViewById(R.id.submissiion_imageview)));
	}

	@Test
	public void reportSendsChosenTypeAndText() throws Exception {
		VideoInfoData program = new VideoInfoData();
		program.setmVideoId(7);
		ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, new Intent(app, ReportActivity.class)
				.putExtra(ReportActivity.PROGRAM_KEY, program).putExtra(ReportActivity.MEDIATYPE_KEY, 1)).setup().get();
		activity.findViewById(R.id.submit).performClick();
		assertTrue(toastIs(app.getString(R.string.tips_report4)));

		GridView types = (GridView) activity.findViewById(R.id.grid_problems_type);
		shadowOf(activity.getMainLooper()).idle();
		CheckBox other = (CheckBox) types.getChildAt(5).findViewById(R.id.report_type_cb);
		assertEquals(app.getString(R.string.type6_other), other.getText().toString());
		other.performClick();
		activity.findViewById(R.id.submit).performClick();
		assertTrue(toastIs(app.getString(R.string.tips_report1)));

		((EditText) activity.findViewById(R.id.detail_edit_content)).setText("画面不清楚");
		activity.findViewById(R.id.submit).performClick();
		assertTrue(Account.await(() -> toastIs(app.getString(R.string.report_success)) && activity.isFinishing()));
	}
}
