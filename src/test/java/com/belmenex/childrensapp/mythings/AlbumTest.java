package com.belmenex.childrensapp.mythings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.AddAlbumActivity;
import com.belmenex.childrensapp.activity.AudioDownloadActivity;
import com.belmenex.childrensapp.activity.AudioPlayActivity;
import com.belmenex.childrensapp.activity.DefaultAlbumActivity;
import com.belmenex.childrensapp.activity.MyAlbumActivity;
import com.belmenex.childrensapp.datas.AlbumInfoDatas;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.AlbumInfoCache;
import com.belmenex.childrensapp.db.CollectionDb;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.uistytle.EditCustomDialog;
import com.belmenex.childrensapp.util.PreferenceUtil;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** My albums: the album list, one album's tracks, and adding to an album from downloads or a player. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	private Application app;
	private AlbumInfoCache albums;

	@Before
	public void setUp() throws Exception {
		MyThingsTest.freshEventBus();
		app = RuntimeEnvironment.getApplication();
		PreferenceUtil.putInt(app, "loginWay", 4);
		PreferenceUtil.putBoolean(app, "mobileNetSwitch", true);
		albums = new AlbumInfoCache(app, "Album");
	}

	private static void name(String text) {
		EditCustomDialog dialog = (EditCustomDialog) ShadowDialog.getLatestDialog();
		dialog.editView.setText(text);
		dialog.findViewById(R.id.positiveButton).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void clickRow(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		(id == 0 ? row : row.findViewById(id)).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void myAlbumsStartWithTheDefaultRefuseAnEmptyNameStopAtEightAndDelete() {
		MyAlbumActivity activity = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
		assertEquals(app.getString(R.string.default_album), albums.getAllAlbums().get(0).getAlbumName());
		View add = activity.findViewById(R.id.iv_album_add);

		add.performClick();
		name("");
		assertEquals(app.getString(R.string.put_content_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, albums.getAllAlbums().size());

		for (int i = 2; i <= 8; i++) {
			add.performClick();
			name("专辑" + i);
		}
		assertEquals(View.GONE, add.getVisibility());
		Set<String> tables = new HashSet<String>();
		for (AlbumInfoDatas album : albums.getAllAlbums()) {
			tables.add(album.getTableName());
		}
		assertEquals(8, tables.size());

		activity.findViewById(R.id.iv_album_delete).performClick();
		String deleted = albums.getAllAlbums().get(1).getTableName();
		clickRow((ListView) activity.findViewById(R.id.lv_my_album_list), 1, R.id.iv_album_delete_icon);
		assertEquals(7, albums.getAllAlbums().size());
		assertEquals(null, albums.getAlbumByTableName(deleted));
		assertEquals(View.VISIBLE, add.getVisibility());
	}

	@Test
	public void downloadedAudioAndPlayerItemsGoIntoAnAlbumOnceWhichListsRenamesAndPlaysThem() {
		AlbumInfoDatas album = new AlbumInfoDatas();
		album.setAlbumName("睡前");
		album.setTableName("AlbumTwo");
		albums.saveAlbum(album);
		DownloadDb downloads = new DownloadDb(app, "AudioDownloads");
		VideoInfoData done = MyThingsTest.item(1001, "小熊过河", "故事", 1, 2);
		done.setmIsFinish(1);
		downloads.insertDatas(done);
		downloads.insertDatas(MyThingsTest.item(1002, "三只小猪", "故事", 1, 2));

		// AudioDownloadActivity offers only finished downloads.
		AudioDownloadActivity local = Robolectric.buildActivity(AudioDownloadActivity.class,
				new Intent(app, AudioDownloadActivity.class).putExtra("initAlbumListData", album)).setup().get();
		assertEquals(1, ((ListView) local.findViewById(R.id.local_audio_list)).getAdapter().getCount());
		local.findViewById(R.id.select_all).performClick();
		local.findViewById(R.id.btn_save).performClick();
		assertTrue(local.isFinishing());
		CollectionDb tracks = new CollectionDb(app, "AlbumTwo");
		assertEquals(1, tracks.getAllData().size());
		assertEquals(1, albums.getAlbumByTableName("AlbumTwo").getAlbumNumber());

		// From a player: the chosen album gets the item once.
		VideoInfoData star = MyThingsTest.item(2001, "小星星", "儿歌", 1, 2);
		for (int i = 0; i < 2; i++) {
			AddAlbumActivity pick = Robolectric.buildActivity(AddAlbumActivity.class,
					new Intent(app, AddAlbumActivity.class).putExtra("audioInfoKey", star)).setup().get();
			clickRow((ListView) pick.findViewById(R.id.lv_my_album_list), 0, 0);
			assertTrue(pick.isFinishing());
		}
		assertEquals(app.getString(R.string.program_exits), ShadowToast.getTextOfLatestToast());
		assertEquals(2, tracks.getAllData().size());
		assertEquals(2, albums.getAlbumByTableName("AlbumTwo").getAlbumNumber());

		DefaultAlbumActivity shown = Robolectric.buildActivity(DefaultAlbumActivity.class,
				new Intent(app, DefaultAlbumActivity.class).putExtra("initAlbumListData", album)).setup().get();
		ListView list = (ListView) shown.findViewById(R.id.lv_program_list);
		assertEquals(2, list.getAdapter().getCount());
		shown.findViewById(R.id.iv_album_edit).performClick();
		name("晚安");
		assertEquals("晚安", albums.getAlbumByTableName("AlbumTwo").getAlbumName());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent play = shadowOf(shown).getNextStartedActivity();
		assertEquals(AudioPlayActivity.class.getName(), play.getComponent().getClassName());
	}
}
