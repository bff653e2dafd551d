package com.belmenex.childrensapp.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ScrollView;

import com.belmenex.childrensapp.AppServer;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.ShoppingActivity;
import com.belmenex.childrensapp.activity.ShoppingSecondActivity;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.shopping.ShoppingMenuDatas;
import com.belmenex.childrensapp.datas.shopping.TbkFavoritesItem;
import com.belmenex.childrensapp.search.LoggedIn;
import com.belmenex.childrensapp.uistytle.PullToRefreshLayout;
import com.google.gson.Gson;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The shop screens against the replacement server; the trade SDK stand-in opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	private Context context;
	private ShoppingActivity shop;
	private Banner banner;
	private GridView sorts;
	private GridView goods;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		JSONArray tabs = LoggedIn.index(context).getJSONArray("category");
		CategoryDatas shopTab = null;
		for (int i = 0; i < tabs.length(); i++) {
			if ("商城".equals(tabs.getJSONObject(i).getString("name"))) {
				shopTab = new Gson().fromJson(tabs.getJSONObject(i).toString(), CategoryDatas.class);
			}
		}
		shop = Robolectric.buildActivity(ShoppingActivity.class, new Intent(context, ShoppingActivity.class)
				.putExtra(ShoppingActivity.SHOPPING_CATEGORY_DATA_INTENT, shopTab)).setup().get();
		banner = shop.findViewById(R.id.recommend_banner);
		sorts = shop.findViewById(R.id.shop_sort_scroll_gridView);
		goods = shop.findViewById(R.id.more_gridview);
		assertTrue(AppServer.await(() -> banner.getChildCount() > 0 && sorts.getAdapter() != null
				&& goods.getAdapter() != null && goods.getAdapter().getCount() > 0));
	}

	private static List<String> titles(GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			out.add(item instanceof TbkFavoritesItem ? ((TbkFavoritesItem) item).getTitle() : ((ShoppingMenuDatas) item).getName());
		}
		return out;
	}

	private static String tradeLog() {
		StringBuilder out = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AlibcTrade")) {
			out.append(item.msg).append('\n');
		}
		return out.toString();
	}

	private void pullUp() {
		PullToRefreshLayout layout = shop.findViewById(R.id.pulltorefreshlayout);
		ScrollView content = (ScrollView) layout.getChildAt(0);
		content.scrollTo(0, content.getChildAt(0).getHeight());
		assertTrue(!content.canScrollVertically(1));
		long now = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 600, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void shopShowsRecommendedBannerSortChipsAndGoodsPagedByPullingUp() throws Exception {
		assertEquals(2, banner.getChildCount());
		assertEquals("[玩具, 图书]", titles(sorts).toString());
		assertEquals(20, goods.getAdapter().getCount());
		assertEquals("[木质积木套装, 毛绒小熊, 睡前故事绘本10册, 英文启蒙卡片, 拼插小车1号]", titles(goods).subList(0, 5).toString());
		pullUp();
		assertTrue(AppServer.await(() -> goods.getAdapter().getCount() == 23));
		assertEquals("拼插小车19号", titles(goods).get(22));
	}

	@Test
	public void sortChipOpensThatSortsGoodsPaged() throws Exception {
		sorts.performItemClick(null, 0, 0);
		Intent next = shadowOf(shop).getNextStartedActivity();
		assertEquals(ShoppingSecondActivity.class.getName(), next.getComponent().getClassName());
		ShoppingSecondActivity second = Robolectric.buildActivity(ShoppingSecondActivity.class, next).setup().get();
		GridView list = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) second
				.findViewById(R.id.shop_second_refresh_gridView)).getRefreshableView();
		assertTrue(AppServer.await(() -> list.getAdapter().getCount() == 20));
		second.onRefresh(null);
		assertTrue(AppServer.await(() -> list.getAdapter().getCount() == 21));
		assertEquals("[木质积木套装, 毛绒小熊, 拼插小车1号]", titles(list).subList(0, 3).toString());
		assertTrue(titles(list).toString(), !titles(list).contains("英文启蒙卡片"));
	}

	@Test
	public void goodsClickHandsItemAndTaokeParamsToTheTradeStandIn() {
		goods.performItemClick(null, 1, 0);
		assertTrue(tradeLog(), tradeLog().contains("item 7002 pid=mm_100_200_303 adzoneid=303"));
	}

	@Test
	public void bannerClickOpensThePageOfTheClickedRecommendation() throws Exception {
		banner.getChildAt(1).performClick();
		assertTrue(AppServer.await(() -> tradeLog().contains("/shop/page?item=7003")));
		assertTrue(tradeLog(), !tradeLog().contains("item=7001"));
	}
}
