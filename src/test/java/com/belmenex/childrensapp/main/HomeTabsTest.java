package com.belmenex.childrensapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.belmenex.childrensapp.AppServer;
import com.belmenex.childrensapp.MainActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.AchieveActivity;
import com.belmenex.childrensapp.activity.AudioPlayActivity;
import com.belmenex.childrensapp.activity.BookPlayActivity;
import com.belmenex.childrensapp.activity.BookSecondActivity;
import com.belmenex.childrensapp.activity.CategoryListActivity;
import com.belmenex.childrensapp.activity.PayCompilationActivity;
import com.belmenex.childrensapp.activity.ProgramListActivity;
import com.belmenex.childrensapp.activity.RoleActivity;
import com.belmenex.childrensapp.activity.VideoPlayActivity;
import com.belmenex.childrensapp.service.AudioPlayerService;
import com.belmenex.childrensapp.util.PreferenceUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tabs: each shows the server's recommendations and categories, clicks open their screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// mobile data allowed in the settings (Robolectric's network is a mobile one)
		PreferenceUtil.putBoolean(app, "mobileNetSwitch", true);
		// audio programs bind the app's audio service
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class),
				Robolectric.buildService(AudioPlayerService.class).create().get().onBind(new Intent()));
		main = Home.start();
	}

	private View tab(int button, String shown) throws Exception {
		main.findViewById(button).performClick();
		View[] content = new View[1];
		assertTrue(AppServer.await(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				content[0] = f.isVisible() ? f.getView() : content[0];
			}
			return Home.shows(content[0], shown);
		}));
		return content[0];
	}

	/** Clicks the grid's item (past the fragments' 400 ms double-click guard) and returns the screen it opened. */
	private void click(View content, int grid, int position, Class<?> opens) throws Exception {
		Thread.sleep(450);
		AdapterView<?> view = (AdapterView<?>) content.findViewById(grid);
		assertTrue(AppServer.await(() -> view.getCount() > position));
		view.performItemClick(null, position, 0);
		Home.next(main, opens);
	}

	@Test
	public void storyTab() throws Exception {
		View content = tab(R.id.btn_Story, "童话故事");
		assertTrue(AppServer.await(() -> Home.shows(content, "三只小猪")));
		click(content, R.id.gridview_story_sort, 0, ProgramListActivity.class);
		click(content, R.id.gridview_story_sort, 3, CategoryListActivity.class); // 百科
		click(content, R.id.gridview_more, 0, AudioPlayActivity.class);
		click(content, R.id.gridview_more, 3, PayCompilationActivity.class);

		// pulling up at the bottom loads the rest of the stories; go top shows after 1500 px and scrolls back
		ScrollView scroll = (ScrollView) content.findViewById(R.id.scroll);
		AdapterView<?> more = (AdapterView<?>) content.findViewById(R.id.gridview_more);
		assertEquals(18, more.getCount());
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		View pull = content.findViewById(R.id.story_refresh_view);
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		assertTrue(AppServer.await(() -> more.getCount() == 28));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays the longer grid out
		View top = main.findViewById(R.id.goto_top);
		scroll.scrollTo(0, 1600);
		assertEquals(1600, scroll.getScrollY());
		assertEquals(View.VISIBLE, top.getVisibility());
		top.performClick();
		for (int frame = 0; frame < 100 && scroll.getScrollY() != 0; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			scroll.computeScroll(); // the scroller's step a drawn frame takes
		}
		assertEquals(0, scroll.getScrollY());
		assertEquals(View.GONE, top.getVisibility());
	}

	@Test
	public void songTab() throws Exception {
		View content = tab(R.id.btn_cartoon, "经典儿歌");
		click(content, R.id.gridview_song_sort, 1, ProgramListActivity.class);
		click(content, R.id.gridview_more, 0, AudioPlayActivity.class);
	}

	@Test
	public void cartoonTab() throws Exception {
		View content = tab(R.id.btn_song, "热播动画");
		click(content, R.id.item_gridview, 0, VideoPlayActivity.class);
	}

	@Test
	public void bookTab() throws Exception {
		View content = tab(R.id.btn_cyclopedia, "小熊的一天");
		click(content, R.id.book_scroll_gridView, 1, RoleActivity.class);
		click(content, R.id.gridview_more, 0, BookPlayActivity.class);
		// the language buttons: 2 English, 1 Chinese
		content.findViewById(R.id.book_english_imageView).performClick();
		assertEquals(2, Home.next(main, BookSecondActivity.class).getIntExtra("book_type", 0));
		content.findViewById(R.id.book_chinese_imageView).performClick();
		assertEquals(1, Home.next(main, BookSecondActivity.class).getIntExtra("book_type", 0));
	}

	@Test
	public void achievementsButton() throws Exception {
		main.findViewById(R.id.achieve_imageview).performClick();
		Home.next(main, AchieveActivity.class);
	}
}
