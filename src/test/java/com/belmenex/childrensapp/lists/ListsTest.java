package com.belmenex.childrensapp.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmenex.childrensapp.AppServer;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.AddAlbumActivity;
import com.belmenex.childrensapp.activity.AudioPlayActivity;
import com.belmenex.childrensapp.activity.BoughtActivity;
import com.belmenex.childrensapp.activity.CategoryListActivity;
import com.belmenex.childrensapp.activity.CompilationHistoryActivity;
import com.belmenex.childrensapp.activity.PayCompilationActivity;
import com.belmenex.childrensapp.activity.ProgramListActivity;
import com.belmenex.childrensapp.adapter.CategoryPagerAdapter;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.datas.ProgramList;
import com.belmenex.childrensapp.datas.SeriesList;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.db.VideoInfoCache;
import com.belmenex.childrensapp.fragment.StoryFragment;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.service.AudioPlayerService;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StubServer;

/** Program lists, the category pager, the compilation page (free and paid), its history and the bought list. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	private static final String INDEX = "http://auth.main.example:8660/epg/index?interWay=1&usertoken=%s&type=AndroidMobile";
	private Application app;
	private JSONObject index;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PreferenceUtil.putBoolean(app, "mobileNetSwitch", true);
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioPlayerService.class));
	}

	/** Logs a user in as the start-up screen does: the index's URLs go to IndexDB, loginWay 4 (account). */
	private void login(String user, String password) throws Exception {
		AppServer.start();
		PreferenceUtil.putString(app, "userId", StringCipher.encode(user, StringCipher.appKey));
		PreferenceUtil.putString(app, "password", StringCipher.encode(password, StringCipher.appKey));
		PreferenceUtil.putInt(app, "loginWay", 4);
		ChildrenApplication.getInstance().userToken = "0123456789abcdef0123456789abcdef";
		index = new JSONObject(get(INDEX));
		IndexDB db = new IndexDB(app);
		for (Iterator<String> keys = index.keys(); keys.hasNext();) {
			String key = keys.next();
			if (index.get(key) instanceof String) {
				db.putValue(key, index.getString(key));
			}
		}
	}

	private static int next = 0;

	/** Registers a new phone number on the server and logs it in: orders made by a test stay its own. */
	private String newAccount() throws Exception {
		String phone = String.format("136%08d", (System.nanoTime() / 1000 + next++) % 100000000L);
		String aaa = "http://main-server.example:8660/aaa/customer/";
		StubServer server = AppServer.start();
		plainGet(aaa + "sendVerificationCode?mobile=" + phone);
		JSONObject reply = new JSONObject(plainGet(aaa + "registerMKCAccount?mobile=" + phone + "&verificationCode="
				+ server.verificationCode(phone)));
		plainGet(reply.getJSONObject("resultObj").getString("setPasswordForMKCURL") + "&password=secret99");
		login(phone, "secret99");
		return phone;
	}

	/** Test code only: the replacement server never marks an order paid, so this test sets it in the server's state. */
	private static void markPaid(String orderNum) throws Exception {
		Field backend = StubServer.class.getDeclaredField("backend");
		backend.setAccessible(true);
		Object server = backend.get(AppServer.start());
		Field orders = server.getClass().getDeclaredField("orders");
		orders.setAccessible(true);
		Object order = ((Map<?, ?>) orders.get(server)).get(orderNum);
		Field state = order.getClass().getDeclaredField("state");
		state.setAccessible(true);
		state.setInt(order, 1);
	}

	private static String plainGet(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	private String get(String url) throws Exception {
		List<String> replies = new ArrayList<String>();
		VolleyRequest request = new VolleyRequest(app);
		request.configure(new MessageHandler(msg -> replies.add(((RequestConfig) msg.obj).action)), 1, url, "test");
		request.execute();
		assertTrue(AppServer.await(() -> !replies.isEmpty()));
		return replies.get(0);
	}

	private static String withToken(String url) {
		return url + (url.contains("?") ? "&" : "?") + "usertoken=%s";
	}

	/** The story tab's sub-category of that name, as the story tab hands it on. */
	private CategoryDatas category(String name) throws Exception {
		JSONObject tab = index.getJSONArray("category").getJSONObject(0);
		for (CategoryDatas c : ResponseParser.parseCategories(get(withToken(tab.getString("subCategoryUrl"))))) {
			if (name.equals(c.getName())) {
				return c;
			}
		}
		throw new AssertionError(name);
	}

	private HomeMenuDatas storyTab() throws Exception {
		JSONObject tab = index.getJSONArray("category").getJSONObject(0);
		HomeMenuDatas home = new HomeMenuDatas();
		home.setmId(tab.getInt("id"));
		home.setmName(tab.getString("name"));
		return home;
	}

	private ProgramListActivity programList(String name, int startNum) throws Exception {
		Intent intent = new Intent(app, ProgramListActivity.class).putExtra("programStartNum", startNum)
				.putExtra("parentTypeKey", StoryFragment.TAG).putExtra("PragramListKey", category(name))
				.putExtra("homeIndex", storyTab());
		return Robolectric.buildActivity(ProgramListActivity.class, intent).setup().get();
	}

	private static GridView grid(Activity activity, int id) {
		return (GridView) ((PullToRefreshGridView) activity.findViewById(id)).getRefreshableView();
	}

	private static int indexOf(AdapterView<?> grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			String n = item instanceof ProgramList ? ((ProgramList) item).getName()
					: item instanceof SeriesList ? ((SeriesList) item).getName() : ((VideoInfoData) item).getmVideoName();
			if (name.equals(n)) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	/** A tap half a second after the last one (the screens drop taps closer than 400 ms). */
	private static void click(AdapterView<?> grid, int position) throws InterruptedException {
		Thread.sleep(450);
		grid.performItemClick(null, position, position);
	}

	private static void layout(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	/** Drags the list up past its end and lets go; returns the footer's text while dragging. */
	public static String pull(PullToRefreshGridView view) throws Exception {
		layout(view, 1000, 20000);
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1000, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 100, 0));
		String label = texts(view.getLoadingLayoutProxy());
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 100, 0));
		// the clock runs on for screens that close the footer after a delay
		assertTrue(AppServer.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return view.getLoadingLayoutProxy().getVisibility() == View.GONE;
		}));
		return label;
	}

	/** Opens a compilation of "更多故事" the way the program list does. */
	private PayCompilationActivity compilation(String name) throws Exception {
		ProgramListActivity list = programList("更多故事", 0);
		GridView grid = grid(list, R.id.category_refresh_gridView);
		assertTrue(AppServer.await(() -> grid.getAdapter().getCount() > 0));
		click(grid, indexOf(grid, name));
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(PayCompilationActivity.class.getName(), intent.getComponent().getClassName());
		return open(intent);
	}

	private PayCompilationActivity open(Intent intent) throws Exception {
		PayCompilationActivity activity = Robolectric.buildActivity(PayCompilationActivity.class, intent).setup().get();
		TextView number = activity.findViewById(R.id.compilation_number);
		assertTrue(AppServer.await(() -> number.getText().length() > 0));
		return activity;
	}

	/** Switches to the episode tab and returns its grid. */
	private static GridView episodes(PayCompilationActivity activity) throws Exception {
		activity.findViewById(R.id.layout_content).performClick();
		AppServer.await(() -> activity.findViewById(R.id.series_refresh_gridView) != null);
		GridView grid = grid(activity, R.id.series_refresh_gridView);
		assertTrue(AppServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
		return grid;
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i))).append('|');
			}
		}
		return sb.toString();
	}

	private static String latestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
	}

	@Test
	public void programListShowsTheCategoryPlaysAndAddsSelectedItemsToAnAlbum() throws Exception {
		login("13800000001", "abc12345");
		ProgramListActivity activity = programList("更多故事", 0);
		GridView grid = grid(activity, R.id.category_refresh_gridView);
		assertTrue(AppServer.await(() -> grid.getAdapter().getCount() == 18));
		assertTrue(grid.getHeight() > 0); // the title bar leaves room for the list
		assertEquals("更多故事", ((TextView) activity.findViewById(R.id.title_textView)).getText().toString());
		// pulling up loads the second page (28 stories in all); the next pull finds no more
		assertFalse(pull(activity.findViewById(R.id.category_refresh_gridView)).contains("没有更多了"));
		assertEquals(28, grid.getAdapter().getCount());
		assertTrue(pull(activity.findViewById(R.id.category_refresh_gridView)).contains("没有更多了"));
		assertEquals(28, grid.getAdapter().getCount());

		// a single story plays in the audio player with the list around it as play list
		click(grid, indexOf(grid, "三只小猪"));
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(AudioPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(28, ChildrenApplication.getInstance().getPlayList().size());
		// the play button opens the player on that list
		activity.findViewById(R.id.play_imageView).performClick();
		assertEquals(AudioPlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.add_album).performClick();
		layout(grid, 1000, 4000);
		grid.getChildAt(indexOf(grid, "小熊过河")).findViewById(R.id.cb_selector).performClick();
		activity.findViewById(R.id.add_textview).performClick();
		Intent add = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddAlbumActivity.class.getName(), add.getComponent().getClassName());
		List<?> items = (List<?>) add.getSerializableExtra("audioInfoKey");
		assertEquals(1, items.size());
		assertEquals("小熊过河", ((VideoInfoData) items.get(0)).getmVideoName());
	}

	@Test
	public void programListStartsAtTheGivenOffsetAndStopsAtTheLastPage() throws Exception {
		login("13800000001", "abc12345");
		ProgramListActivity activity = programList("更多故事", 23);
		GridView grid = grid(activity, R.id.category_refresh_gridView);
		assertTrue(AppServer.await(() -> grid.getAdapter().getCount() == 5));
		assertEquals("睡前故事 19", ((ProgramList) grid.getAdapter().getItem(0)).getName());
		assertTrue(pull(activity.findViewById(R.id.category_refresh_gridView)).contains("没有更多了"));
		assertEquals(5, grid.getAdapter().getCount());
	}

	@Test
	public void categoryPagerShowsChipsAndOneGridPerSubCategory() throws Exception {
		login("13800000001", "abc12345");
		Intent intent = new Intent(app, CategoryListActivity.class).putExtra("parentTypeKey", StoryFragment.TAG)
				.putExtra("CategoryListKey", category("分类")).putExtra("homeIndex", storyTab());
		CategoryListActivity activity = Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();
		GridView chips = activity.findViewById(R.id.video_scroll_gridView);
		ViewPager pager = activity.findViewById(R.id.video_viewpager);
		assertTrue(AppServer.await(() -> chips.getAdapter() != null && chips.getAdapter().getCount() == 3));
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("睡前故事", ((TextView) activity.findViewById(R.id.tv_type_name)).getText().toString());
		List<PullToRefreshGridView> grids = ((CategoryPagerAdapter) pager.getAdapter()).gridViews;
		GridView firstGrid = (GridView) grids.get(0).getRefreshableView();
		assertTrue(AppServer.await(() -> firstGrid.getAdapter().getCount() == 18));
		click(firstGrid, indexOf(firstGrid, "晚安故事集"));
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayCompilationActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("睡前故事", open.getStringExtra("initTypeKey"));

		layout(chips, 1000, 200);
		click(chips, 1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("童话故事", ((TextView) activity.findViewById(R.id.tv_type_name)).getText().toString());
		GridView second = (GridView) grids.get(1).getRefreshableView();
		assertTrue(AppServer.await(() -> second.getAdapter().getCount() == 1));
		click(second, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(AudioPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("三只小猪", ChildrenApplication.getInstance().getPlayList().get(0).getmVideoName());
	}

	@Test
	public void freeCompilationShowsEpisodesAndDescriptionAndPlaysAnEpisode() throws Exception {
		login("13800000001", "abc12345");
		PayCompilationActivity activity = compilation("晚安故事集");
		assertEquals(View.GONE, activity.findViewById(R.id.pay_layout).getVisibility());
		GridView detail = grid(activity, R.id.image_list);
		assertEquals(1, detail.getAdapter().getCount());
		GridView grid = episodes(activity);
		assertEquals(3, grid.getAdapter().getCount());
		click(grid, 2);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(AudioPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(2, ChildrenApplication.getInstance().groupPosition);
		assertEquals("小猫睡觉", ChildrenApplication.getInstance().getPlayList().get(2).getmVideoName());
	}

	@Test
	public void paidCompilationPlaysTrialsOnlyAndBuyingLeavesItLocked() throws Exception {
		String user = newAccount();
		PayCompilationActivity activity = compilation("成语故事精选");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pay_layout).getVisibility());
		assertEquals("¥ 9.90", ((TextView) activity.findViewById(R.id.text_prices)).getText().toString());
		GridView grid = episodes(activity);
		click(grid, 1);
		assertEquals(app.getString(R.string.pay_listener), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		click(grid, 0);
		assertEquals(AudioPlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.sure_pay).performClick();
		PopupWindow window = shadowOf(app).getLatestPopupWindow();
		assertTrue(window.isShowing());
		assertTrue(texts(window.getContentView()).contains("确认支付9.90元"));
		window.getContentView().findViewById(R.id.confirm_pay_btn).performClick();
		assertTrue(AppServer.await(() -> latestDialog().contains(app.getString(R.string.pay_fail))));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pay_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.icon_payed).getVisibility());
		// the server holds the order, unpaid
		String order = new IndexDB(app).getValue("unifiedOrderUrl") + "?userid=" + user + "&productid=501&contentid=1005&usertoken=%s";
		JSONObject reply = new JSONObject(get(order));
		assertEquals("订单待支付", reply.getString("description"));
		JSONObject status = new JSONObject(get(new IndexDB(app).getValue("getOrderStatusUrl") + "?orderNum="
				+ reply.getString("recordId") + "&usertoken=%s"));
		assertEquals(0, status.getInt("state"));
	}

	@Test
	public void orderRefusedByTheServerIsShownAsFailedPayment() throws Exception {
		String user = newAccount();
		PayCompilationActivity activity = compilation("成语故事精选");
		get(index.getString("EPGOfflineUrl")); // the session ends on the server
		activity.findViewById(R.id.sure_pay).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_pay_btn).performClick();
		assertTrue(AppServer.await(() -> latestDialog().contains(app.getString(R.string.pay_fail))));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pay_layout).getVisibility());
		// the refused request made no order: ordering now is the user's first
		login(user, "secret99");
		JSONObject reply = new JSONObject(get(new IndexDB(app).getValue("unifiedOrderUrl") + "?userid=" + user
				+ "&productid=501&contentid=1005&usertoken=%s"));
		assertEquals("下单成功", reply.getString("description"));
	}

	@Test
	public void buyingNeedsAnAccount() throws Exception {
		login("13800000001", "abc12345");
		PayCompilationActivity activity = compilation("成语故事精选");
		PreferenceUtil.putInt(app, "loginWay", 1);
		activity.findViewById(R.id.sure_pay).performClick();
		assertTrue(latestDialog().contains(app.getString(R.string.login_pay)));
		assertEquals(null, shadowOf(app).getLatestPopupWindow());
	}

	@Test
	public void compilationHistoryListsPlayedEpisodesNewestFirstAndResumes() throws Exception {
		VideoInfoCache history = new VideoInfoCache(app, "AudioSeriesHistory");
		String[] names = {"月亮船", "小猫睡觉", "星星的梦"};
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			VideoInfoData episode = new VideoInfoData();
			episode.setmVideoId(100401 + i);
			episode.setmVideoName(name);
			episode.setmType(2);
			episode.setmMediaType(1);
			episode.setmCompilationId(1004);
			history.saveVideoInfo(episode);
		}
		VideoInfoData other = new VideoInfoData();
		other.setmVideoId(200401);
		other.setmVideoName("找朋友");
		other.setmCompilationId(2004);
		history.saveVideoInfo(other);
		VideoInfoData compilation = new VideoInfoData();
		compilation.setmVideoId(1004);
		compilation.setmVideoName("晚安故事集");
		compilation.setmType(1);
		compilation.setmMediaType(1);
		CompilationHistoryActivity activity = Robolectric.buildActivity(CompilationHistoryActivity.class,
				new Intent(app, CompilationHistoryActivity.class).putExtra("programTypeKey", compilation)).setup().get();
		GridView grid = activity.findViewById(R.id.gridview_history);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("星星的梦", ((VideoInfoData) grid.getAdapter().getItem(0)).getmVideoName());
		assertEquals("月亮船", ((VideoInfoData) grid.getAdapter().getItem(2)).getmVideoName());
		click(grid, 1);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(AudioPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("小猫睡觉", ((VideoInfoData) play.getSerializableExtra("historySeriesDetailInfoKey")).getmVideoName());
		assertEquals(1, ChildrenApplication.getInstance().playPosition);
	}

	@Test
	public void boughtListShowsTheUsersOrdersAndOpensTheBoughtCompilation() throws Exception {
		String user = newAccount();
		markPaid(new JSONObject(get(new IndexDB(app).getValue("unifiedOrderUrl") + "?userid=" + user
				+ "&productid=501&contentid=1005&usertoken=%s")).getString("recordId"));
		BoughtActivity activity = Robolectric.buildActivity(BoughtActivity.class).setup().get();
		GridView grid = grid(activity, R.id.bought_refresh_gridView);
		assertTrue(AppServer.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
		layout(grid, 1000, 2000);
		assertTrue(texts(grid.getChildAt(0)).contains("成语故事精选"));
		click(grid, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayCompilationActivity.class.getName(), intent.getComponent().getClassName());
		PayCompilationActivity compilation = open(intent);
		assertEquals(View.GONE, compilation.findViewById(R.id.pay_layout).getVisibility());
		assertEquals(View.VISIBLE, compilation.findViewById(R.id.icon_payed).getVisibility());
		GridView episodes = episodes(compilation);
		click(episodes, 2);
		assertEquals(AudioPlayActivity.class.getName(),
				shadowOf(compilation).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void boughtListWithoutOrdersSaysNoResult() throws Exception {
		login("13900000002", "hello2024");
		BoughtActivity activity = Robolectric.buildActivity(BoughtActivity.class).setup().get();
		View none = activity.findViewById(R.id.layout_noresult);
		assertTrue(AppServer.await(() -> none.getVisibility() == View.VISIBLE));
	}
}
