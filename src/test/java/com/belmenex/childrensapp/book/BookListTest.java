package com.belmenex.childrensapp.book;

import static com.belmenex.childrensapp.book.Books.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.BookPlayActivity;
import com.belmenex.childrensapp.activity.BookPlayDetailActivity;
import com.belmenex.childrensapp.activity.BookProgramListActivity;
import com.belmenex.childrensapp.activity.BookSecondActivity;
import com.belmenex.childrensapp.activity.MoreRoleActivity;
import com.belmenex.childrensapp.activity.MyWorksActivity;
import com.belmenex.childrensapp.activity.RoleActivity;
import com.belmenex.childrensapp.adapter.CategoryAdapter;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.BookDatas;
import com.belmenex.childrensapp.datas.BookPageList;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.datas.RecordPageList;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.db.UserRecordsDB;
import com.belmenex.childrensapp.lists.ListsTest;
import com.belmenex.childrensapp.request.ResponseParser;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Book categories, role books, a book's recorded readings and the user's works, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BookListTest {
	private Application context;
	private List<CategoryDatas> tab;
	private HomeMenuDatas home;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		tab = Books.tab(context);
		home = new HomeMenuDatas();
		home.setmName("绘本");
	}

	private static List<String> names(ListAdapter adapter) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			out.add(item instanceof BookPageList ? ((BookPageList) item).getName()
					: item instanceof CategoryDatas ? ((CategoryDatas) item).getName() : ((RecordPageList) item).getNickname());
		}
		return out;
	}

	private static GridView grid(Activity activity, int id) {
		return ((PullToRefreshGridView) activity.findViewById(id)).getRefreshableView();
	}

	@Test
	public void chineseBooksShowTheirSubCategoriesAndASubCategoryListsItsBooks() throws Exception {
		CategoryDatas chinese = Books.categories(context, Books.named(tab, "语言").getSubCategoryUrl()).get(0);
		BookSecondActivity second = Robolectric.buildActivity(BookSecondActivity.class, new Intent(context, BookSecondActivity.class)
				.putExtra("bookCategoryData", chinese).putExtra("homeIndex", home).putExtra("book_type", 1)).setup().get();
		GridView categories = second.findViewById(R.id.content_gridview);
		assertTrue(until(() -> categories.getAdapter().getCount() == 2));
		List<CategoryDatas> subs = ((CategoryAdapter) categories.getAdapter()).categories;
		assertEquals("情绪管理", subs.get(0).getName());
		second.onCategoryClick(subs.get(0));
		Intent next = shadowOf(second).getNextStartedActivity();
		assertEquals(BookProgramListActivity.class.getName(), next.getComponent().getClassName());
		BookProgramListActivity list = Robolectric.buildActivity(BookProgramListActivity.class, next).setup().get();
		GridView books = grid(list, R.id.category_refresh_gridView);
		assertTrue(until(() -> books.getAdapter().getCount() == 18));
		assertTrue(books.getHeight() > 0); // the title bar leaves room for the list
		assertEquals("小熊的一天", names(books.getAdapter()).get(0));
		// pulling up loads the second page (19 books); the next pull finds no more
		ListsTest.pull(list.findViewById(R.id.category_refresh_gridView));
		assertEquals(19, books.getAdapter().getCount());
		assertTrue(ListsTest.pull(list.findViewById(R.id.category_refresh_gridView)).contains("没有更多了"));
		assertEquals("情绪管理", ((TextView) list.findViewById(R.id.title_textView)).getText().toString());
		books.performItemClick(books, 0, 0);
		next = shadowOf(list).getNextStartedActivity();
		assertEquals(BookPlayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("小熊的一天", ((BookPageList) next.getSerializableExtra("bookProgramData")).getName());
	}

	@Test
	public void moreRolesPageThroughTheRolesAndARoleListsItsBooks() throws Exception {
		MoreRoleActivity more = Robolectric.buildActivity(MoreRoleActivity.class, new Intent(context, MoreRoleActivity.class)
				.putExtra(MoreRoleActivity.INTENT_CATEGORY_DATA, Books.named(tab, "角色"))
				.putExtra(MoreRoleActivity.INTENT_HOME_INDEX_KEY, home)).setup().get();
		GridView roles = grid(more, R.id.more_role_refresh_gridView);
		assertTrue(until(() -> roles.getAdapter() != null && roles.getAdapter().getCount() == 2));
		assertEquals("[小熊, 小兔]", names(roles.getAdapter()).toString());
		roles.performItemClick(roles, 1, 1);
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(RoleActivity.class.getName(), next.getComponent().getClassName());
		RoleActivity role = Robolectric.buildActivity(RoleActivity.class, next).setup().get();
		GridView books = grid(role, R.id.pull_refresh_role_content);
		assertTrue(until(() -> books.getAdapter().getCount() == 2));
		assertEquals("[兔子的新朋友, Little Rabbit]", names(books.getAdapter()).toString());
	}

	@Test
	public void aBookDetailListsItsPublishedReadings() throws Exception {
		String list = Books.named(Books.categories(context, Books.named(tab, "角色").getSubCategoryUrl()), "小熊").getProgramListUrl();
		BookPageList book = ResponseParser.parseBookProgramList(Books.get(context, list)).getPageList().get(0);
		BookPlayDetailActivity detail = Robolectric.buildActivity(BookPlayDetailActivity.class,
				new Intent(context, BookPlayDetailActivity.class).putExtra(BookPlayDetailActivity.BOOK_PROGRAM_DATA, book)).setup().get();
		GridView readings = grid(detail, R.id.audio_series_refresh_gridView);
		assertTrue(until(() -> readings.getAdapter().getCount() == 3));
		assertEquals("小熊的一天", ((TextView) detail.findViewById(R.id.text_book_name)).getText().toString());
		assertEquals("[熊妈妈, 小红, 小明]", names(readings.getAdapter()).toString());
	}

	private boolean liked(String url, int id) throws Exception {
		for (RecordPageList r : ResponseParser.parseRecordProgramList(Books.get(context, url)).getPageList()) {
			if (r.getId() == id) {
				return r.getClicked() == 1;
			}
		}
		return false;
	}

	@Test
	public void myWorksListsServerAndLocalWorksLikesAndDeletesALocalOne() throws Exception {
		String info = Books.get(context, new IndexDB(context).getValue("queryCustomerInfoUrl"));
		UserRecordsDB records = new UserRecordsDB(context, "UserRecord");
		BookDatas local = new BookDatas();
		local.setId(4002);
		local.setInfoId(4002);
		local.setName("兔子的新朋友");
		local.setNickName("小明");
		records.insertDatas(local);
		File folder = new File(Constans.BOOK_RECORD_SAVE_PATH + "4002");
		assertTrue(folder.mkdirs() || folder.isDirectory());
		MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class, new Intent(context, MyWorksActivity.class)
				.putExtra(MyWorksActivity.CUSTOMER_INFO_DATA_KEY, ResponseParser.parseCustomerInfo(info))).setup().get();
		GridView grid = grid(works, R.id.my_works_gridView);
		assertTrue(until(() -> grid.getAdapter().getCount() == 3));
		List<RecordPageList> shown = new ArrayList<RecordPageList>();
		for (int i = 0; i < 3; i++) {
			shown.add((RecordPageList) grid.getAdapter().getItem(i));
		}
		assertEquals(4002, shown.get(0).getInfoId());
		RecordPageList published = shown.get(1).getIsPublish() == 1 ? shown.get(1) : shown.get(2);
		int likes = published.getLikeCount();
		works.onBookLikeClick(null, published, 0);
		assertEquals(likes + 1, published.getLikeCount());
		String mine = ResponseParser.parseCustomerInfo(info).getUserRecordsListUrl();
		assertTrue(until(() -> liked(mine, published.getId())));
		Thread.sleep(300);
		works.onChannelItemEdit(null, shown.get(0), 0);
		assertEquals(2, grid.getAdapter().getCount());
		assertFalse(records.isExistById(4002));
		assertFalse(folder.exists());
	}
}
