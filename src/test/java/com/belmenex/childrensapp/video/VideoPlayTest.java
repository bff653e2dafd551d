package com.belmenex.childrensapp.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belmenex.childrensapp.AppServer;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.LocalVideoPlayActivity;
import com.belmenex.childrensapp.activity.VideoPlayActivity;
import com.belmenex.childrensapp.activity.WebActivity;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.CollectionDb;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.db.VideoInfoCache;
import com.belmenex.childrensapp.downloader.DownloadService;
import com.belmenex.childrensapp.orientation.OrientationSensor;
import com.belmenex.childrensapp.search.LoggedIn;
import com.belmenex.childrensapp.util.PreferenceUtil;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Online and downloaded video playback against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
	private static final String EPG = "http://auth.main.example:8660/epg/";
	private Context context;
	private String files;
	private final List<DataSource> sources = new ArrayList<DataSource>();
	private ActivityController<? extends Activity> screen = null;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		LoggedIn.index(context);
		files = "http://127.0.0.1:" + AppServer.start().port() + "/files/";
		PreferenceUtil.putInt(context, "loginWay", 4);
		PreferenceUtil.putBoolean(context, "mobileNetSwitch", true);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			sources.add(ds);
			return new ShadowMediaPlayer.MediaInfo(300000, 0);
		});
	}

	@After
	public void tearDown() {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
	}

	/** Idles the main looper, moving its clock on 100 ms a round (the screens post delayed messages). */
	private static void await(Callable<Boolean> condition) throws Exception {
		assertTrue(AppServer.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		}));
	}

	private VideoPlayActivity open(int id, String name, int type) {
		VideoInfoData info = new VideoInfoData();
		info.setmVideoId(id);
		info.setmVideoName(name);
		info.setmType(type);
		info.setmDetailUrl(EPG + "detail?prog=" + id);
		ActivityController<VideoPlayActivity> c = Robolectric.buildActivity(VideoPlayActivity.class,
				new Intent(context, VideoPlayActivity.class).putExtra("videoInfoKey", info));
		screen = c;
		return c.setup().get();
	}

	private VideoPlayActivity playing(int id, String name, int type, String file) throws Exception {
		VideoPlayActivity a = open(id, name, type);
		VideoView video = a.findViewById(R.id.videoview);
		await(() -> sources.contains(DataSource.toDataSource(file)) && video.isPlaying());
		return a;
	}

	private static <T extends View> T find(View root, Class<T> type, String text) {
		if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), type, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static void pick(PopupWindow popup, int position) {
		GridView grid = popup.getContentView().findViewById(R.id.series_gridview);
		grid.performItemClick(null, position, 0);
	}

	private static JSONObject get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
			return new JSONObject(r.readLine());
		}
	}

	@Test
	public void onlineSeriesPlaysWithTitleAndEpisodesPausesSeeksAndLogsThePlace() throws Exception {
		VideoPlayActivity a = playing(3001, "小猪一家", 1, files + "m3001_1.mp4");
		assertEquals("小猪一家", ((TextView) a.findViewById(R.id.video_title_textview)).getText().toString());
		assertEquals(3, ((GridView) a.findViewById(R.id.series_gridview)).getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.loading_progress_bar).getVisibility());
		VideoView video = a.findViewById(R.id.videoview);
		MediaController bar = find(a.findViewById(R.id.video_framelayout), MediaController.class, null);
		ImageButton play = find(bar, ImageButton.class, null);
		play.performClick();
		await(() -> !video.isPlaying());
		SeekBar seek = find(bar, SeekBar.class, null);
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 500, true);
		await(() -> video.getCurrentPosition() == 150000);
		play.performClick();
		await(video::isPlaying);
		play.performClick();
		await(() -> !video.isPlaying());
		long at = video.getCurrentPosition();
		assertTrue(at > 150000);

		a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
		assertTrue(new VideoInfoCache(context, "VideoSeriesHistory").hasVideo(300101));
		String terminal = EPG + "terminal?prog=3001&ep=1&usertoken=" + ChildrenApplication.getInstance().getUserToken();
		await(() -> get(terminal).getInt("lookatthetime") == at);
	}

	@Test
	public void singleProgramLeftIsKeptInHistoryWithItsTerminal() throws Exception {
		VideoPlayActivity a = playing(3003, "森林大冒险", 2, files + "m3003.mp4");
		a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		VideoInfoData saved = new VideoInfoCache(context, "CartoonHistory").getAllVideoInfos().get(0);
		assertEquals(3003, saved.getmVideoId());
		assertTrue(saved.getmTerminalStateUrl().contains("/terminal?prog=3003"));
	}

	@Test
	public void hlsPlaylistIsServedThroughTheLocalProxy() throws Exception {
		String proxy = "http://127.0.0.1:23456/";
		playing(3901, "彩虹桥", 2, proxy + "m3u8proxy/");
		HttpURLConnection c = (HttpURLConnection) new URL(proxy + "m3u8proxy/").openConnection();
		List<String> lines = new ArrayList<String>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream()))) {
			for (String line; (line = r.readLine()) != null;) {
				lines.add(line.trim());
			}
		}
		assertEquals("#EXTM3U", lines.get(0));
		assertTrue(lines.toString(), lines.contains(proxy + "0/") && lines.contains(proxy + "2/"));
		assertFalse(lines.toString(), lines.toString().contains(".ts"));

		HttpURLConnection seg = (HttpURLConnection) new URL(proxy + "2/").openConnection();
		seg.setInstanceFollowRedirects(false);
		assertEquals(307, seg.getResponseCode());
		assertEquals(files + "m3901_2.ts", seg.getHeaderField("Location"));

		screen.pause().stop().destroy();
		screen = null;
		try {
			new URL(proxy + "m3u8proxy/").openConnection().getInputStream();
			throw new AssertionError("proxy still up");
		} catch (ConnectException expected) {
		}
	}

	@Test
	public void episodePickersSwitchShowTheBriefAndQueueDownloads() throws Exception {
		VideoPlayActivity a = playing(3001, "小猪一家", 1, files + "m3001_1.mp4");
		MediaController bar = find(a.findViewById(R.id.video_framelayout), MediaController.class, null);
		find(bar, TextView.class, "选集").performClick();
		PopupWindow side = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(side.isShowing());
		pick(side, 1);
		await(() -> sources.contains(DataSource.toDataSource(files + "m3001_2.mp4")));

		a.findViewById(R.id.all_series).performClick();
		PopupWindow all = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(all != side && all.isShowing());
		pick(all, 2);
		await(() -> sources.contains(DataSource.toDataSource(files + "m3001_3.mp4")));

		a.findViewById(R.id.series_brief).performClick();
		PopupWindow brief = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("小猪一家的快乐生活。",
				((TextView) brief.getContentView().findViewById(R.id.brief_content)).getText().toString());

		a.onRequestPermissionsResult(8, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		PopupWindow download = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(download.isShowing());
		pick(download, 1);
		download.getContentView().findViewById(R.id.download_textview).performClick();
		DownloadDb downloads = new DownloadDb(context, "VideoDownloads");
		assertTrue(downloads.isExistById(300102));
		assertFalse(downloads.isExistById(300101));
		Intent queued = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), queued.getComponent().getClassName());
		assertEquals(300102, ((VideoInfoData) queued.getSerializableExtra("download_data")).getmVideoId());
	}

	@Test
	public void lastEpisodeFinishingWrapsToTheFirst() throws Exception {
		VideoPlayActivity a = playing(3001, "小猪一家", 1, files + "m3001_1.mp4");
		a.findViewById(R.id.all_series).performClick();
		pick(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), 2);
		VideoView video = a.findViewById(R.id.videoview);
		await(() -> sources.contains(DataSource.toDataSource(files + "m3001_3.mp4")) && video.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
		await(() -> Collections.frequency(sources, DataSource.toDataSource(files + "m3001_1.mp4")) == 2);
		assertTrue(new VideoInfoCache(context, "VideoSeriesHistory").hasVideo(300103));
	}

	@Test
	public void collectTogglesAndShareFetchesThePageAndPauses() throws Exception {
		VideoPlayActivity a = playing(3003, "森林大冒险", 2, files + "m3003.mp4");
		CollectionDb collection = new CollectionDb(context, "CartoonCollection");
		a.findViewById(R.id.collect_imageview).performClick();
		assertTrue(collection.isExistById(3003));
		assertEquals(context.getString(R.string.collection_success), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.collect_imageview).performClick();
		assertFalse(collection.isExistById(3003));

		VideoView video = a.findViewById(R.id.videoview);
		a.findViewById(R.id.share_imageview).performClick();
		await(() -> !video.isPlaying());
		assertEquals(context.getString(R.string.share_waiting), ShadowToast.getTextOfLatestToast());
	}

	private static void swipe(View v, float x, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, toY, 0));
	}

	@Test
	public void verticalSwipesSetBrightnessAndVolumeOnlyPastThirtyPixels() throws Exception {
		VideoPlayActivity a = open(3003, "森林大冒险", 2);
		View video = a.findViewById(R.id.videoview);
		int width = a.getResources().getDisplayMetrics().widthPixels;
		swipe(video, 10, 400, 370);
		assertEquals(View.GONE, a.findViewById(R.id.control_layout).getVisibility());
		assertTrue(a.getWindow().getAttributes().screenBrightness < 0);

		swipe(video, 10, 400, 300);
		assertEquals(View.VISIBLE, a.findViewById(R.id.control_layout).getVisibility());
		assertEquals(0.05f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(0.05f, PreferenceManager.getDefaultSharedPreferences(context).getFloat("screen_light_key", 0), 0.001f);

		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		int volume = 5;
		swipe(video, width - 10, 400, 300);
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		swipe(video, width - 10, 300, 400);
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void turningTheDeviceSideways() throws Exception {
		VideoPlayActivity a = playing(3003, "森林大冒险", 2, files + "m3003.mp4");
		OrientationSensor sensor = OrientationSensor.getInstance(context);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensor.orientationListener.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {-1, 9.8f, 0}).build());
		sensor.orientationListener.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 1, 0}).build());
		await(() -> a.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		assertEquals(View.GONE, a.findViewById(R.id.play_buttom_layout).getVisibility());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void ringingPhonePausesPlayback() throws Exception {
		VideoPlayActivity a = playing(3003, "森林大冒险", 2, files + "m3003.mp4");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		for (Context c : new Context[] {context, a}) {
			shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE))
					.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		}
		VideoView video = a.findViewById(R.id.videoview);
		await(() -> !video.isPlaying());
	}

	@Test
	public void noStreamOffersTheBrowserAndWebActivityOpensThePage() throws Exception {
		VideoPlayActivity a = open(3902, "海洋世界", 2);
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.play_error_image).getVisibility());
		assertEquals(context.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(files + "w3902.html", web.getStringExtra("webUrl"));
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		assertEquals(files + "w3902.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void missingProgramShowsTheErrorAndStartsNoPlayer() throws Exception {
		VideoPlayActivity a = open(3999, "没有的节目", 1);
		await(() -> a.findViewById(R.id.play_error_image).getVisibility() == View.VISIBLE);
		assertEquals(context.getString(R.string.program_not_exist), ShadowToast.getTextOfLatestToast());
		assertTrue(sources.isEmpty());
	}

	@Test
	public void downloadedVideoPlaysFullScreenWithItsController() throws Exception {
		File file = new File(context.getFilesDir(), "森林大冒险.mp4");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] {0, 0, 0, 8, 'm', 'd', 'a', 't'});
		}
		VideoInfoData info = new VideoInfoData();
		info.setmVideoName("森林大冒险");
		info.setmFilePath(file.getPath());
		ActivityController<LocalVideoPlayActivity> c = Robolectric.buildActivity(LocalVideoPlayActivity.class,
				new Intent(context, LocalVideoPlayActivity.class).putExtra("videoInfoData", info));
		screen = c;
		LocalVideoPlayActivity a = c.setup().get();
		VideoView video = a.findViewById(R.id.videoview);
		await(() -> sources.contains(DataSource.toDataSource(file.getPath())) && video.isPlaying());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		MediaController bar = find(a.findViewById(R.id.video_framelayout), MediaController.class, null);
		assertNotNull(bar);
		find(bar, ImageButton.class, null).performClick();
		assertFalse(video.isPlaying());
		a.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertFalse(video.isPlaying());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "video_playing".equals(i.getAction())));
	}
}
