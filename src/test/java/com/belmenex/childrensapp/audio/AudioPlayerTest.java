package com.belmenex.childrensapp.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belmenex.childrensapp.AppServer;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.MainActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.WelcomeActivity;
import com.belmenex.childrensapp.activity.AddAlbumActivity;
import com.belmenex.childrensapp.activity.AudioPlayActivity;
import com.belmenex.childrensapp.activity.ProgramListActivity;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.datas.ProgramList;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.CollectionDb;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.db.VideoInfoCache;
import com.belmenex.childrensapp.downloader.DownloadService;
import com.belmenex.childrensapp.fragment.StoryFragment;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.service.AudioPlayerService;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.util.AgeUtil;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.uistytle.TimingPopup;
import com.belmenex.childrensapp.util.PermissionUtils;
import com.belmenex.childrensapp.util.PreferenceUtil;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The audio player screen and its service against the replacement server: the list screens put the play list
 * into ChildrenApplication and open AudioPlayActivity, which binds AudioPlayerService; the service asks the
 * server for each item's play URL and plays it with MediaPlayer (Robolectric's shadow, 60 s per source).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
	private static final String INDEX = "http://auth.main.example:8660/epg/index?interWay=1&usertoken=%s&type=AndroidMobile";
	private Application ctx;
	private ChildrenApplication app;
	private CategoryDatas story;
	private CategoryDatas tab;
	private List<ProgramList> programs;
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private AudioPlayerService service;
	private AudioPlayActivity activity;

	@Before
	public void setUp() throws Exception {
		AppServer.start();
		ctx = RuntimeEnvironment.getApplication();
		app = ChildrenApplication.getInstance();
		app.userToken = "expired-token";
		PreferenceUtil.putString(ctx, "userId", StringCipher.encode("13800000001", StringCipher.appKey));
		PreferenceUtil.putString(ctx, "password", StringCipher.encode("abc12345", StringCipher.appKey));
		PreferenceUtil.putBoolean(ctx, "mobileNetSwitch", true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		story = ResponseParser.parseIndexReturn(fetch(3, INDEX)).getCategory().get(0);
		for (CategoryDatas c : ResponseParser.parseCategories(fetch(5, String.format(CommonUtils.appendUrlParam(
				story.getSubCategoryUrl(), "usertoken=%s&type=AndroidMobile"), "%s")))) {
			tab = "更多故事".equals(c.getName()) ? c : tab;
		}
		programs = ResponseParser.parseProgram(fetch(7, page(0, 20))).getList();
	}

	private String page(int start, int total) {
		return String.format(CommonUtils.appendUrlParam(tab.getProgramListUrl(),
				"usertoken=%s&start=%d&total=%d&type=AndroidMobile"), "%s", start, total);
	}

	private String fetch(int what, String url) throws Exception {
		List<RequestConfig> replies = new ArrayList<RequestConfig>();
		VolleyRequest request = new VolleyRequest(ctx);
		request.configure(new MessageHandler(msg -> replies.add((RequestConfig) msg.obj)), what, url, "test");
		request.execute();
		assertTrue(url, AppServer.await(() -> !replies.isEmpty()));
		return replies.get(0).action;
	}

	/** A play-list entry as the list screens build it from a program of the story tab's "more" list. */
	private VideoInfoData item(String name) {
		for (ProgramList p : programs) {
			if (p.getName().equals(name)) {
				VideoInfoData v = new VideoInfoData();
				v.setmParentId(story.getId());
				v.setmParentName(story.getName());
				v.setmVideoId(p.getId());
				v.setmVideoName(p.getName());
				v.setmType(p.getType());
				v.setmMediaType(p.getMediaType());
				v.setmImageUrl(p.getImageUrl());
				v.setmDetailUrl(p.getDetailUrl());
				v.setmTerminalStateUrl(p.getTerminalStateUrl());
				v.setmDuration(p.getDuration());
				v.setmCompilationId(-1);
				return v;
			}
		}
		throw new AssertionError(name);
	}

	/** The list screens' part: the play list in the application, the service that binding reaches. */
	private void queue(List<VideoInfoData> list, int position) {
		app.playList = new ArrayList<VideoInfoData>(list);
		app.playGroups = null;
		app.playPosition = position;
		app.groupPosition = 0;
		bind();
	}

	private void bind() {
		service = Robolectric.buildService(AudioPlayerService.class).create().get();
		shadowOf(ctx).setComponentNameAndServiceForBindService(new ComponentName(ctx, AudioPlayerService.class),
				service.onBind(null));
	}

	private AudioPlayActivity open(List<VideoInfoData> list, int position, Intent intent) {
		queue(list, position);
		intent.setClass(ctx, AudioPlayActivity.class).putExtra("enterToPley", false);
		activity = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
		return activity;
	}

	private MediaPlayer player() {
		assertEquals(1, players.size());
		return players.get(0);
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.title_textview)).getText().toString();
	}

	private String playing() {
		return player().isPlaying() ? shadowOf(player()).getSourceUri().toString() : null;
	}

	private void await(Callable<Boolean> condition) throws Exception {
		assertTrue(AppServer.await(condition));
	}

	/** Lets playback run for the given seconds of the main looper's clock, until the player reports it. */
	private void listen(int seconds) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		String reached = AgeUtil.formatTime(player().getCurrentPosition());
		await(() -> startText().equals(reached));
	}

	/** Runs the main looper's clock past the end of the 60 s item playing. */
	private void runToEnd() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
	}

	private String startText() {
		return ((TextView) activity.findViewById(R.id.tv_start_time)).getText().toString();
	}

	/** A tap on the player screen; taps within 300 ms of the last one are dropped by the screen. */
	private void tap(int id) throws Exception {
		Thread.sleep(310);
		activity.findViewById(id).performClick();
	}

	private void playsTrack(String name, String file) throws Exception {
		// the title changes as soon as an item is chosen, the source once its play URL has come
		await(() -> name.equals(title()) && String.valueOf(playing()).endsWith("/files/" + file));
	}

	private int playIcon() {
		return shadowOf(((ImageView) activity.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playsOneItemFromItsPlayUrlAndPausesFromTheScreen() throws Exception {
		open(Arrays.asList(item("小熊过河")), 0, new Intent());
		await(() -> player().isPlaying());
		assertTrue(playing(), playing().endsWith("/files/m1001.mp3"));
		assertEquals("小熊过河", title());
		await(() -> "01:00".equals(((TextView) activity.findViewById(R.id.tv_end_time)).getText().toString()));
		assertEquals(R.mipmap.button_play, playIcon());

		activity.findViewById(R.id.iv_play).performClick();
		await(() -> !player().isPlaying());
		assertEquals(R.mipmap.button_pause, playIcon());
	}
	@Test
	public void nextAfterTheLastItemOfTheListsFirstPagePlaysTheFirstOfTheNextPage() throws Exception {
		bind();
		HomeMenuDatas home = new HomeMenuDatas();
		home.setmId(story.getId());
		home.setmName(story.getName());
		ProgramListActivity list = Robolectric.buildActivity(ProgramListActivity.class, new Intent(ctx, ProgramListActivity.class)
				.putExtra("parentTypeKey", StoryFragment.TAG).putExtra("PragramListKey", tab).putExtra("homeIndex", home)).setup().get();
		GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.category_refresh_gridView)).getRefreshableView();
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 18);
		Thread.sleep(450);
		grid.performItemClick(null, 17, 17); // the last of the first page: the player's list ends with it
		activity = Robolectric.buildActivity(AudioPlayActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		playsTrack("睡前故事 13", "m1113.mp3");
		await(() -> app.getPlayList().size() == 6 + 10);

		tap(R.id.iv_play_next);
		playsTrack("睡前故事 14", "m1114.mp3");
		tap(R.id.iv_play_previous);
		playsTrack("睡前故事 13", "m1113.mp3");
		assertEquals(5, app.playPosition);
	}

	@Test
	public void playListPopupShowsGroupsAndEpisodesAndATapPlaysIt() throws Exception {
		open(Arrays.asList(item("晚安故事集"), item("小熊过河")), 1, new Intent());
		playsTrack("小熊过河", "m1001.mp3");
		tap(R.id.iv_play_list);
		PopupWindow popup = shadowOf(ctx).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView groups = ((PullToRefreshGridView) popup.getContentView()
				.findViewById(R.id.audio_group_list_refresh_gridview)).getRefreshableView();
		View row = groups.getAdapter().getView(1, null, groups);
		assertEquals("2-小熊过河", ((TextView) row.findViewById(R.id.name_textview)).getText().toString());
		assertEquals("03:20", ((TextView) row.findViewById(R.id.time_textview)).getText().toString());

		groups.performItemClick(null, 0, 0);
		GridView episodes = ((PullToRefreshGridView) popup.getContentView()
				.findViewById(R.id.audio_child_list_refresh_gridview)).getRefreshableView();
		await(() -> episodes.getAdapter().getCount() == 3);
		Thread.sleep(260);
		episodes.performItemClick(null, 1, 0);
		playsTrack("星星的梦", "m1004_2.mp3");
		assertEquals(0, app.playPosition);
		assertEquals(1, app.groupPosition);
	}

	@Test
	public void playModesDecideWhatFollowsTheEndOfAnItem() throws Exception {
		PreferenceUtil.putInt(ctx, "playModel", 2);
		open(Arrays.asList(item("小熊过河"), item("三只小猪")), 1, new Intent());
		playsTrack("三只小猪", "m1002.mp3");
		runToEnd();
		playsTrack("小熊过河", "m1001.mp3");

		tap(R.id.iv_play_model);
		assertEquals(3, PreferenceUtil.getInt(ctx, "playModel", 1));
		runToEnd();
		playsTrack("小熊过河", "m1001.mp3");
		assertEquals(0, app.playPosition);

		tap(R.id.iv_play_model);
		assertEquals(1, PreferenceUtil.getInt(ctx, "playModel", 2));
		runToEnd();
		playsTrack("三只小猪", "m1002.mp3");
		runToEnd();
		await(() -> !player().isPlaying());
		assertEquals("没有更多节目了", ShadowToast.getTextOfLatestToast());
		assertEquals(1, app.playPosition);
	}

	@Test
	public void seekBarMovesPlaybackToTheDraggedPosition() throws Exception {
		open(Arrays.asList(item("小熊过河")), 0, new Intent());
		playsTrack("小熊过河", "m1001.mp3");
		listen(5);
		SeekBar bar = (SeekBar) activity.findViewById(R.id.sb_play_progress);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		await(() -> !player().isPlaying());
		bar.setProgress(50);
		drag.onProgressChanged(bar, 50, true);
		assertEquals("00:30", startText());
		drag.onStopTrackingTouch(bar);
		await(() -> player().isPlaying() && player().getCurrentPosition() >= 30000);
	}

	@Test
	public void sleepTimerPausesPlaybackOnTheMainScreensMinuteTick() throws Exception {
		PreferenceUtil.putInt(ctx, "loginWay", 4);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(ctx).grantPermissions(PermissionUtils.requestPermissions);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		queue(Arrays.asList(item("小熊过河")), 0);
		main.findViewById(R.id.btn_play).performClick();
		activity = Robolectric.buildActivity(AudioPlayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		playsTrack("小熊过河", "m1001.mp3");
		listen(3);

		tap(R.id.iv_set_time);
		TimingPopup timer = (TimingPopup) shadowOf(ctx).getLatestPopupWindow();
		assertTrue(timer.isShowing());
		long chosen = System.currentTimeMillis();
		timer.onProgressChanged(2);
		assertEquals(30 * 60000L, PreferenceUtil.getLong(ctx, "settingAudioPlayTime", 0L));
		long stop = PreferenceUtil.getLong(ctx, "stopAudioPlayTime", 0L);
		assertTrue(stop >= chosen + 30 * 60000L && stop <= System.currentTimeMillis() + 30 * 60000L);

		RunningServiceInfo running = new RunningServiceInfo();
		running.service = new ComponentName(ctx, AudioPlayerService.class);
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
		ctx.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player().isPlaying());
		PreferenceUtil.putLong(ctx, "stopAudioPlayTime", System.currentTimeMillis() - 1000); // half an hour later
		ctx.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		await(() -> !player().isPlaying());
		assertEquals("定时结束，已停止播放", ShadowToast.getTextOfLatestToast());
		assertEquals(0L, PreferenceUtil.getLong(ctx, "stopAudioPlayTime", -1L));

		long again = System.currentTimeMillis();
		tap(R.id.iv_play);
		await(() -> player().isPlaying());
		assertTrue(PreferenceUtil.getLong(ctx, "stopAudioPlayTime", 0L) >= again + 30 * 60000L);
	}

	@Test
	public void collectDownloadAndAddToAlbumFromThePlayer() throws Exception {
		PreferenceUtil.putInt(ctx, "loginWay", 4);
		shadowOf(ctx).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		open(Arrays.asList(item("小熊过河")), 0, new Intent());
		playsTrack("小熊过河", "m1001.mp3");

		tap(R.id.iv_collection);
		assertTrue(new CollectionDb(ctx, "StoryCollection").isExistById(1001));
		tap(R.id.iv_download);
		VideoInfoData download = new DownloadDb(ctx, "AudioDownloads").queryByVideoId(1001);
		assertTrue(download.getmFilePath(), download.getmFilePath().endsWith("/ChildrensApp/小熊过河.mp3"));
		List<String> started = new ArrayList<String>();
		for (Intent i : shadowOf(ctx).getAllStartedServices()) {
			started.add(i.getComponent().getClassName());
		}
		assertTrue(started.toString(), started.contains(DownloadService.class.getName()));
		tap(R.id.iv_add);
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddAlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(1001, ((VideoInfoData) album.getSerializableExtra("audioInfoKey")).getmVideoId());
	}

	@Test
	public void playedItemIsSavedToHistoryWithItsPosition() throws Exception {
		open(Arrays.asList(item("小熊过河"), item("三只小猪")), 0, new Intent());
		playsTrack("小熊过河", "m1001.mp3");
		listen(20);
		tap(R.id.iv_play_next);
		playsTrack("三只小猪", "m1002.mp3");
		VideoInfoData saved = null;
		for (VideoInfoData v : new VideoInfoCache(ctx, "StoryHistory").getAllVideoInfos()) {
			saved = v.getmVideoId() == 1001 ? v : saved;
		}
		assertNotNull(saved);
		assertTrue(String.valueOf(saved.getmHistoryTime()), saved.getmHistoryTime() >= 20000);
		assertEquals(60000, saved.getmTotalTime());
	}

	@Test
	public void ringingAndAnsweredCallsPausePlayback() throws Exception {
		open(Arrays.asList(item("小熊过河")), 0, new Intent());
		playsTrack("小熊过河", "m1001.mp3");
		listen(3);
		// the ringtone takes the audio focus for a while; answering reaches the service through PhoneReceiver
		AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		await(() -> !player().isPlaying());

		tap(R.id.iv_play);
		await(() -> player().isPlaying());
		listen(3);
		ctx.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		await(() -> !player().isPlaying());
	}

	@Test
	public void downloadedItemPlaysFromItsFileWithoutTheServer() throws Exception {
		File file = File.createTempFile("song", ".mp3");
		VideoInfoData local = new VideoInfoData();
		local.setmVideoId(7001);
		local.setmVideoName("本地儿歌");
		local.setmType(2);
		local.setmMediaType(1);
		local.setmCompilationId(-1);
		local.setmFilePath(file.getPath());
		local.setmIsFinish(1);
		new DownloadDb(ctx, "AudioDownloads").insertDatas(local);
		open(Arrays.asList(local), 0, new Intent());
		await(() -> player().isPlaying() && "本地儿歌".equals(title()));
		assertEquals(file.getPath(), playing());
	}

	@Test
	public void itemWhosePlayUrlRequestFailsIsSkipped() throws Exception {
		VideoInfoData missing = item("小熊过河");
		missing.setmTerminalStateUrl(missing.getmTerminalStateUrl().replace("prog=1001", "prog=1"));
		missing.setmVideoName("不存在的节目");
		open(Arrays.asList(missing, item("三只小猪")), 0, new Intent());
		playsTrack("三只小猪", "m1002.mp3");
		assertEquals(1, app.playPosition);
	}

	@Test
	public void seriesEntriesPlayEpisodeByEpisodeAndLoopModeWrapsBothWays() throws Exception {
		PreferenceUtil.putInt(ctx, "playModel", 2);
		open(Arrays.asList(item("晚安故事集"), item("小熊过河")), 1, new Intent());
		playsTrack("小熊过河", "m1001.mp3");
		tap(R.id.iv_play_previous);
		playsTrack("月亮船", "m1004_1.mp3");
		tap(R.id.iv_play_previous);
		playsTrack("小熊过河", "m1001.mp3");
		tap(R.id.iv_play_next);
		playsTrack("月亮船", "m1004_1.mp3");
		tap(R.id.iv_play_next);
		playsTrack("星星的梦", "m1004_2.mp3");
		assertEquals(1, app.groupPosition);

		PreferenceUtil.putInt(ctx, "playModel", 1);
		tap(R.id.iv_play_previous);
		playsTrack("月亮船", "m1004_1.mp3");
		tap(R.id.iv_play_previous);
		await(() -> "没有更多节目了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, app.groupPosition);
	}
}
