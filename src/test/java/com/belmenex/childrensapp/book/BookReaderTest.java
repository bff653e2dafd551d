package com.belmenex.childrensapp.book;

import static com.belmenex.childrensapp.book.Books.field;
import static com.belmenex.childrensapp.book.Books.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belmenex.childrensapp.AppServer;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.BookPlayActivity;
import com.belmenex.childrensapp.activity.MyWorksActivity;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.BookDatas;
import com.belmenex.childrensapp.datas.BookPageList;
import com.belmenex.childrensapp.datas.BookPlayDatas;
import com.belmenex.childrensapp.datas.RecordPageList;
import com.belmenex.childrensapp.db.CollectionDb;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.db.VideoInfoCache;
import com.belmenex.childrensapp.downloader.PictureDownloadThread;
import com.belmenex.childrensapp.page.flip.FlipViewController;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The picture-book reader against the replacement server: pages, page audio, flips, the end of a book. */
@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {
	private Application context;
	private ActivityController<BookPlayActivity> controller;
	private BookPlayActivity activity;
	private FlipViewController flip;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		PreferenceUtil.putInt(context, "loginWay", 4);
	}

	private String list;

	/** The first book of the role 小熊 (小熊的一天, three pages), as the role screen lists it. */
	private BookPageList book() throws Exception {
		if (list == null) {
			list = Books.named(Books.categories(context, Books.named(Books.tab(context), "角色").getSubCategoryUrl()), "小熊")
					.getProgramListUrl();
		}
		return ResponseParser.parseBookProgramList(Books.get(context, list)).getPageList().get(0);
	}

	/** Opens the book, waits for its pages, presses play and waits for page one's audio. */
	private MediaPlayer open(int audioMillis) throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(audioMillis, 0));
		controller = Robolectric.buildActivity(BookPlayActivity.class,
				new Intent(context, BookPlayActivity.class).putExtra("bookProgramData", book())).setup();
		activity = controller.get();
		flip = activity.findViewById(R.id.flipView);
		View play = activity.findViewById(R.id.play_image);
		assertTrue(until(() -> play.getVisibility() == View.VISIBLE));
		play.performClick();
		MediaPlayer player = field(activity, "mediaPlayer");
		assertTrue(until(() -> player.isPlaying()));
		return player;
	}

	private String pageText() {
		return ((TextView) activity.findViewById(R.id.page_index_txt)).getText().toString();
	}

	@Test
	public void readsTheBookPageByPageToTheEndAndEarnsPoints() throws Exception {
		int plays = book().getPlayCount();
		MediaPlayer player = open(1500);
		List<BookPlayDatas> pages = field(activity, "bookPlayList");
		assertEquals(3, pages.size());
		for (BookPlayDatas page : pages) {
			assertTrue(page.getPicAbsolutePath().startsWith(PathConstants.bookPicPath + "小熊的一天/"));
			assertTrue(new File(page.getPicAbsolutePath()).length() > 0);
		}
		assertEquals("1/3", pageText());
		assertTrue(new VideoInfoCache(context, "BookHistory").hasVideo(book().getId()));
		// Each page's audio ends, a second later the page turns by itself and the next page plays.
		assertTrue(until(() -> "2/3".equals(pageText()) && player.isPlaying()));
		assertEquals(1, flip.cards.frontCards.index);
		assertTrue(until(() -> "3/3".equals(pageText()) && player.isPlaying()));
		assertTrue(until(() -> flip.cards.frontCards.index == 3));
		assertNotNull(flip.findViewById(R.id.complete_replay));
		assertTrue(until(() -> Boolean.TRUE.equals(field(activity, "integralAwarded"))));
		// After the points the play log goes out, and the server counts the reading.
		assertTrue(until(() -> book().getPlayCount() > plays));
		// Replay goes back to page one.
		flip.findViewById(R.id.complete_replay).performClick();
		assertEquals(0, flip.cards.frontCards.index);
		assertTrue(until(() -> "1/3".equals(pageText()) && player.isPlaying()));
	}

	@Test
	public void aWorkClickedInMyWorksShowsItsFirstPageAndPlaysItsOwnRecording() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
		book();
		String info = Books.get(context, new IndexDB(context).getValue("queryCustomerInfoUrl"));
		MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class, new Intent(context, MyWorksActivity.class)
				.putExtra(MyWorksActivity.CUSTOMER_INFO_DATA_KEY, ResponseParser.parseCustomerInfo(info))).setup().get();
		GridView grid = ((PullToRefreshGridView) works.findViewById(R.id.my_works_gridView)).getRefreshableView();
		assertTrue(until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
		for (int i = 0; i < 2; i++) {
			RecordPageList work = (RecordPageList) grid.getAdapter().getItem(i);
			grid.performItemClick(grid, i, i);
			Intent opened = shadowOf(works).getNextStartedActivity();
			if (i == 1) {
				// A recording's page URL with an escaped name (小熊) loads as any other.
				BookDatas named = (BookDatas) opened.getSerializableExtra("bookDataIntent");
				named.setRecordPageUrl(named.getRecordPageUrl() + "&name=%E5%B0%8F%E7%86%8A");
				opened.putExtra("bookDataIntent", named);
			}
			activity = Robolectric.buildActivity(BookPlayActivity.class, opened).setup().get();
			View play = activity.findViewById(R.id.play_image);
			assertTrue(until(() -> play.getVisibility() == View.VISIBLE));
			play.performClick();
			MediaPlayer player = field(activity, "mediaPlayer");
			DataSource audio = DataSource.toDataSource(context,
					Uri.parse("http://127.0.0.1:" + AppServer.start().port() + "/files/r" + work.getId() + "_1.mp3"));
			assertTrue(until(() -> player.isPlaying() && audio.equals(shadowOf(player).getDataSource())));
			List<BookPlayDatas> pages = field(activity, "bookPlayList");
			assertEquals("1/" + pages.size(), pageText());
			assertEquals(0, ((FlipViewController) activity.findViewById(R.id.flipView)).cards.frontCards.index);
			assertTrue(new File(pages.get(0).getPicAbsolutePath()).length() > 0);
		}
	}

	@Test
	public void aDragTurnsPagesWhileManualModeOnlyStopsTheAutomaticFlip() throws Exception {
		MediaPlayer player = open(60000);
		int width = flip.getWidth();
		drag(width * 3 / 4, width / 8);
		assertTrue(until(() -> "2/3".equals(pageText())));
		drag(width / 8, width * 3 / 4);
		assertTrue(until(() -> "1/3".equals(pageText())));
		// Dragging back on page one stays on page one.
		drag(width / 8, width * 3 / 4);
		assertTrue(until(() -> flip.cards.state == 0));
		assertEquals(0, flip.cards.frontCards.index);
		activity.findViewById(R.id.play_auto_switch_image).performClick();
		drag(width * 3 / 4, width / 8);
		assertTrue(until(() -> "2/3".equals(pageText())));
		// In manual mode the end of a page's audio turns no page.
		activity.onCompletion(player);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("2/3", pageText());
	}

	private void drag(int from, int to) {
		long t = android.os.SystemClock.uptimeMillis();
		int y = flip.getHeight() / 2;
		flip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++) {
			flip.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		}
		flip.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to, y, 0));
	}

	private static BookPlayDatas page(String dir, String name, String link) {
		BookPlayDatas page = new BookPlayDatas();
		page.setPicName(name);
		page.setPicSavePath(dir);
		page.setPicAbsolutePath(dir + name + ".jpg");
		page.setPictureLinkAddress(link);
		return page;
	}

	@Test
	public void pagesAlreadyDownloadedAreKeptAndAFailedPageHasNoPicture() throws Exception {
		String files = "http://127.0.0.1:" + AppServer.start().port() + "/files/";
		String dir = PathConstants.bookPicPath + "test/";
		new File(dir).mkdirs();
		Files.write(Paths.get(dir + "1.jpg"), "old".getBytes());
		List<BookPlayDatas> pages = Arrays.asList(page(dir, "1", files + "k4001_1.png"), page(dir, "2", files + "k4001_2.png"),
				page(dir, "3", files + "missing.png"));
		List<Object> ready = new ArrayList<Object>();
		new PictureDownloadThread(context, pages, new MessageHandler(msg -> ready.add(msg.obj))).start();
		assertTrue(until(() -> !ready.isEmpty()));
		assertEquals(3, new File(dir + "1.jpg").length());
		assertTrue(new File(dir + "2.jpg").length() > 3);
		assertEquals(null, pages.get(2).getPicAbsolutePath());
		assertFalse(new File(dir + "3.jpg").exists());
	}

	@Test
	public void theRestLockAndARingingPhonePauseTheReader() throws Exception {
		MediaPlayer player = open(60000);
		activity.findViewById(R.id.play_volume_image).performClick();
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		activity.findViewById(R.id.play_volume_image).performClick();
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertTrue(until(() -> (Integer) field(activity, "playPosition") > 0));
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		assertTrue(until(() -> !player.isPlaying()));
		activity.findViewById(R.id.play_pause_image).performClick();
		assertTrue(until(() -> player.isPlaying()));
		context.sendBroadcast(new Intent("pauseBookPlay"));
		assertTrue(until(() -> !player.isPlaying() && activity.findViewById(R.id.play_layout).getVisibility() == View.GONE));
	}

	@Test
	public void collectsAndSharesTheBook() throws Exception {
		open(60000);
		BookPageList book = book();
		CollectionDb collection = new CollectionDb(context, "BookCollection");
		activity.findViewById(R.id.book_collection).performClick();
		assertTrue(collection.isExistById(book.getId()));
		activity.findViewById(R.id.book_collection).performClick();
		assertFalse(collection.isExistById(book.getId()));
		activity.findViewById(R.id.book_share).performClick();
		assertTrue(until(() -> !(Boolean) field(activity, "shareBusy")));
		assertFalse(context.getString(R.string.share_failed).equals(ShadowToast.getTextOfLatestToast()));
	}
}
