package com.belmenex.childrensapp.mythings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.belmenex.childrensapp.AppServer;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.AudioPlayActivity;
import com.belmenex.childrensapp.activity.DownloadActivity;
import com.belmenex.childrensapp.activity.LocalVideoPlayActivity;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.downloader.DownloadService;
import com.belmenex.childrensapp.fragment.DownloadListFragment;
import com.belmenex.childrensapp.fragment.DownloadVideoFragment;
import com.belmenex.childrensapp.util.DownloadUtils;
import com.belmenex.childrensapp.util.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/** My downloads: DownloadService with the Netroid stand-in, and the download screen, against the server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private Application app;
	private String base;
	private DownloadDb audioDb;
	private ServiceController<DownloadService> service;

	@Before
	public void setUp() throws Exception {
		MyThingsTest.freshEventBus();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		base = "http://127.0.0.1:" + AppServer.start().port();
		audioDb = new DownloadDb(app, "AudioDownloads");
		PreferenceUtil.putBoolean(app, "mobileNetSwitch", true);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	/** An audio item as the player queues it: no play URL yet, only its terminal-state node. */
	private VideoInfoData audio(int id, String name) {
		VideoInfoData info = new VideoInfoData();
		info.setmVideoId(id);
		info.setmVideoName(name);
		info.setmMediaType(1);
		info.setmType(2);
		info.setmTerminalStateUrl(base + "/epg/terminal?prog=" + id);
		info.setmFilePath(PathConstants.appPath + name + ".mp3");
		new File(info.getmFilePath()).delete();
		return info;
	}

	/** Hands the intents the app sent with startService to the service, as the system would. */
	private void deliverServiceIntents() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(DownloadService.class, intent).create();
			}
			service.get().onStartCommand(intent, 0, 1);
		}
	}

	private boolean finished(int id) {
		VideoInfoData row = audioDb.queryByVideoId(id);
		return row != null && row.getmIsFinish() == 1;
	}

	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static DownloadVideoFragment audioTab(DownloadActivity activity) {
		return (DownloadVideoFragment) activity.getSupportFragmentManager().findFragmentByTag(DownloadVideoFragment.TAG);
	}

	@Test
	public void queuedItemIsResolvedDownloadedShownFinishedAndPlaysLocally() throws Exception {
		VideoInfoData info = audio(1001, "小熊过河");
		audioDb.insertDatas(info);
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		DownloadUtils.startDownload(activity, info);
		deliverServiceIntents();

		assertTrue(AppServer.await(() -> finished(1001)));
		byte[] file = Files.readAllBytes(new File(info.getmFilePath()).toPath());
		assertArrayEquals(fetch(base + "/files/m1001.mp3"), file);
		assertEquals(file.length, audioDb.queryByVideoId(1001).getmProgramSize());

		DownloadVideoFragment tab = audioTab(activity);
		assertEquals(1, tab.downloadList.size());
		assertEquals(1, tab.downloadList.get(0).getmIsFinish());
		shadowOf(activity.getMainLooper()).idle();
		View row = tab.gridView.getChildAt(0);
		assertEquals(View.GONE, row.findViewById(R.id.roundProgressBar).getVisibility());

		tab.gridView.performItemClick(row, 0, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(AudioPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("小熊过河", ChildrenApplication.getInstance().getPlayList().get(0).getmVideoName());
	}

	@Test
	public void resumeGoesOnFromTheBytesAlreadyOnDisk() throws Exception {
		VideoInfoData info = audio(1002, "三只小猪");
		info.setmPlayUrl(base + "/files/m1002.mp3");
		byte[] whole = fetch(info.getmPlayUrl());
		byte[] head = new byte[3000];
		Arrays.fill(head, (byte) 'X');
		new File(info.getmFilePath()).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(info.getmFilePath());
		out.write(head);
		out.close();
		info.setmIsPause(true);
		audioDb.insertDatas(info);

		DownloadUtils.resumeDownload(app, info);
		deliverServiceIntents();

		assertTrue(AppServer.await(() -> finished(1002)));
		byte[] file = Files.readAllBytes(new File(info.getmFilePath()).toPath());
		assertEquals(whole.length, file.length);
		assertArrayEquals(head, Arrays.copyOfRange(file, 0, 3000));
		assertArrayEquals(Arrays.copyOfRange(whole, 3000, whole.length), Arrays.copyOfRange(file, 3000, file.length));
		assertFalse(audioDb.queryByVideoId(1002).ismIsPause());
	}

	@Test
	public void pauseHoldsAWaitingDownloadResumeFinishesItAndDeleteDropsRowAndFile() throws Exception {
		VideoInfoData first = audio(1003, "守株待兔");
		VideoInfoData second = audio(2001, "小星星");
		audioDb.insertDatas(first);
		audioDb.insertDatas(second);
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		DownloadVideoFragment tab = audioTab(activity);
		first.setmPlayUrl(base + "/files/m1003.mp3");
		second.setmPlayUrl(base + "/files/m2001.mp3");
		DownloadUtils.startDownload(activity, first);
		DownloadUtils.startDownload(activity, second);
		deliverServiceIntents();
		// One download runs at a time: the second waits and is paused from its row.
		tab.onPauseToggled(true, second);
		deliverServiceIntents();

		assertTrue(AppServer.await(() -> finished(1003)));
		shadowOf(activity.getMainLooper()).idle();
		assertFalse(new File(second.getmFilePath()).exists());
		assertTrue(audioDb.queryByVideoId(2001).ismIsPause());

		tab.onPauseToggled(false, second);
		deliverServiceIntents();
		assertTrue(AppServer.await(() -> finished(2001)));
		assertTrue(new File(second.getmFilePath()).length() > 0);

		tab.setEditMode(true);
		int position = tab.downloadList.get(0).getmVideoId() == 2001 ? 0 : 1;
		tab.onEditClicked(tab.downloadList.get(position), position);
		deliverServiceIntents();
		assertNull(audioDb.queryByVideoId(2001));
		assertFalse(new File(second.getmFilePath()).exists());
		assertEquals(1, tab.downloadList.size());
	}

	@Test
	public void aRowWhoseFileIsGoneDropsAtTheNextStartAndAFinishedVideoPlaysLocally() throws Exception {
		VideoInfoData gone = audio(2002, "两只老虎");
		gone.setmProgramSize(8064);
		gone.setmIsFinish(1);
		audioDb.insertDatas(gone);
		VideoInfoData queued = audio(2003, "Twinkle");
		audioDb.insertDatas(queued);
		VideoInfoData video = audio(3003, "森林大冒险");
		video.setmMediaType(0);
		video.setmFilePath(PathConstants.appPath + "森林大冒险.mp4");
		video.setmIsFinish(1);
		new File(video.getmFilePath()).getParentFile().mkdirs();
		Files.write(new File(video.getmFilePath()).toPath(), fetch(base + "/files/m3003.mp4"));
		new DownloadDb(app, "VideoDownloads").insertDatas(video);

		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		DownloadVideoFragment tab = audioTab(activity);
		assertNull(audioDb.queryByVideoId(2002));
		assertEquals(1, tab.downloadList.size());
		assertEquals(2003, tab.downloadList.get(0).getmVideoId());

		activity.findViewById(R.id.audio).performClick(); // the second tab lists the videos
		shadowOf(activity.getMainLooper()).idle();
		DownloadListFragment videos = (DownloadListFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(DownloadListFragment.TAG);
		videos.gridView.performItemClick(videos.gridView.getChildAt(0), 0, 0);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(LocalVideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(3003, ((VideoInfoData) play.getSerializableExtra("videoInfoData")).getmVideoId());
	}
}
