package com.belmenex.childrensapp.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmenex.childrensapp.AppServer;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.BookPlayActivity;
import com.belmenex.childrensapp.activity.BookProgramListActivity;
import com.belmenex.childrensapp.activity.BookSearchSecondActivity;
import com.belmenex.childrensapp.activity.SearchActivity;
import com.belmenex.childrensapp.activity.SearchSecondActivity;
import com.belmenex.childrensapp.activity.VideoPlayActivity;
import com.belmenex.childrensapp.activity.VoiceSearchActivity;
import com.belmenex.childrensapp.datas.BookPageList;
import com.belmenex.childrensapp.datas.BookSearchPageList;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.ProgramList;
import com.belmenex.childrensapp.db.StringHistory;
import com.belmenex.childrensapp.lists.ListsTest;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The search screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		LoggedIn.index(context);
		// the user allowed mobile data (Robolectric's network is a mobile one)
		com.belmenex.childrensapp.util.PreferenceUtil.putBoolean(context, "mobileNetSwitch", true);
	}

	private static List<String> texts(ViewGroup group) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			out.add(((TextView) group.getChildAt(i)).getText().toString());
		}
		return out;
	}

	private SearchActivity search(boolean books) {
		return Robolectric.buildActivity(SearchActivity.class,
				new Intent(context, SearchActivity.class).putExtra("searchType", books)).setup().get();
	}

	@Test
	public void entryShowsServerHotWordsAndHistoryAndAHotWordStartsTheSearch() throws Exception {
		StringHistory history = new StringHistory(context, "SearchHistory");
		history.saveValue("恐龙");
		history.saveValue("小熊");
		SearchActivity activity = search(false);
		ViewGroup hot = activity.findViewById(R.id.flowLayout);
		assertTrue(AppServer.await(() -> hot.getChildCount() > 0));
		assertTrue(texts(hot).toString(), texts(hot).containsAll(Arrays.asList("小星星", "三只小猪", "两只老虎")));
		assertEquals(Arrays.asList("小熊", "恐龙"), texts(activity.findViewById(R.id.flowLayout_history)));

		hot.getChildAt(texts(hot).indexOf("两只老虎")).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchSecondActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("两只老虎", next.getStringExtra("searchContent"));
		assertEquals(Arrays.asList("两只老虎", "小熊", "恐龙"), history.getValues());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void typedKeywordLosesItsSpacesEmptyOneIsIgnoredAndHistoryClears() {
		StringHistory history = new StringHistory(context, "SearchHistory");
		history.saveValue("兔子");
		SearchActivity activity = search(false);
		TextView input = activity.findViewById(R.id.etSearch);
		activity.findViewById(R.id.btnSearch).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.delete_history_search).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(history.getValues().isEmpty());
		assertEquals(View.GONE, activity.findViewById(R.id.id_history).getVisibility());

		input.setText("小 猪");
		activity.findViewById(R.id.btnSearch).performClick();
		assertEquals("小猪", shadowOf(activity).getNextStartedActivity().getStringExtra("searchContent"));
	}

	@Test
	public void historyKeepsTheEightNewestWithoutRepeats() {
		StringHistory history = new StringHistory(context, "BookSearchHistory");
		for (int i = 1; i <= 10; i++) {
			history.saveValue("词" + i);
		}
		history.saveValue("词5");
		assertEquals(Arrays.asList("词5", "词10", "词9", "词8", "词7", "词6", "词4", "词3"), history.getValues());
	}

	private SearchSecondActivity results(String keyword) {
		return Robolectric.buildActivity(SearchSecondActivity.class,
				new Intent(context, SearchSecondActivity.class).putExtra("searchContent", keyword)).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	@Test
	public void programResultsShowTheServersMatchesAndAClickPlaysTheVideo() throws Exception {
		SearchSecondActivity activity = results("小猪");
		GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) activity
				.findViewById(R.id.search_refresh_gridView)).getRefreshableView();
		assertTrue(AppServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
		List<ProgramList> programs = field(activity, "programs");
		int video = -1;
		for (int i = 0; i < programs.size(); i++) {
			assertNotNull(programs.get(i).getName());
			if (programs.get(i).getName().equals("小猪一家")) {
				video = i;
			}
		}
		assertTrue(programs.get(0).getName().contains("小猪"));
		assertEquals(View.GONE, activity.findViewById(R.id.layout_noresult).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.search_remind).getVisibility());

		grid.performItemClick(null, video, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.hasExtra("videoInfoKey"));
	}

	@Test
	public void pullingUpLoadsTheSecondPageOfResultsThenSaysThereIsNoMore() throws Exception {
		SearchSecondActivity activity = results("睡前故事");
		PullToRefreshGridView view = activity.findViewById(R.id.search_refresh_gridView);
		GridView grid = view.getRefreshableView();
		assertTrue(AppServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 20));
		ListsTest.pull(view);
		assertEquals(23, grid.getAdapter().getCount());
		assertEquals("睡前故事 21", ((ProgramList) grid.getAdapter().getItem(20)).getName());
		assertTrue(ListsTest.pull(view).contains("没有更多了"));
	}

	@Test
	public void noMatchShowsTheEmptyResultView() throws Exception {
		SearchSecondActivity activity = results("zzqq没有");
		View none = activity.findViewById(R.id.layout_noresult);
		assertTrue(AppServer.await(() -> none.getVisibility() == View.VISIBLE));
	}

	@Test
	public void downloadButtonQueuesEachItemInItsOwnTable() throws Exception {
		com.belmenex.childrensapp.util.PreferenceUtil.putInt(context, "loginWay", 4);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		List<ProgramList> videos = field(results("森林大冒险"), "programs");
		SearchSecondActivity activity = results("三只小猪");
		List<ProgramList> programs = field(activity, "programs");
		assertTrue(AppServer.await(() -> !programs.isEmpty() && !videos.isEmpty()));
		ProgramList song = programs.get(0);
		assertEquals(2, song.getType());
		activity.onDownloadClick(videos.get(0));
		activity.onDownloadClick(song);
		assertTrue(new com.belmenex.childrensapp.db.DownloadDb(context, "VideoDownloads").isExistById(videos.get(0).getId()));
		assertTrue(new com.belmenex.childrensapp.db.DownloadDb(context, "AudioDownloads").isExistById(song.getId()));
		assertNotNull(shadowOf(activity).getNextStartedService());
	}

	private Intent clickFirstBookResult(String keyword, String expectedName) throws Exception {
		BookSearchSecondActivity activity = Robolectric.buildActivity(BookSearchSecondActivity.class,
				new Intent(context, BookSearchSecondActivity.class).putExtra("bookSearchContent", keyword)).setup().get();
		List<BookSearchPageList> books = field(activity, "searchResults");
		assertTrue(AppServer.await(() -> !books.isEmpty()));
		assertEquals(expectedName, books.get(0).getName());
		((com.handmark.pulltorefresh.library.PullToRefreshGridView) activity.findViewById(R.id.search_refresh_gridView))
				.getRefreshableView().performItemClick(null, 0, 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void bookKeywordWithASpaceFindsTheBookAndOpensTheReader() throws Exception {
		Intent read = clickFirstBookResult("Brown Bear", "Brown Bear");
		assertEquals(BookPlayActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("Brown Bear", ((BookPageList) read.getSerializableExtra("bookProgramData")).getName());
	}

	@Test
	public void bookResultOfACategoryOpensItsBookList() throws Exception {
		Intent list = clickFirstBookResult("习惯", "习惯养成");
		assertEquals(BookProgramListActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(((CategoryDatas) list.getSerializableExtra("bookCategoryData")).getProgramListUrl().contains("/book/list"));
	}

	private VoiceSearchActivity voice() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		return Robolectric.buildActivity(VoiceSearchActivity.class, new Intent(context, VoiceSearchActivity.class)
				.putExtra(VoiceSearchActivity.HOT_WORDS_KEY, new String[] {"小熊", "兔子", "恐龙", "小星星", "儿歌", "多余"}))
				.setup().get();
	}

	@Test
	public void voiceSearchShowsHotWordsAndReportsThatNoSpeechServiceHeardAnything() throws Exception {
		VoiceSearchActivity activity = voice();
		ListView words = activity.findViewById(R.id.voice_notice_list);
		assertEquals(5, words.getAdapter().getCount());
		activity.findViewById(R.id.speak_icon_image).performClick();
		TextView title = activity.findViewById(R.id.search_title_text);
		assertTrue(AppServer.await(() -> context.getString(R.string.no_speak).equals(title.getText().toString())));
		assertEquals(View.GONE, activity.findViewById(R.id.promptly_search).getVisibility());
	}

	@Test
	public void recognizedTextGoesToTheResultScreenAndHistory() throws Exception {
		VoiceSearchActivity activity = voice();
		RecognizerListener listener = field(activity, "mRecognizerListener");
		listener.onResult(new RecognizerResult("{\"sn\":1,\"ws\":[{\"cw\":[{\"w\":\"小\"}]},{\"cw\":[{\"w\":\"星星\"}]}]}"), true);
		assertEquals("小星星", ((TextView) activity.findViewById(R.id.voice_search_content)).getText().toString());
		activity.findViewById(R.id.promptly_search).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchSecondActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("小星星", next.getStringExtra("searchContent"));
		assertEquals("小星星", new StringHistory(context, "SearchHistory").getValues().get(0));
		assertTrue(activity.isFinishing());
	}
}
