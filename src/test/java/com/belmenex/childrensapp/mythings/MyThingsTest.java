package com.belmenex.childrensapp.mythings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.AudioPlayActivity;
import com.belmenex.childrensapp.activity.CollectionActivity;
import com.belmenex.childrensapp.activity.CompilationHistoryActivity;
import com.belmenex.childrensapp.activity.HistoryActivity;
import com.belmenex.childrensapp.activity.VideoPlayActivity;
import com.belmenex.childrensapp.adapter.HomePagerAdapter;
import com.belmenex.childrensapp.adapter.VideoGridAdapter;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.CollectionDb;
import com.belmenex.childrensapp.db.VideoInfoCache;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** My collection and recently played: the tabbed grids of the side menu's screens. */
@RunWith(RobolectricTestRunner.class)
public class MyThingsTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PreferenceUtil.putBoolean(app, "mobileNetSwitch", true);
		freshEventBus();
	}

	/**
	 * The default EventBus outlives a test in the same sandbox; screens other tests left registered
	 * (e.g. a MainActivity binding the audio service on "startAudioPlayerService") would hear our posts.
	 */
	static void freshEventBus() throws Exception {
		Field instance = EventBus.class.getDeclaredField("defaultInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	static VideoInfoData item(int id, String name, String tab, int mediaType, int type) {
		VideoInfoData info = new VideoInfoData();
		info.setmVideoId(id);
		info.setmVideoName(name);
		info.setmParentName(tab);
		info.setmMediaType(mediaType);
		info.setmType(type);
		return info;
	}

	private Intent menus(Class<? extends Activity> screen, int... names) {
		ArrayList<HomeMenuDatas> list = new ArrayList<HomeMenuDatas>();
		for (int name : names) {
			HomeMenuDatas menu = new HomeMenuDatas();
			menu.setmName(app.getString(name));
			list.add(menu);
		}
		return new Intent(app, screen).putExtra("menuInfoKey", list);
	}

	private static VideoGridAdapter page(Activity activity, int index) {
		ShadowLooper.idleMainLooper();
		return ((HomePagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter()).getAdapter(index);
	}

	private static GridView grid(Activity activity, int index) {
		return ((PullToRefreshGridView) activity.findViewById(R.id.pager).findViewWithTag(index)).getRefreshableView();
	}

	/** The grid ignores a click within 400 ms (wall clock) of the one before. */
	private static void pause() {
		try {
			Thread.sleep(450);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the edit mark of a cell, as in edit mode. */
	private static void deleteCell(Activity activity, int position) {
		pause();
		GridView grid = grid(activity, 0);
		View cell = page(activity, 0).getView(position, null, grid);
		cell.findViewById(R.id.edit_imageview).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static Intent tap(Activity activity, int position) {
		pause();
		GridView grid = grid(activity, 0);
		grid.performItemClick(page(activity, 0).getView(position, null, grid), position, 0);
		ShadowLooper.idleMainLooper();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void collectionShowsEachTabDeletesInEditModeAndPlaysOnClick() {
		String story = app.getString(R.string.story);
		CollectionDb stories = new CollectionDb(app, "StoryCollection");
		stories.insertDatas(item(1001, "小熊过河", story, 1, 2));
		stories.insertDatas(item(1002, "三只小猪", story, 1, 2));
		new CollectionDb(app, "SongCollection").insertDatas(item(2001, "小星星", app.getString(R.string.song), 1, 2));

		CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class,
				menus(CollectionActivity.class, R.string.story, R.string.song)).setup().get();
		assertEquals(2, page(activity, 0).getCount());
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		assertEquals("小星星", ((VideoInfoData) page(activity, 1).getItem(0)).getmVideoName());
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);

		activity.findViewById(R.id.edit_imageView).performClick();
		assertTrue(page(activity, 0).editable);
		deleteCell(activity, 0);
		assertEquals(1, stories.getAllData().size());
		assertEquals(1, page(activity, 0).getCount());
		activity.findViewById(R.id.edit_imageView).performClick();
		assertFalse(page(activity, 0).editable);

		Intent play = tap(activity, 0);
		assertEquals(AudioPlayActivity.class.getName(), play.getComponent().getClassName());
		assertFalse(play.getBooleanExtra("enterToPley", true));
	}

	@Test
	public void historyListsNewestFirstResumesOpensCompilationsAndEditDeletesForGood() {
		String story = app.getString(R.string.story);
		VideoInfoCache history = new VideoInfoCache(app, "StoryHistory");
		VideoInfoData bear = item(1001, "小熊过河", story, 1, 2);
		history.saveVideoInfo(bear);
		VideoInfoData forest = item(3003, "森林大冒险", story, 0, 2);
		forest.setmHistoryTime(65000);
		history.saveVideoInfo(forest);
		history.saveVideoInfo(item(1004, "晚安故事集", story, 1, 1));
		history.saveVideoInfo(bear); // played again: back on top

		HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class,
				menus(HistoryActivity.class, R.string.story)).setup().get();
		VideoGridAdapter grid = page(activity, 0);
		assertEquals(3, grid.getCount());
		assertEquals(1001, ((VideoInfoData) grid.getItem(0)).getmVideoId());
		assertEquals(1004, ((VideoInfoData) grid.getItem(1)).getmVideoId());
		assertEquals(3003, ((VideoInfoData) grid.getItem(2)).getmVideoId());

		Intent video = tap(activity, 2);
		assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(65000, ((VideoInfoData) video.getSerializableExtra("videoInfoKey")).getmHistoryTime());
		Intent compilation = tap(activity, 1);
		assertEquals(CompilationHistoryActivity.class.getName(), compilation.getComponent().getClassName());
		assertEquals(1004, ((VideoInfoData) compilation.getSerializableExtra("programTypeKey")).getmVideoId());

		activity.findViewById(R.id.edit_imageView).performClick();
		deleteCell(activity, 0);
		assertEquals(2, grid.getCount());
		assertFalse(history.hasVideo(1001));
		deleteCell(activity, 0);
		deleteCell(activity, 0);
		assertEquals(0, grid.getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_noresult).getVisibility());
	}
}
