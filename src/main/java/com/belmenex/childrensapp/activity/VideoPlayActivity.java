/*
 * Plays one programme or series episode in a Vitamio VideoView and manages everything around
 * playback: the detail request, the local M3U8 proxy, history, collection, download, sharing,
 * play-log reporting and screen, call and network interruptions. The flow starts in onCreate with
 * requestDetail. Handler message 10 parses the detail, fills the page, restarts the proxy and
 * calls playCurrentSource. fetchPlayUrls resolves a stream on a worker thread and posts message
 * 11, which hands the URL to the VideoView. The player callbacks then drive buffering UI, resume
 * position, next-episode and error handling. Pause, play and toggle requests from receivers and
 * controller clicks are funnelled through messageHandler codes 38, 666 and 667.
 */
package com.belmenex.childrensapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ShareDatas;

import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.SeriesGridViewAdapter;
import com.belmenex.childrensapp.common.NetworkType;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.DetailInfoDatas;
import com.belmenex.childrensapp.datas.Mediacontents;
import com.belmenex.childrensapp.datas.SeriesDownloadData;
import com.belmenex.childrensapp.datas.SeriesList;
import com.belmenex.childrensapp.datas.TerminalInfoDatas;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.CollectionDb;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.db.VideoInfoCache;
import com.belmenex.childrensapp.m3u8agency.M3u8ProxyServer;
import com.belmenex.childrensapp.orientation.OrientationSensor;
import com.belmenex.childrensapp.receiver.PhoneReceiver;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.tools.TextHolder;
import com.belmenex.childrensapp.uistytle.CustomDialog;
import com.belmenex.childrensapp.uistytle.ScrollGridView;
import com.belmenex.childrensapp.uistytle.SeriesAllWindow;
import com.belmenex.childrensapp.uistytle.SeriesBriefWindow;
import com.belmenex.childrensapp.uistytle.SeriesDownloadWindow;
import com.belmenex.childrensapp.uistytle.SeriesWindow;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.DownloadUtils;
import com.belmenex.childrensapp.util.InstallationId;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.PermissionUtil;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.belmenex.childrensapp.util.ShareUtil;
import com.belmenex.childrensapp.util.TokenUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 视频播放页面
 */
