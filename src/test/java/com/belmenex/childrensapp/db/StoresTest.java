package com.belmenex.childrensapp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.SpTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SQLite and preference stores both code generations share. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static VideoInfoData video(int id, String name) {
		VideoInfoData video = new VideoInfoData();
		video.setmVideoId(id);
		video.setmVideoName(name);
		return video;
	}

	@Test
	public void downloadRowIsInsertedUpdatedReplacedAndDeleted() {
		DownloadDb downloads = new DownloadDb(context, DownloadDb.AUDIO_TABLE_NAME);
		downloads.insertDatas(video(7, "小兔子"));
		assertTrue(downloads.isExistById(7));
		downloads.updateIsPauseById(0, 7);
		downloads.updateProgramSizeById(4096, 7);
		VideoInfoData row = downloads.queryByVideoId(7);
		assertEquals("小兔子", row.getmVideoName());
		assertFalse(row.ismIsPause());
		assertEquals(4096, downloads.getFileSizeById(7));
		downloads.insertDatas(video(7, "小兔子乖乖"));
		assertEquals(1, downloads.getTotalCount());
		assertEquals("小兔子乖乖", downloads.queryByVideoId(7).getmVideoName());
		assertEquals(0, downloads.getFileSizeById(7));
		downloads.deleteDataById(7);
		assertFalse(downloads.isExistById(7));
	}

	@Test
	public void collectionsAreKeptPerTable() {
		CollectionDb stories = new CollectionDb(context, CollectionDb.STORY_TABLE_NAME);
		CollectionDb songs = new CollectionDb(context, CollectionDb.SONG_TABLE_NAME);
		stories.insertDatas(video(3, "三只小猪"));
		assertTrue(stories.isExistById(3));
		assertFalse(songs.isExistById(3));
		assertEquals("三只小猪", stories.getAllData().get(0).getmVideoName());
		stories.deleteDataById(3);
		assertEquals(0, stories.getTotalCount());
	}

	@Test
	public void indexUrlsRoundTripAndOverwrite() {
		IndexDB index = new IndexDB(context);
		assertNull(index.getValue("searchUrl"));
		index.putValue("searchUrl", "http://a/search?x=1");
		index.putValue("searchUrl", "http://b/search?x='2'");
		assertEquals("http://b/search?x='2'", new IndexDB(context).getValue("searchUrl"));
	}

	@Test
	public void bothPreferenceHelpersShareOneStore() {
		PreferenceUtil.putString(context, "userId", "encoded");
		assertEquals("encoded", SpTools.getString(context, "userId", ""));
		SpTools.setLong(context, "finishApkTime", 42L);
		assertEquals(42L, PreferenceUtil.getLong(context, "finishApkTime", 0L));
	}
}