public class VideoPlayActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		OrientationSensor.OrientationCallback, NetworkType.NetworkChangeListener, PathConstants,
		PhoneReceiver.CallStateListener, SeriesAllWindow.SeriesSelectListener,
		SeriesDownloadWindow.SeriesDownloadListener, SeriesWindow.SeriesIndexListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaController.OnControllerClick {

	/**
	 * Tag for every Volley request of this page, so volleyRequest.cancel(pageName) drops only this
	 * page's pending requests.
	 */
	private static final String pageName = VideoPlayActivity.class
			.getSimpleName();

	// 视频控件
	private VideoView videoView = null;
	// 播放器
	private MediaPlayer mediaPlayer = null;
	// 显示加载中状态的view
	private ProgressBar loadingProgressBar = null;
	/**
	 * Shows the download speed from MEDIA_INFO_DOWNLOAD_RATE_CHANGED while buffering; cleared and
	 * hidden again on BUFFERING_END.
	 */
	private TextView downloadRateView = null;
	/**
	 * Shows the buffering percentage from onBufferingUpdate.
	 */
	private TextView loadRateView = null;
	/**
	 * Container of the player. OnControllerClick resizes it between videoHeight in portrait and
	 * full size in landscape, and SeriesWindow anchors to it.
	 */
	private FrameLayout videoFrameLayout = null;
	// 返回按钮
	private ImageView backButton = null;
	// 播放控制器
	private MediaController mediaController = null;
	/**
	 * Shared orientation sensor instance whose listeners are registered in onCreate and
	 * unregistered in onDestroy; its callback is this activity's onOrientationChanged.
	 */
	private OrientationSensor eventManager = null;
	// 是否已设置过播放地址
	private boolean youkuStarted = false;
	// 竖屏时视频区域的高度
	private int videoHeight = 250;
	// 1:竖屏 0:横屏
	private int screenOrientation = 1;
	// 视频当前播放的位置
	private long savedPosition = 0;
	// 视频播放的信息
	private VideoInfoData videoInfo = null;
	/**
	 * Application singleton, only assigned in onCreate.
	 */
	private ChildrenApplication application = null;
	/**
	 * One request object reused for the detail (code 10), share (31) and play-log (41) requests;
	 * configure must be called before each execute.
	 */
	private VolleyRequest volleyRequest = null;
	/**
	 * Parsed detail response. Stays null until message 10 succeeds, so methods that read it after
	 * that point assume the detail has arrived.
	 */
	private DetailInfoDatas detailInfo = null;
	/**
	 * Play info the proxy produced for the current source. It is reset to null when a fetch starts
	 * and set on the UI thread when the fetch ends; reportPlayLog and showJumpToBrowserDialog
	 * return early while it is null.
	 */
	TerminalInfoDatas playInfo = null;
	// 播放界面下方，播放按钮的布局
	private View playButtonLayout = null;
	/**
	 * Download icon. Its image reflects whether the video is already in the download table when
	 * loginWay is 4.
	 */
	private ImageView downloadImageView = null;
	/**
	 * Favourite icon, toggled between the selected and plain images by the collect click.
	 */
	private ImageView collectImageView = null;
	/**
	 * Share icon; a tap starts the share-URL request unless one is already running.
	 */
	private ImageView shareImageView = null;
	// 当前节目、剧集的标题
	private TextView videoTitleView = null;
	/**
	 * Description block whose height depends on whether the programme is a series and on the
	 * description length.
	 */
	private RelativeLayout descripLayout = null;
	/**
	 * Description text, left unset when the detail return code is 202.
	 */
	private TextView descripTextView = null;
	// 当前节目的剧集信息
	private List<SeriesList> seriesList = null;
	// 剧集信息的gridview
	private ScrollGridView seriesGridView = null;
	/**
	 * Holder of the episode grid, shown only for series programmes.
	 */
	private RelativeLayout seriesLayout = null;
	/**
	 * Grid adapter; its selectedIndex is kept equal to currentSeriesIndex by every episode switch.
	 */
	private SeriesGridViewAdapter seriesAdapter = null;
	/**
	 * Index into seriesList of the episode being played. Every switch path changes it before
	 * calling startLocalServer and playCurrentSource, because both read it.
	 */
	private int currentSeriesIndex = 0;
	// 点击剧集后弹出的选集框
	private SeriesWindow seriesPopup = null;
	/**
	 * Network monitor created at the end of onCreate; its listener is onNetworkChanged.
	 */
	private NetworkType networkType = null;
	/**
	 * Declared here but the device-id lookup in onCreate uses its own local TelephonyManager.
	 */
	private TelephonyManager telephonyManager = null;
	/**
	 * Toast helper used for every user message on this page.
	 */
	private ChildToast toast = null;
	/**
	 * Collection table chosen by the programme's parent category in initHistoryDatabases.
	 */
	private CollectionDb collectionDb = null;
	/**
	 * Download table, shared by all categories and created on demand wherever it is still null.
	 */
	private DownloadDb downloadDb = null;
	/**
	 * Per-category history table holding one record per programme or series.
	 */
	private VideoInfoCache historyDb = null;
	/**
	 * Table holding one record per watched episode (and non-series videos already stored there).
	 */
	private VideoInfoCache seriesHistoryDb = null;
	/**
	 * True from onPrepared until a switch or stop clears it. Together with playStopped it decides
	 * whether a play is in progress: playStarted && !playStopped.
	 */
	private boolean playStarted = false;
	/**
	 * Tells BUFFERING_END to call start; set by onPrepared and by a buffering pause, and cleared
	 * once playback starts.
	 */
	private boolean startOnBufferingEnd = false;
	/**
	 * Starts true and is set false in onPrepared and true in onError. A completion with it set is
	 * treated as a failed play.
	 */
	private boolean playStopped = true;
	/**
	 * Time of the last accepted episode-grid tap, used to drop taps less than 300 ms apart.
	 */
	private long lastClickTime = 0;
	/**
	 * URL the proxy reported for the current source; null while a new source is being resolved.
	 */
	private String currentPlayUrl = null;
	/**
	 * Episode download picker. It is created once by downloadCurrentVideo and later only
	 * refreshed.
	 */
	private SeriesDownloadWindow downloadPopup = null;
	/**
	 * Width divided by height of the current video. It is 0 until onPrepared sees non-zero
	 * dimensions, and is passed on every screen switch.
	 */
	private float videoAspectRatio = 0;
	/**
	 * Stops the home and recent-apps receiver from pausing twice. onResume and onPrepared clear it
	 * again.
	 */
	private boolean closedByHome = false;
	/**
	 * Opens the series brief popup; visible only for series programmes.
	 */
	private TextView seriesBriefView = null;
	/**
	 * Opens the all-episodes popup and is that popup's anchor.
	 */
	private TextView allSeriesView = null;
	private SeriesAllWindow allSeriesPopup = null;
	private SeriesBriefWindow seriesBriefPopup = null;
	/**
	 * Blocks repeat share taps. It is cleared when the share response is handled, on every early
	 * failure, and by reportPlayLog, because that call cancels a pending share request.
	 */
	private boolean shareInProgress = false;
	/**
	 * Created lazily by the share response handler or shareContent.
	 */
	private ShareUtil shareUtil = null;
	/**
	 * Used to take transient audio focus in onResume and release it in onPause.
	 */
	private AudioManager audioManager = null;
	/**
	 * Feeds video-view touches to gestureListener.
	 */
	private GestureDetector gestureDetector = null;
	/**
	 * Volume and brightness overlay that gestures and the volume keys show.
	 */
	private RelativeLayout controlLayout = null;
	/**
	 * Receives the gesture callbacks and owns the overlay fade-out runnable and the volume steps.
	 */
	private VideoPlayGestureListener gestureListener = null;
	/**
	 * Main-thread handler wrapping handlerCallback; all message codes below go through it, and
	 * onDestroy removes all pending messages.
	 */
	MessageHandler messageHandler = null;
	/**
	 * Loading indicator area, swapped with playErrorImage by setErrorState.
	 */
	private RelativeLayout loadingLayout = null;
	/**
	 * Shown on failure; tapping it retries the detail request or the current source.
	 */
	private ImageView playErrorImage = null;
	/**
	 * Starts true, so the first network notification after creation is skipped and only later
	 * changes act.
	 */
	private boolean ignoreNetChange = true;
	/**
	 * True once a detail response parsed successfully. Until then, retries re-request the detail
	 * instead of replaying a source.
	 */
	private boolean urlsFetched = false;
	/**
	 * Set when message 11 begins handling a resolved URL and cleared by playCurrentSource. While
	 * set, a network change does not start another resolution.
	 */
	private boolean urlLoading = false;
	// 设备ID
	private String deviceId = null;
	/**
	 * Login mode read from preferences; mode 4 enables the saved favourite and download icons and
	 * the stored user id as device id.
	 */
	private int loginWay = 1;
	// 本地代理服务器端口号
	private int localServerPort = 23456;
	/**
	 * Current local proxy. Each startLocalServer replaces it, so a worker thread compares its own
	 * reference with this field to detect a stale result.
	 */
	M3u8ProxyServer locServer = null;
	/**
	 * Set by startLocalServer; nothing in this file reads it back.
	 */
	private boolean localServerStarted = false;
	/**
	 * Browser-jump dialog builder, built once and shown again on later failures.
	 */
	private CustomDialog.Builder jumpDialog = null;
	/**
	 * Last URL passed to setVideoPath. Message 11 skips setVideoPath when the new URL equals it.
	 * The retry paths null it so the same URL is loaded again.
	 */
	private String lastPlayUrl = null;
	/**
	 * Bundle kept from onSaveInstanceState and read back in onResume to restore the position and
	 * activityAlive.
	 */
	private Bundle savedState = null;
	/**
	 * Gate for the browser-jump dialog. It is false after onDestroy, true again when message 11
	 * runs, and restored from savedState in onResume.
	 */
	private boolean activityAlive = true;
	/**
	 * Call-state receiver, registered once in the first onResume. Its callbacks are onRinging and
	 * onOffhook.
	 */
	private PhoneReceiver phoneReceiver = null;

	/**
	 * Dispatches the page's messages: 10 detail response, 11 proxy result ready, 31 share
	 * response, 38 pause, 666 play, 667 toggle. The last three hide the controller first. Every
	 * message returns true, including unknown codes, which are ignored.
	 */
	private Handler.Callback handlerCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The detail, share and play-log requests use codes 10, 31 and 41. Code 41 is sent
			// with a null handler, so its response never arrives here.
			switch (msg.what) {
			// A parsed detail leads straight to playback: the page is filled, a fresh proxy is
			// started and the current source is resolved. A failed parse, such as a series with no
			// episodes, shows the error image instead.
			case 10:
				if (parseDetailResponse((RequestConfig) msg.obj)) {
					urlsFetched = true;
					showDetail();
					startLocalServer();
					playCurrentSource();
				} else {
					setErrorState(true);
					toast.show(getResources().getString(R.string.program_not_exist));
				}
				break;
			// Runs 100 ms after fetchPlayUrls finished with the current proxy. The resume position
			// is cleared because a new source always starts from onPrepared's own seek rule.
			case 11:
				activityAlive = true;
				if (playInfo != null) {
					urlLoading = true;
					currentPlayUrl = locServer.playUrl;

					savedPosition = 0;

					// A series shows the current episode's name in the player title; anything else
					// shows the programme's name.
					if (videoInfo.getmType() == 1) {
						videoView.setVideoName(seriesList.get(
								currentSeriesIndex).getName());
					} else {
						videoView.setVideoName(videoInfo.getmVideoName());
					}

					if (mediaController != null) {
						if (seriesList != null && seriesList.size() > 0) {
							mediaController.videoIsSeries(true);
						} else {
							mediaController.videoIsSeries(false);
						}
					}

					// No playable URL: the proxy is stopped and the failure is logged with
					// succeedflag 1 and duration 0. The user may then be offered the original web
					// page.
					if (currentPlayUrl == null
							|| TextUtils.isEmpty(currentPlayUrl)) {
						stopLocalServer();
						setErrorState(true);
						toast.show(getResources()
								.getString(R.string.net_err));
						reportPlayLog(false);
						// 如果播放地址为空的话，弹窗提示跳转到浏览器播放
						showJumpToBrowserDialog();
						return true;
					}

					// A URL that does not point at the loopback address is played directly, so the
					// proxy is not needed.
					if (!currentPlayUrl.contains("127.0.0.1")) {
						stopLocalServer();
					}

					// Setting the same path again would restart the stream; retries null
					// lastPlayUrl first so they pass this check.
					if (!currentPlayUrl.equals(lastPlayUrl)) {
						videoView.setVideoPath(currentPlayUrl);
						lastPlayUrl = currentPlayUrl;
						youkuStarted = true;
					}
				}
				break;
			// A null share URL from the response ends the share attempt and re-enables the share
			// button.
			case 31:
				if (shareUtil == null) {
					shareUtil = new ShareUtil(VideoPlayActivity.this);
				}

				shareUtil.videoInfo = videoInfo;
				String shareUrl = ShareUtil.parseResult((RequestConfig) msg.obj);
				if (shareUrl != null) {
					shareContent(shareUrl);
				} else {
					shareInProgress = false;
					toast.show(getString(R.string.share_failed));
				}
				break;
			// Pause request used by every interruption path (screen off, ringing, network loss,
			// home key, share, onStop).
			case 38:
				mediaController.hide();
				mediaController.pause();
				break;
			case 666:
				mediaController.hide();
				mediaController.play();
				break;
			case 667:
				mediaController.hide();
				mediaController.playOrPause();
				break;
			default:
				break;
			}

			return true;

		}
	};

	// 屏幕开关及暂停播放广播
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		// Last received action, kept in a field of the receiver and overwritten by each broadcast.
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();

			// Screen on shows the controller for 3000 ms; screen off pauses. The app-defined
			// "pauseVideoPlay" action pauses, stores the position and, in landscape, unlocks the
			// controller and switches back to portrait. ACTION_USER_PRESENT is registered but
			// matches none of the branches.
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// 开屏
				if (mediaController != null && mediaPlayer != null) {
					mediaController.show(3000);
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// 锁屏
				if (mediaController != null && mediaPlayer != null
						&& messageHandler != null) {
					messageHandler.sendMessage(38);
				}
			} else if (!Intent.ACTION_USER_PRESENT.equals(action)
					&& action.equals("pauseVideoPlay")) {
				if (mediaController != null && mediaPlayer != null
						&& messageHandler != null) {
					messageHandler.sendMessage(38);
					// The position is stored and also set as the view's seek time, so playback
					// resumes from the same point.
					savedPosition = videoView.getCurrentPosition();
					videoView.setSeekTime(savedPosition);
				}
				if (screenOrientation == 0) {
					mediaController.clearLock();
					mediaController.switchScreen();
				}
			}
		}

	};

	// 监听home键和最近任务键
	private BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
		// Extra names and values of ACTION_CLOSE_SYSTEM_DIALOGS that identify the home and
		// recent-apps keys.
		String reasonKey = "reason";
		String homeKey = "homekey";
		String recentAppsKey = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Home or recent apps pause playback at most once until closedByHome is cleared by
			// onResume or onPrepared. Other reasons are ignored.
			if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonKey);
				if (TextUtils.equals(reason, homeKey)) {
					if (!closedByHome) {
						closedByHome = true;
						pauseAndSavePosition();
					}
				} else if (TextUtils.equals(reason, recentAppsKey) && !closedByHome) {
					closedByHome = true;
					pauseAndSavePosition();
				}
			}
		}
	};

	/**
	 * Pauses and stores the position when the phone starts ringing, the same steps onRinging
	 * performs.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (mediaController != null && mediaPlayer != null
						&& messageHandler != null) {
					messageHandler.sendMessage(38);
					savedPosition = videoView.getCurrentPosition();
					videoView.setSeekTime(savedPosition);
				}
				break;
			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	/**
	 * Runs after a permission grant; request code 8 continues with downloadCurrentVideo, other
	 * codes do nothing.
	 */
	private PermissionUtil.PermissionCallback permissionCallback = new PermissionUtil.PermissionCallback() {

		@Override
		public void onPermissionResult(int requestCode) {
			switch (requestCode) {
			case 8:
				downloadCurrentVideo();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Listener passed to requestAudioFocus and abandonAudioFocus; it takes no action on focus
	 * changes.
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};

	// 系统亮度变化时，同步当前页面的屏幕亮度
	private ContentObserver brightnessObserver = new ContentObserver(
			new Handler()) {

		// Mirrors the system brightness setting into this window and into the "screen_light_key"
		// preference. -1.0f is the window value for following the system, so it passes unchanged;
		// any other value at or below 0 becomes 0.0f.
		@Override
		public void onChange(boolean selfChange) {
			float light = ScreenUtil.getBrightness(VideoPlayActivity.this);
			float brightness = light;
			PreferenceUtil.putFloat(VideoPlayActivity.this,
					"screen_light_key", brightness);
			// 设置当前 activity 的屏幕亮度
			Window window = getWindow();
			WindowManager.LayoutParams attr = window.getAttributes();
			if (brightness != -1.0f) {
				if (brightness <= 0) {
					brightness = 0.0f;
				}
			}
			attr.screenBrightness = brightness;
			window.setAttributes(attr);
		}
	};

	// 暂停播放并记录当前播放位置
	private void pauseAndSavePosition() {
		// Pauses only once the controller, a prepared player and the handler all exist. Any
		// exception is swallowed, so this can be called from a receiver at any time.
		try {
			if (mediaController != null && mediaPlayer != null
					&& messageHandler != null) {
				messageHandler.sendMessage(38);
				savedPosition = videoView.getCurrentPosition();
				videoView.setSeekTime(savedPosition);
			}
		} catch (Exception e) {
		}
	}

	/*
	 * 全部剧集弹窗中选中剧集时执行
	 */
	@Override
	public final void selectItem(int index) {
		// The same episode, a blocked mobile network or an empty list ends the call without
		// changes.
		if (currentSeriesIndex == index) {
			return;
		}

		if (!NetworkUtils.checkMobileNetSwitch(this)) {
			return;
		}

		if (seriesList == null || seriesList.size() <= 0) {
			return;
		}

		// An episode that is still playing gets a stop log with its duration, but only if playback
		// actually advanced. It also gets a history entry before the index moves.
		if (playStarted && !playStopped) {
			// 先上报播放中止的播放日志
			if (videoView != null && videoView.getCurrentPosition() > 0) {
				reportPlayLog(true);
			}

			if (seriesList != null && seriesList.size() > 0) {
				saveSeriesHistory(seriesList.get(currentSeriesIndex));
			}

			playStarted = false;
		}

		currentSeriesIndex = index;

		if (seriesAdapter != null) {
			seriesAdapter.selectedIndex = currentSeriesIndex;
			seriesAdapter.notifyDataSetChanged();
		}

		// Playback stops and the loading spinner shows before the new source is resolved, so the
		// old stream never plays under the new title.
		videoView.stopPlayback();
		videoView.setBackgroundColor(Color.BLACK);
		if (!loadingProgressBar.isShown()) {
			loadingProgressBar.setVisibility(View.VISIBLE);
		}
		startLocalServer();
		playCurrentSource();
	}

	/*
	 * 屏幕方向变化时执行，与当前横竖屏状态不一致则切换
	 */
	@Override
	public final void onOrientationChanged(int orientation) {
		// Switches only after a stream path has been set and when the sensor reports a different
		// orientation than screenOrientation (1 portrait, 0 landscape).
		if (youkuStarted && mediaController != null
				&& orientation != screenOrientation) {
			mediaController.switchScreen();
		}
	}

	/*
	 * 通过网络状态变化广播通知监听到网络变化执行
	 */
	@Override
	public final void onNetworkChanged(int network) {
		// Consumes the first notification after creation without acting on it.
		if (ignoreNetChange) {
			ignoreNetChange = false;
			return;
		}

		// On Wi-Fi: without a parsed detail the detail is requested again. While a resolved URL is
		// being handled nothing happens. Otherwise the proxy is restarted and the current source
		// replayed, with lastPlayUrl nulled so an unchanged URL is still reloaded.
		if (network == ConnectivityManager.TYPE_WIFI) {
			if (!urlsFetched) {
				if (videoInfo != null) {
					setErrorState(false);
					requestDetail();
				}

				return;
			}
			if (urlLoading) {
				return;
			}

			lastPlayUrl = null;
			startLocalServer();
			playCurrentSource();
		} else if (network == ConnectivityManager.TYPE_MOBILE) {
			// On mobile data the same retry happens only when NetworkUtils.checkMobileNetSwitch
			// returns true. Otherwise pending requests are cancelled and a running play is paused
			// with its position stored.
			if (NetworkUtils.checkMobileNetSwitch(this)) {
				if (!urlsFetched) {
					if (videoInfo != null) {
						requestDetail();
					}

					return;
				}
				if (urlLoading) {
					return;
				}

				lastPlayUrl = null;
				startLocalServer();
				playCurrentSource();
			} else {
				if (volleyRequest != null) {
					volleyRequest.cancel(pageName);
				}

				if (!playStarted || playStopped) {
					return;
				}

				if (mediaPlayer != null && messageHandler != null) {
					messageHandler.sendMessage(38);
				}
				savedPosition = videoView.getCurrentPosition();
				videoView.setSeekTime(savedPosition);
			}
		} else {
			// No usable network: pending requests are cancelled, a no-network toast shows and
			// playback pauses at its current position.
			if (volleyRequest != null) {
				volleyRequest.cancel(pageName);
			}
			toast.show(R.string.no_net);
			if (mediaController != null && mediaPlayer != null
					&& messageHandler != null) {
				messageHandler.sendMessage(38);
				savedPosition = videoView.getCurrentPosition();
				videoView.setSeekTime(savedPosition);
			}
		}

	}

	/*
	 * 当用户点击剧集索引切换播放的节目时执行
	 */
	@Override
	public final void onSeriesIndexSelected(int index) {
		// Same switching steps as selectItem, driven by the episode popup shown in full screen.
		if (currentSeriesIndex == index) {
			return;
		}

		if (!NetworkUtils.checkMobileNetSwitch(this)) {
			return;
		}

		if (seriesList == null || seriesList.size() <= 0) {
			return;
		}

		if (playStarted && !playStopped) {
			// 先上报播放中止的日志
			if (videoView != null && videoView.getCurrentPosition() > 0) {
				reportPlayLog(true);
			}
			saveSeriesHistory(seriesList.get(currentSeriesIndex));
			playStarted = false;
		}

		currentSeriesIndex = index;

		if (seriesAdapter != null) {
			seriesAdapter.selectedIndex = currentSeriesIndex;
			seriesAdapter.notifyDataSetChanged();
		}

		videoView.stopPlayback();
		videoView.setBackgroundColor(Color.BLACK);
		if (!loadingProgressBar.isShown()) {
			loadingProgressBar.setVisibility(View.VISIBLE);
		}
		startLocalServer();
		playCurrentSource();
	}

	/*
	 * 来电时暂停视频
	 */
	@Override
	public final void onRinging() {
		// Same pause-and-store steps as the phone-state listener and pauseAndSavePosition.
		if (mediaController != null && mediaPlayer != null
				&& messageHandler != null) {
			messageHandler.sendMessage(38);
			savedPosition = videoView.getCurrentPosition();
			videoView.setSeekTime(savedPosition);
		}
	}

	/**
	 * Off-hook needs no action; playback stays as onRinging left it.
	 */
	@Override
	public final void onOffhook() {
	}

	// 显示加载中界面或播放出错界面
	private void setErrorState(boolean isError) {
		// The loading area and the error image are never visible together; true shows the error
		// image.
		if (isError) {
			loadingLayout.setVisibility(View.GONE);
			playErrorImage.setVisibility(View.VISIBLE);
		} else {
			loadingLayout.setVisibility(View.VISIBLE);
			playErrorImage.setVisibility(View.GONE);
		}
	}

	/*
	 * 请求服务器视频的详情信息，该请求为异步访问
	 */
	private void requestDetail() {
		// Without a detail URL on the incoming videoInfo, no request is made and the page stays in
		// its loading state.
		if (videoInfo == null || videoInfo.getmDetailUrl() == null
				|| TextUtils.isEmpty(videoInfo.getmDetailUrl())) {
			return;
		}
		// Existing percent signs are doubled so String.format leaves them literal; for example a
		// URL ending in 50% becomes 50%% in the format and 50% again after formatting.
		String urlFormat = CommonUtils.appendUrlParam(videoInfo.getmDetailUrl().replace("%", "%%"),
				"usertoken=%1$s&isPagination=%2$s&type=AndroidMobile");
		// usertoken is filled with the text "%s", so the formatted URL still carries a %s
		// placeholder there; isPagination is "0".
		String url = String.format(urlFormat, "%s", "0");
		url = url.trim();
		volleyRequest.configure(messageHandler, 10, url, pageName);
		volleyRequest.execute();
	}

	// 从服务器返回detail数据后解析数据
	private boolean parseDetailResponse(RequestConfig requestConfig) {
		// The request object's failureMessage equals "request_success" on success, and the body is
		// read from its action field.
		if (!"request_success".equals(requestConfig.failureMessage)) {
			return false;
		}

		detailInfo = ResponseParser.parseDetailInfo(requestConfig.action);

		if (detailInfo == null) {
			return false;
		}

		// A programme counts as a series when the detail type is "series" or the incoming
		// videoInfo has type 1. A series must come with at least one episode, or the whole detail
		// counts as failed.
		if ("series".equals(detailInfo.getType())
				|| videoInfo.getmType() == 1) {
			if (detailInfo.getSeriesList() == null
					|| detailInfo.getSeriesList().getList() == null
					|| detailInfo.getSeriesList().getList().size() <= 0) {
				return false;
			}

			seriesList = detailInfo.getSeriesList().getList();
		}
		return true;
	}

	// 将detail中的数据设置到视图上
	private void showDetail() {
		// Fills the title, description and episode UI from detailInfo, and for a series creates
		// the grid adapter and both episode popups.
		if (detailInfo == null) {
			return;
		}

		playButtonLayout.setVisibility(View.VISIBLE);
		videoTitleView.setText(detailInfo.getName());

		if (detailInfo.getDescription() == null
				|| TextUtils.isEmpty(detailInfo.getDescription())) {
			descripLayout.setVisibility(View.GONE);
		} else {
			// A history entry of a series is turned into type 1, and currentSeriesIndex moves to
			// the episode whose id equals the stored video id. If none matches the index stays 0.
			// This lookup runs only when the detail has a description.
			if (seriesList != null) {
				if (seriesList.size() > 0 && videoInfo != null
						&& videoInfo.getmIsFromHistory() == 1) {
					videoInfo.setmType(1);
					for (int i = 0; i < seriesList.size(); i++) {
						if (videoInfo.getmVideoId() == seriesList.get(i)
								.getId()) {
							currentSeriesIndex = i;
							break;
						}
					}
				}

			}

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) descripLayout
					.getLayoutParams();
			// A series description longer than 90 characters gets a fixed 110 dp block with at
			// most 3 lines, and the brief button opens the full text. Other programmes wrap the
			// text up to 40 lines.
			if (videoInfo.getmType() == 1) {
				if (detailInfo.getDescription().length() > 90) {
					layoutParams.height = DensityUtil.dpToPx(this, 110.0F);
				} else {
					layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				}
				seriesBriefView.setVisibility(View.VISIBLE);
				descripTextView.setMaxLines(3);
			} else {
				seriesBriefView.setVisibility(View.GONE);
				layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				descripTextView.setMaxLines(40);
			}
			descripLayout.setLayoutParams(layoutParams);
			descripLayout.setVisibility(View.VISIBLE);
			// A detail with return code 202 keeps the block visible but leaves its text unset.
			if (detailInfo.getReturnCode() != 202) {
				descripTextView.setText(detailInfo.getDescription());
			}
		}

		// 节目为剧集,显示剧集信息
		if (videoInfo.getmType() == 1) {
			seriesLayout.setVisibility(View.VISIBLE);
			seriesGridView.setVisibility(View.VISIBLE);
			// The adapter receives seriesList and 3 as arguments, and its selection starts at
			// currentSeriesIndex, which may have been moved to the episode from history above.
			seriesAdapter = new SeriesGridViewAdapter(this, seriesList, 3);
			seriesGridView.setAdapter(seriesAdapter);
			seriesAdapter.selectedIndex = currentSeriesIndex;
			seriesAdapter.notifyDataSetChanged();
			seriesPopup = new SeriesWindow(this, videoFrameLayout, seriesList);
			seriesPopup.listener = this;
			allSeriesPopup = new SeriesAllWindow(this, allSeriesView, seriesList);
			allSeriesPopup.listener = this;
		} else {
			seriesLayout.setVisibility(View.GONE);
			seriesGridView.setVisibility(View.GONE);
		}
	}

	// 播放服务器返回的节目视频地址（针对内容不同的节目)
	private void playCurrentSource() {
		// Resets the resume position, the URL state and the error image, then picks the media list
		// and terminal URL of what should play. A history entry uses the detail for type 2 and the
		// current episode otherwise. A fresh entry uses the current episode for a series and the
		// detail for anything else. Every branch with missing data returns without fetching.
		savedPosition = 0;
		currentPlayUrl = null;
		urlLoading = false;
		setErrorState(false);

		if (videoInfo != null && videoInfo.getmIsFromHistory() == 1) {
			if (videoInfo.getmType() == 2) {
				fetchPlayUrls(detailInfo.getMediacontents(),
						detailInfo.getTerminalStateUrl());
				return;
			}

			// An index outside the list, for example index 5 in a 5-episode list, ends here
			// without a fetch.
			if (seriesList == null || seriesList.size() <= currentSeriesIndex) {
				return;
			}

			fetchPlayUrls(seriesList.get(currentSeriesIndex).getMediacontents(),
					seriesList.get(currentSeriesIndex).getTerminalStateUrl());
		} else {
			if (detailInfo == null) {
				return;
			}

			if (videoInfo.getmType() == 1
					&& detailInfo.getSeriesList() != null) {
				seriesList = detailInfo.getSeriesList().getList();
				if (seriesList == null
						|| seriesList.size() <= currentSeriesIndex) {
					return;
				}
				fetchPlayUrls(seriesList.get(currentSeriesIndex)
						.getMediacontents(), seriesList
						.get(currentSeriesIndex).getTerminalStateUrl());
			} else {
				// A single programme without a terminal state URL has nothing to resolve.
				if (detailInfo.getTerminalStateUrl() == null
						|| TextUtils.isEmpty(detailInfo.getTerminalStateUrl())) {
					return;
				}
				fetchPlayUrls(detailInfo.getMediacontents(),
						detailInfo.getTerminalStateUrl());
			}
		}
	}

	// 在子线程中通过本地代理服务器获取播放地址，完成后通知主线程开始播放
	private void fetchPlayUrls(final List<Mediacontents> mediaContents,
			final String terminalUrl) {
		// Copies the current proxy reference so the worker thread keeps configuring the proxy it
		// started with even if locServer is replaced meanwhile.
		final int timeout = 300000;
		final M3u8ProxyServer server = locServer;
		// Cleared first so no code reads the previous source's play info while the new one is
		// resolving.
		playInfo = null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// timeout is the constant 300000 in this method, so refreshIntervalMs is set to
				// 300000 either way.
				if (timeout == 0) {
					server.refreshIntervalMs = 300000;
				} else {
					server.refreshIntervalMs = timeout;
				}
				// Clears the proxy's previous result and marks a playlist as pending before the
				// source list is rebuilt.
				server.playInfo = null;
				server.running = false;
				server.playlistPending = true;
				server.mediaContents = new ArrayList<>();
				// Only media contents whose source the proxy reports as supported are kept; a null
				// or empty list leaves the proxy with no sources.
				if (mediaContents != null && mediaContents.size() > 0) {
					for (int i = 0; i < mediaContents.size(); i++) {
						if (server.isSupportedSite(mediaContents.get(i).getSource())) {
							server.mediaContents.add(mediaContents.get(i));
						}
					}
				}
				server.terminalUrl = terminalUrl;
				// playNext runs on this worker thread starting from the first kept source, and the
				// result is read from server.playInfo afterwards.
				server.index = 0;
				server.playNext();

				VideoPlayActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A result from a proxy that has since been replaced is dropped.
						if (server != locServer) {
							return;
						}
						// The result is copied into playInfo on the UI thread, and message 11 is
						// then posted 100 ms later to load the URL.
						playInfo = server.playInfo;
						if (messageHandler != null) {
							messageHandler.sendDelayed(11, 100L);
						}
					}
				});
			}
		}).start();
	}

	/*
	 * 一个剧集播放完成后播放下一个剧集
	 */
	private void playNextEpisode() {
		// Saves history for the episode that just ended and advances currentSeriesIndex, wrapping
		// from the last episode to the first. With 10 episodes, index 9 goes to 0 and index 3 to
		// 4.
		if (seriesList == null || seriesList.size() <= 0) {
			return;
		}

		saveSeriesHistory(seriesList.get(currentSeriesIndex));

		if (currentSeriesIndex == seriesList.size() - 1) {
			currentSeriesIndex = 0;
		} else {
			currentSeriesIndex++;
		}

		if (seriesAdapter != null) {
			seriesAdapter.selectedIndex = currentSeriesIndex;
			seriesAdapter.notifyDataSetChanged();
		}

		// Open episode popups are moved to the new episode so their highlight matches the grid.
		if (seriesPopup != null && seriesPopup.isShowing()) {
			seriesPopup.selectItem(currentSeriesIndex);
		}

		if (allSeriesPopup != null && allSeriesPopup.isShowing()) {
			allSeriesPopup.selectItem(currentSeriesIndex);
		}

		videoView.stopPlayback();
		videoView.setBackgroundColor(Color.BLACK);
		if (!loadingProgressBar.isShown()) {
			loadingProgressBar.setVisibility(View.VISIBLE);
		}
		startLocalServer();
		playCurrentSource();
	}

	// 保存播放历史记录
	private void saveSeriesHistory(SeriesList series) {
		// Writes history for the current play; series is required for type 1 and ignored
		// otherwise. For a series, the programme record in historyDb and the episode record in
		// seriesHistoryDb are each deleted and re-saved, so each id keeps a single record. A
		// non-series video updates videoInfo in place and saves it to seriesHistoryDb if that
		// table already has it, otherwise to historyDb.
		if (historyDb == null) {
			initHistoryDatabases(videoInfo.getmParentName());
		}

		if (videoInfo.getmType() == 1) {
			if (historyDb.hasVideo(videoInfo.getmParentId())) {
				historyDb.deleteVideo(videoInfo.getmParentId());
			}

			VideoInfoData history = new VideoInfoData();
			history.setmParentId(videoInfo.getmParentId());
			history.setmParentName(videoInfo.getmParentName());

			// 如果是从历史浏览记录过来的，需要判断看完这个剧集后保存哪些信息到数据库中
			if (videoInfo.getmIsFromHistory() == 1) {
				if (series.getId() == videoInfo.getmCompilationId()) {
					history.setmVideoId(detailInfo.getId());
					history.setmVideoName(detailInfo.getName());
				} else {
					history.setmVideoId(videoInfo.getmCompilationId());
					history.setmVideoName(videoInfo.getmCompilationName());
				}
			} else {
				history.setmVideoId(videoInfo.getmVideoId());
				history.setmVideoName(videoInfo.getmVideoName());
			}

			history.setmType(1);
			history.setmMediaType(videoInfo.getmMediaType());
			history.setmDetailUrl(videoInfo.getmDetailUrl());
			history.setmPlayCount(videoInfo.getmPlayCount());
			history.setmTerminalStateUrl(videoInfo.getmTerminalStateUrl());
			history.setmIsFromHistory(1);
			history.setmImageUrl(videoInfo.getmImageUrl());
			historyDb.saveVideoInfo(history);

			if (seriesHistoryDb == null) {
				seriesHistoryDb = new VideoInfoCache(this,
						"VideoSeriesHistory");
			}

			if (seriesHistoryDb.hasVideo(series.getId())) {
				seriesHistoryDb.deleteVideo(series.getId());
			}

			VideoInfoData seriesHistory = new VideoInfoData();
			seriesHistory.setmParentId(videoInfo.getmParentId());
			seriesHistory.setmParentName(videoInfo.getmParentName());
			seriesHistory.setmVideoId(series.getId());
			seriesHistory.setmVideoName(series.getName());
			seriesHistory.setmCompilationId(videoInfo.getmCompilationId());
			seriesHistory.setmCompilationName(videoInfo.getmCompilationName());
			seriesHistory.setmType(2);
			seriesHistory.setmMediaType(series.getMediaType());
			seriesHistory.setmDetailUrl(videoInfo.getmDetailUrl());
			seriesHistory.setmPlayCount(series.getPlaycount());
			seriesHistory.setmTerminalStateUrl(series.getTerminalStateUrl());
			seriesHistory.setmDuration(series.getDuration());

			// Position and length are stored only once a player has been prepared; otherwise the
			// episode record has no times.
			if (mediaPlayer != null) {
				seriesHistory
						.setmHistoryTime((int) Math
								.floor((float) videoView.getCurrentPosition() * 1));
				seriesHistory
						.setmTotalTime((int) Math
								.floor((float) videoView.getDuration() * 1));
			}

			seriesHistory.setmIsFromHistory(1);
			seriesHistory.setmImageUrl(series.getImage());

			seriesHistoryDb.saveVideoInfo(seriesHistory);
		} else {

			// The incoming videoInfo itself is rewritten as a type-2 history entry, taking the
			// terminal URL and, if present, the image from the detail when it did not come from
			// history.
			videoInfo.setmType(2);
			if (videoInfo.getmIsFromHistory() == 1) {
				videoInfo.setmTerminalStateUrl(videoInfo.getmTerminalStateUrl());
			} else {
				if (detailInfo != null) {
					videoInfo
							.setmTerminalStateUrl(detailInfo.getTerminalStateUrl());
					if (detailInfo.getImage() != null
							&& !TextUtils.isEmpty(detailInfo.getImage())) {
						videoInfo.setmImageUrl(detailInfo.getImage());
					}
				}
			}
			videoInfo.setmIsFromHistory(1);
			// Position and duration are read straight from the view, even when no player has been
			// prepared.
			videoInfo.setmHistoryTime((int) Math
					.floor((float) videoView.getCurrentPosition() * 1));
			videoInfo.setmTotalTime((int) Math.floor((float) videoView
					.getDuration() * 1));

			if (seriesHistoryDb == null) {
				seriesHistoryDb = new VideoInfoCache(this,
						"VideoSeriesHistory");
			}

			if (seriesHistoryDb != null
					&& seriesHistoryDb.hasVideo(videoInfo.getmVideoId())) {
				seriesHistoryDb.deleteVideo(videoInfo.getmVideoId());
				seriesHistoryDb.saveVideoInfo(videoInfo);
			} else {
				if (historyDb.hasVideo(videoInfo.getmVideoId())) {
					historyDb.deleteVideo(videoInfo.getmVideoId());
				}
				historyDb.saveVideoInfo(videoInfo);
			}

		}
		// 通知历史记录页面更新
		EventBus.getDefault().post(new TextHolder("Cartoon"));

	}

	/**
	 * Chooses the collection and history tables by comparing parentName with the song, story,
	 * cyclopedia and cartoon strings. Any other or null name uses the cartoon tables. The download
	 * table is shared, and the episode table is opened here only for series.
	 */
	private void initHistoryDatabases(final String parentName) {
		// 根据传过来的视频类别，初始化使用的是哪个数据库
		if (getResources().getString(R.string.song).equals(parentName)) {
			collectionDb = new CollectionDb(this, "SongCollection");
			historyDb = new VideoInfoCache(this, "SongHistory");
		} else if (getResources().getString(R.string.story).equals(parentName)) {
			collectionDb = new CollectionDb(this, "StoryCollection");
			historyDb = new VideoInfoCache(this, "StoryHistory");
		} else if (getResources().getString(R.string.cyclopedia).equals(parentName)) {
			collectionDb = new CollectionDb(this, "CyclopediaCollection");
			historyDb = new VideoInfoCache(this, "CyclopediaHistory");
		} else if (getResources().getString(R.string.cartoon).equals(parentName)) {
			collectionDb = new CollectionDb(this, "CartoonCollection");
			historyDb = new VideoInfoCache(this, "CartoonHistory");
		} else {
			collectionDb = new CollectionDb(this, "CartoonCollection");
			historyDb = new VideoInfoCache(this, "CartoonHistory");
		}

		downloadDb = new DownloadDb(this, "VideoDownloads");

		if (videoInfo.getmType() == 1) {
			seriesHistoryDb = new VideoInfoCache(this, "VideoSeriesHistory");
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		// Only touches on the video view are handled. The gesture listener receives the overlay
		// and controller before each event so its gestures act on them.
		switch (v.getId()) {
		case R.id.videoview:
			gestureListener.controlLayout = controlLayout;
			gestureListener.controlView = mediaController;
			gestureDetector.onTouchEvent(event);
			ret = true;
			break;
		}

		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back in landscape only returns to portrait. In portrait a running play is logged and
			// saved before the activity finishes.
			if (screenOrientation == 0) {
				mediaController.switchScreen();
				ret = true;
			} else {
				if (playStarted && !playStopped) {
					// 先上报播放中止的播放日志
					reportPlayLog(true);

					if (videoInfo.getmType() == 1) {
						saveSeriesHistory(seriesList.get(currentSeriesIndex));
					} else {
						saveSeriesHistory(null);
					}
				}
				finish();
				ret = true;
			}
			break;
		// Volume keys are always consumed. The overlay is made visible, any pending fade-out is
		// removed before a new one is posted so only one is queued, and the volume is stepped by
		// the gesture listener.
		case KeyEvent.KEYCODE_VOLUME_UP:
			ret = true;
			ImageView controlImageView = (ImageView) controlLayout
					.findViewById(R.id.control_image);
			controlImageView.setImageLevel(1);
			gestureListener.controlLayout = controlLayout;
			if (controlLayout.getAlpha() == 0) {
				controlLayout.setAlpha(1);
			}
			controlLayout.setVisibility(View.VISIBLE);
			if (messageHandler != null) {
				messageHandler.removeCallbacks(gestureListener.fadeOutRunnable);
				messageHandler.post(gestureListener.fadeOutRunnable);
			}
			gestureListener.increaseVolume();
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			ret = true;
			ImageView controlImage = (ImageView) controlLayout
					.findViewById(R.id.control_image);
			controlImage.setImageLevel(1);
			gestureListener.controlLayout = controlLayout;
			if (controlLayout.getAlpha() == 0) {
				controlLayout.setAlpha(1);
			}
			controlLayout.setVisibility(View.VISIBLE);
			if (messageHandler != null) {
				messageHandler.removeCallbacks(gestureListener.fadeOutRunnable);
				messageHandler.post(gestureListener.fadeOutRunnable);
			}
			gestureListener.decreaseVolume();
			break;
		}

		if (!ret) {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/*
	 * 下载剧集弹窗中确认下载时执行
	 */
	@Override
	public final void onDownloadClick(List<SeriesDownloadData> records) {
		// Only records marked for download are used. A null list, an empty list or one with none
		// marked produces no downloads, and the last case shows a toast.
		if (records == null || records.size() <= 0) {
			return;
		}

		List<SeriesDownloadData> downloadList = new ArrayList<SeriesDownloadData>();
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).ismIsDownLoad()) {
				downloadList.add(records.get(i));
			}
		}

		if (downloadList.size() <= 0) {
			toast.show(getResources().getString(R.string.download_empty));
			return;
		}

		toast.show(getResources().getString(R.string.download_success));

		// Each record becomes a paused, unfinished type-2 entry whose file path is appPath plus
		// the episode name plus ".mp4". It is handed to DownloadUtils and inserted into the
		// download table.
		for (int i = 0; i < downloadList.size(); i++) {
			SeriesDownloadData record = downloadList.get(i);
			if (downloadDb == null) {
				downloadDb = new DownloadDb(VideoPlayActivity.this,
						"VideoDownloads");
			}

			if (record == null) {
				continue;
			}

			VideoInfoData info = new VideoInfoData();
			info.setmParentName(videoInfo.getmParentName());
			info.setmParentId(videoInfo.getmParentId());
			info.setmVideoId(record.getmVideoId());
			info.setmVideoName(record.getmVideoName());
			info.setmTerminalStateUrl(record.getmTerminalStateUrl());
			info.setmDetailUrl(videoInfo.getmDetailUrl());
			info.setmDuration(record.getmDuration());
			info.setmImageUrl(record.getmImageUrl());
			info.setmPlayCount(record.getmPlayCount());
			info.setmMediaType(0);
			info.setmType(2);
			info.setmFree(0);
			info.setmProductid(0);
			info.setmProductprice(0);
			info.setmCurrentProgress(0);
			info.setmIsPause(true);
			info.setmIsFinish(0);
			info.setmPlayUrl(record.getmPlayUrl());
			info.setmFilePath(PathConstants.appPath + record.getmVideoName()
					+ ".mp4");
			DownloadUtils.startDownload(this, info);
			downloadDb.insertDatas(info);
		}

		// The picker is rebuilt from the table so newly queued episodes show as already
		// downloaded.
		List<SeriesDownloadData> result = buildSeriesDownloadList();
		if (result.size() > 0) {
			downloadPopup.updateData(result);
		}
	}

	private void downloadCurrentVideo() {
		// For a series, the episode picker is created and shown the first time, and later calls
		// only refresh its list. Nothing opens when the list is empty.
		if (videoInfo.getmType() == 1) {
			if (downloadPopup == null) {
				List<SeriesDownloadData> result = buildSeriesDownloadList();
				if (result.size() > 0) {
					downloadPopup = new SeriesDownloadWindow(this,
							downloadImageView, result);
					downloadPopup.listener = this;
					if (!downloadPopup.isShowing()) {
						downloadPopup.showAtLocation(
								downloadPopup.anchorView, Gravity.BOTTOM,
								0, 0);
					}
				}
			} else {
				List<SeriesDownloadData> result = buildSeriesDownloadList();
				if (result.size() > 0) {
					downloadPopup.updateData(result);
				}
			}
		} else {
			if (downloadDb == null) {
				downloadDb = new DownloadDb(this, "VideoDownloads");
			}

			if (videoInfo.getmType() == 1) {
				SeriesList currentSeries = null;
				if (!downloadDb.isExistById(currentSeries.getId())) {
					VideoInfoData info = null;
					info.setmFilePath(PathConstants.appPath
							+ info.getmVideoName() + ".mp4");
					DownloadUtils.startDownload(this, info);
					downloadDb.insertDatas(info);
				}
			} else {
				VideoInfoData currentVideo = videoInfo;
				if (currentVideo == null) {
					return;
				}

				// A single video already in the download table is not queued again. Otherwise its
				// file path is set, its play URL is cleared and it is queued, with the terminal
				// URL taken from the detail when videoInfo lacks one.
				if (downloadDb.isExistById(currentVideo.getmVideoId())) {
					toast.show(R.string.download_exist);
				} else {
					if (currentVideo.getmTerminalStateUrl() != null
							&& !TextUtils.isEmpty(currentVideo
									.getmTerminalStateUrl())) {
						currentVideo.setmTerminalStateUrl(currentVideo
								.getmTerminalStateUrl());
					} else {
						if (detailInfo != null) {
							currentVideo.setmTerminalStateUrl(detailInfo
									.getTerminalStateUrl());
						}
					}

					currentVideo.setmFilePath(PathConstants.appPath
							+ currentVideo.getmVideoName() + ".mp4");
					currentVideo.setmPlayUrl(null);
					DownloadUtils.startDownload(this, currentVideo);
					downloadDb.insertDatas(currentVideo);
					toast.show(R.string.download_success);
				}
				// The icon shows downloaded whether the video was just queued or already present.
				downloadImageView
						.setImageResource(R.mipmap.ply_icon_downloaded);
			}
		}
	}

	/**
	 * Builds one unchecked picker entry for each non-null episode, marked as already downloaded
	 * when the download table has its id; an empty or null list returns an empty result.
	 */
	private List<SeriesDownloadData> buildSeriesDownloadList() {
		List<SeriesDownloadData> result = new ArrayList<SeriesDownloadData>();
		if (seriesList == null || seriesList.size() <= 0) {
			return result;
		}

		for (int i = 0; i < seriesList.size(); i++) {
			SeriesList series = seriesList.get(i);
			if (downloadDb == null) {
				downloadDb = new DownloadDb(this, "VideoDownloads");
			}
			SeriesDownloadData data = null;
			if (series != null) {
				data = new SeriesDownloadData();
				data.setmParentName(videoInfo.getmParentName());
				data.setmParentId(videoInfo.getmParentId());
				data.setmVideoId(series.getId());
				data.setmVideoName(series.getName());
				data.setmNumber(series.getNumber());
				data.setmTerminalStateUrl(series.getTerminalStateUrl());
				data.setmDetailUrl(videoInfo.getmDetailUrl());
				data.setmDuration(series.getDuration());
				data.setmImageUrl(series.getImage());
				data.setmPlayCount(series.getPlaycount());
				data.setmMediaType(0);
				data.setmType(2);
				data.setmFree(0);
				data.setmProductid(0);
				data.setmProductprice(0);
				data.setmIsDownLoad(false);
				if (downloadDb != null) {
					if (downloadDb.isExistById(series.getId())) {
						data.setmIsExistDb(true);
					} else {
						data.setmIsExistDb(false);
					}
				} else {
					data.setmIsExistDb(false);
				}
			}

			if (data != null) {
				result.add(data);
			}
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			if (screenOrientation == 0) {
				mediaController.switchScreen();
				return;
			}

			// Same leave path as the back key: a running play is logged with its duration and
			// saved to history before finishing.
			if (playStarted && !playStopped) {
				// 先上报播放中止的播放日志
				reportPlayLog(true);
				if (videoInfo.getmType() == 1) {
					if (seriesList != null && seriesList.size() > 0) {
						saveSeriesHistory(seriesList.get(currentSeriesIndex));
					}
				} else {
					saveSeriesHistory(null);
				}
			}
			finish();
			break;
		// Retry from the error image, ignored without a connection. Before the detail has arrived
		// the detail is requested again; afterwards the proxy and source are restarted with
		// lastPlayUrl cleared.
		case R.id.play_error_image:
			if (!NetworkUtils.isNetworkConnected(this)) {
				return;
			}

			if (!urlsFetched) {
				if (videoInfo != null) {
					setErrorState(false);
					requestDetail();
				}
				return;
			}

			lastPlayUrl = null;
			startLocalServer();
			playCurrentSource();
			break;
		// The download icon only shows a toast, and only when NetworkUtils.checkMobileNetSwitch
		// returns true.
		case R.id.download_imageview:
			if (NetworkUtils.checkMobileNetSwitch(this)) {
				toast.show(R.string.not_download);
			}
			break;
		case R.id.collect_imageview:
			// Collecting needs a connection, and with loginWay 1 the user is sent to the login
			// screen instead. Otherwise the video is toggled in the collection table and the icon
			// and toast follow the new state.
			boolean needCollect = true;
			if (NetworkUtils.isNetworkConnected(this)) {
				if (PreferenceUtil.getInt(this, "loginWay", 1) == 1) {
					CommonUtils.navigateToLogin(VideoPlayActivity.this, this);
					needCollect = false;
				}
			} else {
				toast.show(getResources().getString(R.string.network_invalid));
				needCollect = false;
			}

			if (needCollect) {
				if (collectionDb == null) {
					initHistoryDatabases(videoInfo.getmParentName());
				}
				boolean isCollected = collectionDb.isExistById(videoInfo
						.getmVideoId());
				if (isCollected) {
					collectionDb.deleteDataById(videoInfo.getmVideoId());
					collectImageView.setImageResource(R.mipmap.icon_favorite);
					toast.show(getResources().getString(
							R.string.cancel_collection));
				} else {
					collectImageView
							.setImageResource(R.mipmap.icon_favorite_select);
					collectionDb.insertDatas(videoInfo);
					toast.show(getResources().getString(
							R.string.collection_success));
				}
			}
			break;
		case R.id.share_imageview:
			// The flag stays set until the share response is handled or a check below fails, so
			// extra taps in between are ignored.
			if (!shareInProgress) {
				shareInProgress = true;
				toast.show(R.string.share_waiting);

				if (videoInfo == null) {
					shareInProgress = false;
					toast.show(getString(R.string.share_failed));
					return;
				}

				// The share page URL comes from the local index table, and its absence ends the
				// attempt.
				IndexDB indexDb = new IndexDB(this);
				String url = indexDb.getValue("sharePageUrl");
				if (url == null) {
					shareInProgress = false;
					toast.show(getString(R.string.share_failed));
					return;
				}

				String videoName = videoInfo.getmVideoName();
				// 节目名中的空格编码为%20，原有的已编码空格保持不变
				if (videoName.contains(" ")) {
					try {
						// URLEncoder turns a space into "+". Existing "+" signs are parked under a
						// marker, spaces are encoded, the new "+" become "%20" and the marker is
						// restored. For example "Tom+Jerry show" becomes "Tom+Jerry%20show".
						String encodeSpaceString = URLEncoder.encode(" ", "UTF-8");
						if (videoName.contains(encodeSpaceString)) {
							videoName = videoName.replace(encodeSpaceString,
									"<replace_space_char>");
						}

						videoName = videoName.replace(" ",
								URLEncoder.encode(" ", "UTF-8"));
						videoName = videoName.replace(encodeSpaceString, "%20");
						videoName = videoName.replace("<replace_space_char>",
								encodeSpaceString);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				// Names with Chinese characters are instead URL-encoded whole as UTF-8, spaces as %20.
				if (CommonUtils.containsChinese(videoName)) {
					try {
						// This starts from the raw name again, so the space handling above is
						// replaced for these names.
						videoName = URLEncoder.encode(videoInfo.getmVideoName(), "UTF-8").replace("+", "%20");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				// Type 2 is sent as programtype 1 and any other type as 2. The processed name
				// fills categoryName, bgStyle is 5, and usertoken keeps a literal %s placeholder.
				int programType = videoInfo.getmType() == 2 ? 1 : 2;
				String shareRequestUrl = String.format(CommonUtils.appendUrlParam(url.replace("%", "%%"),
						"cpspid=%1$s&type=1&title=%2$s&contentImgUrl=%3$s&pid=%4$d&programtype=%5$d&categoryName=%6$s&bgStyle=%7$d&broadcastType=4&usertoken=%8$s"),
						indexDb.getValue("cpspid"), null, null,
						videoInfo.getmVideoId(),
						programType, videoName,
						5, "%s");
				volleyRequest.configure(messageHandler, 31, shareRequestUrl,
						pageName);
				volleyRequest.execute();
			}
			break;
		case R.id.series_brief:
			// 弹出简介的pop框
			if (seriesBriefPopup == null) {
				// The popup is built once with the description present at that time; later taps
				// show the same popup.
				seriesBriefPopup = new SeriesBriefWindow(VideoPlayActivity.this, seriesBriefView, detailInfo.getDescription());
				seriesBriefPopup.show();
			} else {
				seriesBriefPopup.show();
			}
			break;
		case R.id.all_series:
			// 弹出全部剧集的pop框
			if (seriesList == null || seriesList.size() <= 0) {
				return;
			}
			// The all-episodes popup is highlighted on the current episode before it is shown from
			// the bottom; taps while it is showing do nothing.
			if (allSeriesPopup != null && !allSeriesPopup.isShowing()) {
				allSeriesPopup.selectItem(currentSeriesIndex);
				if (!allSeriesPopup.isShowing()) {
					allSeriesPopup.showAtLocation(
							allSeriesPopup.anchorView, Gravity.BOTTOM, 0,
							0);
				}
			}
			break;
		default:
			break;
		}
	}

	// 显示分享对话框
	private void shareContent(String shareUrl) {
		// The share sheet pauses a running video and stores its position before it opens. A null
		// share payload ends the attempt with a toast.
		if (shareUtil == null) {
			shareUtil = new ShareUtil(this);
		}

		shareUtil.videoInfo = videoInfo;
		ShareDatas shareData = shareUtil.buildShareData(shareUrl, videoInfo);
		if (shareData != null) {
			if (mediaController != null && mediaPlayer != null
					&& messageHandler != null) {
				messageHandler.sendMessage(38);
				savedPosition = videoView.getCurrentPosition();
				videoView.setSeekTime(savedPosition);
			}
			shareUtil.showShare(shareData);
			shareInProgress = false;
		} else {
			shareInProgress = false;
			toast.show(getString(R.string.share_failed));
		}
	}

	// 上报播放日志，reportDuration为true时上报当前播放时长
	private void reportPlayLog(boolean reportDuration) {
		// Nothing is reported before play info with a log URL exists.
		if (playInfo == null || playInfo.getPlaylogUrl() == null) {
			return;
		}

		int playFinished;
		int playTime;
		// A stop report sends the current position as duration with succeedflag 0; a failure
		// report sends duration 0 with succeedflag 1. For example, stopping at 65000 sends
		// duration=65000 and succeedflag=0.
		if (reportDuration) {
			playTime = videoView != null ? (int) Math
					.floor((float) videoView.getCurrentPosition() * 1) : 0;
			playFinished = 0;
		} else {
			playFinished = 1;
			playTime = 0;
		}
		String playUrl = "";
		// Only the first URL object of the play info is reported, URL-encoded as UTF-8; without
		// one, playurl is empty.
		if (playInfo.getUrlobj() != null && playInfo.getUrlobj().size() > 0) {
			playUrl = playInfo.getUrlobj().get(0).getPlayUrl();
		}
		String playType = "1";
		int programId = 0;
		String seriesNumber = "0";
		// A series reports playtype "1" with the current episode's id and number; anything else
		// reports playtype "0", its video id and number "0".
		if (videoInfo.getmType() == 1) {
			playType = "1";
			if (seriesList != null && seriesList.size() > currentSeriesIndex) {
				SeriesList series = seriesList.get(currentSeriesIndex);
				programId = series.getId();
				seriesNumber = series.getNumber();
			}
		} else {
			playType = "0";
			programId = videoInfo.getmVideoId();
		}
		if (playUrl != null && !TextUtils.isEmpty(playUrl)) {
			try {
				playUrl = URLEncoder.encode(playUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String reportUrl = playInfo.getPlaylogUrl();
		if (reportUrl != null) {
			// As in requestDetail, percent signs are doubled and usertoken is left as a literal %s
			// placeholder.
			String urlFormat = CommonUtils
					.appendUrlParam(
							reportUrl.replace("%", "%%"),
							"playlogtoken=%1$s&playtype=%2$s&programid=%3$d&duration=%4$d&num=%5$s&playurl=%6$s&succeedflag=%7$d&usertoken=%8$s");
			String url = String.format(urlFormat, deviceId, playType,
					programId, playTime,
					seriesNumber, playUrl, playFinished, "%s");
			url = url.trim();

			// Pending requests of this page, including a share request, are cancelled first, so
			// the share flag is cleared here as well.
			volleyRequest.cancel(pageName);
			shareInProgress = false;

			// Sent with no handler, so the response is not processed.
			volleyRequest.configure(null, 41, url, pageName);
			volleyRequest.execute();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts in portrait with the status bar shown; full screen is set only when switching to
		// landscape.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Vitamio.isInitialized(getApplicationContext());
		setContentView(R.layout.activity_video_play);

		loginWay = PreferenceUtil.getInt(this, "loginWay", 1);

		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// 注册home键
		IntentFilter systemDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(systemDialogReceiver, systemDialogFilter);
		// With loginWay 4 the device id is the stored user id decoded with StringCipher, or null
		// if none is stored. Otherwise it is the SIM serial number, then the installation id, and
		// finally two random numbers joined by "-", each fallback used only when the previous
		// value is null or empty.
		if (PreferenceUtil.getInt(VideoPlayActivity.this, "loginWay", 1) == 4) {
			deviceId = PreferenceUtil.getString(VideoPlayActivity.this,
					"userId", "");
			if (deviceId != null && !TextUtils.isEmpty(deviceId)) {
				new StringCipher();
				deviceId = StringCipher.decode(deviceId, StringCipher.appKey);
			} else {
				deviceId = null;
			}
		} else {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) VideoPlayActivity.this
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					deviceId = telephonyManager.getSimSerialNumber();
				}
			} catch (Exception e) {
				deviceId = null;
			}

			if (deviceId == null
					|| TextUtils.isEmpty(deviceId)) {
				deviceId = new InstallationId()
						.getInstallationId(VideoPlayActivity.this);
			}

			if (deviceId == null
					|| TextUtils.isEmpty(deviceId)) {
				deviceId = TokenUtil.generateRandomNumber() + "-"
						+ TokenUtil.generateRandomNumber();
			}
		}
		// The handler, toast and request objects must exist before requestDetail and any receiver
		// can post to them.
		messageHandler = new MessageHandler(handlerCallback);
		toast = new ChildToast(this);
		application = ChildrenApplication.getInstance();
		volleyRequest = new VolleyRequest(getApplicationContext());
		eventManager = OrientationSensor
				.getInstance(getApplicationContext());
		// 开始监听屏幕方向
		OrientationSensor sensor = eventManager;
		// Both sensor listeners are registered here and removed in onDestroy; orientation results
		// arrive at onOrientationChanged.
		sensor.sensorManager.registerListener(sensor.sensorListener,
				sensor.sensor, SensorManager.SENSOR_DELAY_UI);
		sensor.backupSensorManager.registerListener(sensor.orientationListener,
				sensor.backupSensor, SensorManager.SENSOR_DELAY_UI);
		eventManager.callback = this;

		videoInfo = (VideoInfoData) getIntent().getSerializableExtra(
				"videoInfoKey");
		// Tables are picked from the incoming category; without videoInfo they stay null and are
		// created lazily where needed.
		if (videoInfo != null) {
			initHistoryDatabases(videoInfo.getmParentName());
		}

		controlLayout = (RelativeLayout) findViewById(R.id.control_layout);

		// 播放相关
		videoView = (VideoView) findViewById(R.id.videoview);
		videoFrameLayout = (FrameLayout) findViewById(R.id.video_framelayout);
		loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);
		backButton = (ImageView) findViewById(R.id.back_btn);

		// 播放界面下方，播放按钮的布局
		playButtonLayout = findViewById(R.id.play_buttom_layout);
		downloadImageView = (ImageView) findViewById(R.id.download_imageview);
		collectImageView = (ImageView) findViewById(R.id.collect_imageview);
		shareImageView = (ImageView) findViewById(R.id.share_imageview);
		videoTitleView = (TextView) findViewById(R.id.video_title_textview);
		descripLayout = (RelativeLayout) findViewById(R.id.descrip_layout);
		descripTextView = (TextView) findViewById(R.id.descripe_textview);
		seriesBriefView = (TextView) findViewById(R.id.series_brief);
		allSeriesView = (TextView) findViewById(R.id.all_series);
		seriesGridView = (ScrollGridView) findViewById(R.id.series_gridview);
		seriesLayout = (RelativeLayout) findViewById(R.id.series_layout);

		downloadImageView.setOnClickListener(this);
		collectImageView.setOnClickListener(this);
		shareImageView.setOnClickListener(this);
		seriesGridView.setOnItemClickListener(this);
		seriesBriefView.setOnClickListener(this);
		allSeriesView.setOnClickListener(this);

		backButton.setOnClickListener(this);

		// 根据收藏和下载状态设置按钮图标
		if (loginWay == 4) {
			if (collectionDb != null) {
				if (collectionDb.isExistById(videoInfo.getmVideoId())) {
					collectImageView
							.setImageResource(R.mipmap.icon_favorite_select);
				} else {
					collectImageView.setImageResource(R.mipmap.icon_favorite);
				}
			}
			if (downloadDb != null
					&& videoInfo.getmType() == 2) {
				if (downloadDb.isExistById(videoInfo.getmVideoId())) {
					downloadImageView
							.setImageResource(R.mipmap.ply_icon_downloaded);
				} else {
					downloadImageView
							.setImageResource(R.mipmap.icon_download_disable);
				}
			}
		} else {
			collectImageView.setImageResource(R.mipmap.icon_favorite);
			downloadImageView.setImageResource(R.mipmap.icon_download_disable);
		}

		// 视频控制器监听
		gestureListener = new VideoPlayGestureListener(this, messageHandler);
		gestureDetector = new GestureDetector(this, gestureListener);

		loadingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
		playErrorImage = (ImageView)findViewById(R.id.play_error_image);
		playErrorImage.setOnClickListener(this);
		setErrorState(false);

		// 动态计算显示控件
		videoHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;
		videoHeight = DensityUtil.px2dip(this, videoHeight) + 50;
		videoHeight = DensityUtil.dpToPx(this, videoHeight);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
		videoFrameLayout.setLayoutParams(params);

		// The controller starts hidden, and all player callbacks and touches are routed to this
		// activity.
		mediaController = new MediaController(this, true, videoFrameLayout);
		mediaController.setOnControllerClick(this);
		videoView.setMediaController(mediaController);
		mediaController.setVisibility(View.GONE);
		videoView.requestFocus();
		videoView.setOnInfoListener(this);
		videoView.setOnBufferingUpdateListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnTouchListener(this);

		// Without videoInfo no detail is requested, so the page never leaves its loading state.
		if (videoInfo != null) {
			requestDetail();
		}
		networkType = new NetworkType(getApplicationContext());
		networkType.listener = this;

		PreferenceUtil.putFloat(this, "screen_light_key",
				ScreenUtil.getBrightness(this));
	}

	// 开启本地代理服务器
	private void startLocalServer() {
		stopLocalServer();
		if (videoInfo != null) {
			if (videoInfo.getmType() == 2) {
				localServerPort = 23456;
			} else if (videoInfo.getmType() == 1) {
				if (detailInfo.getSeriesList() != null
						&& seriesList != null
						&& seriesList.size() > currentSeriesIndex) {
					localServerPort = seriesList.get(currentSeriesIndex)
							.getId();
					if (localServerPort < 23456 || localServerPort >= 65536) {
						// Ids from 23456 up to 65535 are used as the port unchanged. Any other id
						// gets a random port, e.g. a draw of 50000 gives 50000 % 42080 = 7920, so
						// the port is 7920 + 23456 = 31376.
						localServerPort = new Random().nextInt(65536) % 42080 + 23456;
					}
				}
			}
		}
		locServer = new M3u8ProxyServer(this, "127.0.0.1", localServerPort);
		try {
			// A failed start is only printed. running and localServerStarted are still set below.
			locServer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The proxy is marked running and its keep-alive task is submitted unless its executor has
		// already been shut down.
		M3u8ProxyServer server = locServer;
		server.running = true;
		if (!server.executor.isShutdown()) {
			server.executor.submit(server.keepAliveTask);
		}
		localServerStarted = true;
	}

	// 关闭本地代理服务器
	private void stopLocalServer() {
		// Stops the proxy, marks it not running and shuts its executor down. The same instance
		// stays in locServer until the next start replaces it.
		if (locServer != null) {
			locServer.stop();
			M3u8ProxyServer server = locServer;
			server.running = false;
			if (!server.executor.isShutdown()) {
				server.executor.shutdownNow();
			}
		}
	}

	/*
	 * 取消视频的播放以及onCreate中开启的组件功能
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityAlive = false;

		// Pending messages are removed first so no queued message 11 or pause runs against a
		// destroyed page.
		if (messageHandler != null) {
			messageHandler.removeAllMessages();
		}

		// 停止监听屏幕方向
		OrientationSensor sensor = eventManager;
		sensor.sensorManager.unregisterListener(sensor.sensorListener);
		sensor.backupSensorManager.unregisterListener(sensor.orientationListener);

		volleyRequest.cancel(pageName);

		// Both receivers and the call listener are released here; screenReceiver is registered in
		// onResume and systemDialogReceiver in onCreate.
		unregisterReceiver(screenReceiver);
		unregisterReceiver(systemDialogReceiver);

		if (phoneReceiver != null) {
			phoneReceiver.stopListening();
		}
		unregisterReceiver(phoneReceiver);

		if (videoView != null) {
			videoView.stopPlayback();
		}

		if (networkType != null) {
			networkType.unregister();
		}

		stopLocalServer();

		overridePendingTransition(R.anim.translate_in_right,
				R.anim.translate_out_left);
	}

	/*
	 * 注册屏幕、来电等广播及亮度监听，恢复保存的播放状态
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(pageName); // 统计页面
		MobclickAgent.onResume(VideoPlayActivity.this);

		// The screen receiver is registered on every resume and unregistered only in onDestroy.
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_USER_PRESENT);
		screenFilter.addAction("pauseVideoPlay");
		registerReceiver(screenReceiver, screenFilter);

		// The call receiver is created and registered only on the first resume.
		if (phoneReceiver == null) {
			phoneReceiver = new PhoneReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			phoneReceiver.callback = this;
			registerReceiver(phoneReceiver, filter);
		}

		closedByHome = false;
		audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		getContentResolver().registerContentObserver(
				Settings.System.getUriFor("screen_brightness"), true,
				brightnessObserver);

		// After a state save, the stored position is reloaded and activityAlive takes the stored
		// "isEnterHtml" flag, which onSaveInstanceState always writes as false.
		if (savedState != null) {
			savedPosition = savedState.getLong("currentPlayPosition");
			// 判断是否进入h5页面
			activityAlive = savedState.getBoolean("isEnterHtml");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(VideoPlayActivity.this);
		audioManager.abandonAudioFocus(audioFocusListener);
		getContentResolver().unregisterContentObserver(brightnessObserver);
		// The position is stored only after a player has been prepared.
		if (mediaController != null && mediaPlayer != null) {
			savedPosition = videoView.getCurrentPosition();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen pauses playback through the handler and keeps the position for
		// onPrepared.
		if (mediaController != null && mediaPlayer != null
				&& messageHandler != null) {
			messageHandler.sendMessage(38);
			savedPosition = videoView.getCurrentPosition();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/*
	 * 播放器准备完成，设置视频比例，并根据历史记录设置播放位置
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// The screen stays on from the first prepared stream.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setErrorState(false);
		closedByHome = false;
		playStopped = false;
		playStarted = true;
		startOnBufferingEnd = true;
		// Playback always starts at normal speed.
		mp.setPlaybackSpeed(1.0f);
		mediaPlayer = mp;

		int width = mp.getVideoWidth();
		int height = mp.getVideoHeight();
		// The aspect ratio is updated only when both dimensions are non-zero, so a 1280 by 720
		// stream gives 1.777 and an audio-only stream keeps the previous value.
		if(height != 0 && width != 0) {
			videoAspectRatio = (float) width / height;
			videoView.setVideoLayout(1, videoAspectRatio);
		}

		// 如果已经有存的视频的播放历史，就设置播放器到相应的位置
		if (videoInfo.getmIsFromHistory() == 1) {
			if (videoInfo.getmType() == 2) {
				videoView.setSeekTime(videoInfo.getmHistoryTime());
			}
		} else {
			videoView.setSeekTime(savedPosition);
		}
	}

	/* 当播放的时候有错误发生 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The play counts as stopped and the error image shows. A failure log is sent only when
		// playback never advanced past position 0.
		playStopped = true;
		setErrorState(true);
		if (videoView != null && videoView.getCurrentPosition() <= 0) {
			reportPlayLog(false);
		}

		return false;
	}

	/* 当视频缓冲的进度改变时，显示缓冲百分比 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		loadRateView.setText(percent + "%");
	}

	/**
	 * 播放完成：剧集则播放下一集，否则保存历史记录；播放出错时提示跳转到浏览器
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// A normal end logs the stop and moves a series to the next episode, or saves history for
		// a single video. An end after onError offers the original web page instead.
		locServer.running = false;
		if (playStarted && !playStopped) {
			reportPlayLog(true);
			if (videoInfo.getmType() == 1) {
				playNextEpisode();
			} else {
				saveSeriesHistory(null);
			}
		}
		if (playStopped) {
			playStarted = false;

			showJumpToBrowserDialog();
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		// 开始缓冲
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// The pause and spinner apply only while the video is playing. BUFFERING_END starts
			// playback only after preparing or such a pause.
			if (videoView.isPlaying()) {
				videoView.pause();
				startOnBufferingEnd = true;
				if (!loadingProgressBar.isShown()) {
					loadingProgressBar.setVisibility(View.VISIBLE);
				}
				downloadRateView.setText("");
				loadRateView.setText("");
				downloadRateView.setVisibility(View.VISIBLE);
				loadRateView.setVisibility(View.VISIBLE);

			}
			break;
		// 缓冲结束
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			// Buffering end restores the video background and hides the buffering UI. It also
			// sends the app-defined "video_playing" broadcast, and resumes playback only when
			// startOnBufferingEnd is set.
			videoView.setBackgroundColor(getResources().getColor(
					R.color.video_background_color));
			if (startOnBufferingEnd) {
				startOnBufferingEnd = false;
				videoView.start();
			}
			loadingProgressBar.setVisibility(View.GONE);
			downloadRateView.setVisibility(View.GONE);
			loadRateView.setVisibility(View.GONE);
			Intent intent = new Intent();
			intent.setAction("video_playing");
			sendBroadcast(intent);
			break;
		// 下载速度
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// extra carries the download rate, shown with a "kb/s" suffix.
			downloadRateView.setText(extra + "kb/s");
			break;
		default:
			break;
		}
		return true;
	}

	/*
	 * 选中剧集列表中的剧集后切换播放
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
		switch (parent.getId()) {
		case R.id.series_gridview:
			// Grid taps use the same checks as the popup switches plus a 300 ms debounce. A
			// running episode is saved to history but no stop log is sent.
			if (currentSeriesIndex == index) {
				return;
			}

			if (!NetworkUtils.checkMobileNetSwitch(this)) {
				return;
			}

			// 避免多次快速点击剧集时请求服务器地址
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastClickTime <= 300) {
				return;
			} else {
				lastClickTime = currentTime;
			}

			if (playStarted && !playStopped) {
				if (seriesList != null && seriesList.size() > 0) {
					saveSeriesHistory(seriesList.get(currentSeriesIndex));
				}

				playStarted = false;
			}

			if (seriesAdapter != null) {
				seriesAdapter.selectedIndex = index;
				seriesAdapter.notifyDataSetChanged();
			}
			// Playback stops and the index moves even if the network check below returns; on
			// mobile data with the "mobileNetSwitch" preference off, the new episode is selected
			// but not loaded.
			videoView.stopPlayback();
			currentSeriesIndex = index;

			if (networkType.getNetworkType() != ConnectivityManager.TYPE_WIFI && !PreferenceUtil.getBoolean(VideoPlayActivity.this, "mobileNetSwitch", false)) {
				return;
			}
			videoView.setBackgroundColor(Color.BLACK);
			if (!loadingProgressBar.isShown()) {
				loadingProgressBar.setVisibility(View.VISIBLE);
			}
			startLocalServer();
			playCurrentSource();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		// Only the position is stored, and the HTML flag is always false; the bundle is kept for
		// onResume.
		if (outstate != null) {
			outstate.putLong("currentPlayPosition", savedPosition);
			outstate.putBoolean("isEnterHtml", false);
			savedState = outstate;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// The permission result is handed to PermissionUtil, which reports grants to
		// permissionCallback.
		PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults, permissionCallback);
	}

	// 原始播放地址为网页时，弹窗提示跳转到浏览器播放
	private void showJumpToBrowserDialog() {
		// The dialog needs a live page, a connection and a first URL object whose original URL is
		// non-empty and contains "html"; otherwise the failure is left as the error image.
		if (!activityAlive || !NetworkUtils.isNetworkConnected(this)) {
			return;
		}

		if (playInfo == null || playInfo.getUrlobj() == null
				|| playInfo.getUrlobj().size() <= 0) {
			return;
		}

		if (playInfo.getUrlobj().get(0).getOldplayUrl() == null
				|| TextUtils.isEmpty(playInfo.getUrlobj().get(0)
						.getOldplayUrl())) {
			return;
		}

		if (!playInfo.getUrlobj().get(0).getOldplayUrl().contains("html")) {
			return;
		}

		// The builder and its buttons are created once; the positive button reads the original URL
		// from playInfo when tapped, so it opens the latest failed source in WebActivity.
		if (jumpDialog == null) {
			jumpDialog = new CustomDialog.Builder(this);
			jumpDialog.setMessage(R.string.jump_to_browser);
			jumpDialog.setTitle(R.string.video_play_error);
			jumpDialog.titleBackground = R.mipmap.popup_title_bg;
			jumpDialog.setPositiveButton(R.string.jump_yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(VideoPlayActivity.this, WebActivity.class);
					intent.putExtra("webUrl",
							playInfo.getUrlobj().get(0).getOldplayUrl());
					startActivity(intent);
				}
			});

			jumpDialog.setNegativeButton(R.string.jump_no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}

		jumpDialog.create(false).show();
	}

	@Override
	public void OnControllerClick(int controlIndex) {
		// Controller actions: 0 toggles full screen, 1 plays the next episode, 2 shows the episode
		// side popup, 3 leaves, 4 toggles play and pause, 5 resumes. Codes 4 and 5 act only during
		// a running play and only when NetworkUtils.checkMobileNetSwitch returns true.
		switch (controlIndex) {
		// 切换播放屏幕状态
		case 0:
			// 竖屏
			if (screenOrientation == 1) {
				// 去除通知栏
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// Portrait to landscape: full-screen flags, a frame filling the window, the bottom
				// buttons hidden and landscape orientation requested. Bottom popups are hidden
				// because they anchor to views that are no longer shown.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				videoFrameLayout.setLayoutParams(params);
				playButtonLayout.setVisibility(View.GONE);
				// 设置横屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				videoView.setVideoLayout(1, videoAspectRatio);
				screenOrientation = 0;

				if (allSeriesPopup != null && allSeriesPopup.isShowing()) {
					allSeriesPopup.hide();
				}
				if (seriesBriefPopup != null && seriesBriefPopup.isShowing()) {
					seriesBriefPopup.hide();
				}
				if (downloadPopup != null && downloadPopup.isShowing()) {
					downloadPopup.hide();
				}
			}
			// 横屏
			else if (screenOrientation == 0) {
				// 去除pop
				if (seriesPopup != null && seriesPopup.isShowing()) {
					seriesPopup.dismiss();
				}
				// 取消全屏
				WindowManager.LayoutParams attr = getWindow()
						.getAttributes();
				// Landscape to portrait clears the full-screen flag and restores the frame to
				// videoHeight; the side episode popup is dismissed first because it belongs to the
				// full-screen layout.
				attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(attr);
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						videoHeight);
				videoFrameLayout.setLayoutParams(params);
				playButtonLayout.setVisibility(View.VISIBLE);
				// 设置竖屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				screenOrientation = 1;
				videoView.setVideoLayout(1, videoAspectRatio);
			}

			break;
		// 点击播放下一个节目
		case 1:
			// A skip logs the current episode's duration only if it advanced; playNextEpisode then
			// saves history and wraps at the end of the list.
			if (videoView != null && videoView.getCurrentPosition() > 0) {
				reportPlayLog(true);
			}
			playNextEpisode();
			break;
		// 显示当前视频剧集
		case 2:
			if (seriesList == null || seriesList.size() <= 0) {
				return;
			}
			// The side popup is highlighted on the current episode and shown from the right only
			// when it exists and is not already showing.
			if (seriesPopup != null && !seriesPopup.isShowing()) {
				seriesPopup.selectItem(currentSeriesIndex);
				if (!seriesPopup.isShowing()) {
					seriesPopup.showAtLocation(seriesPopup.anchorView,
							Gravity.RIGHT, 0, 0);
				}
			}
			break;
		// 返回按钮
		case 3:
			// Controller back saves history for a running play but, unlike the back key and back
			// button, sends no stop log.
			if (playStarted && !playStopped) {
				if (videoInfo.getmType() == 1) {
					if (seriesList != null && seriesList.size() > 0) {
						saveSeriesHistory(seriesList
								.get(currentSeriesIndex));
					}
				} else {
					saveSeriesHistory(null);
				}
			}
			finish();
			break;
		// 播放/暂停
		case 4:
			// Toggling goes through message 667 so the controller is hidden before pausing or
			// playing.
			if (NetworkUtils.checkMobileNetSwitch(VideoPlayActivity.this) && playStarted && !playStopped) {
				if (mediaPlayer != null
						&& messageHandler != null) {
					messageHandler.sendMessage(667);
				}
			}
			break;
		// 继续播放
		case 5:
			// Resuming goes through message 666, which hides the controller and plays.
			if (NetworkUtils.checkMobileNetSwitch(VideoPlayActivity.this) && playStarted && !playStopped) {

				if (mediaPlayer != null
						&& messageHandler != null) {
					messageHandler.sendMessage(666);
				}
			}

			break;
		default:
			break;
		}

	}
}
