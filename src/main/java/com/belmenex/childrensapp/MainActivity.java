/*
 * Runs the home screen: it builds the bottom tab bar and the first content fragment from the menu
 * categories passed in the launching intent, and attaches a sliding side menu with the user
 * profile and a grid of sub-pages. Background results come back as integer codes on a
 * MessageHandler whose callback updates the UI: update checks, download-record cleanup, the points
 * response, welcome-image caching and player-library download. A receiver driven by the per-minute
 * time tick enforces the usage limit and the timed audio stop, using timestamps kept in
 * preferences. A Messenger link to the audio player service drives the play-button animation and
 * tells the visible fragment to refresh. onCreate sends the start-up codes, onResume registers the
 * receiver once, and onDestroy releases the handler, unregisters the receiver and stops the
 * services.
 */
package com.belmenex.childrensapp;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.activity.AchieveActivity;
import com.belmenex.childrensapp.activity.AudioPlayActivity;
import com.belmenex.childrensapp.activity.CollectionActivity;
import com.belmenex.childrensapp.activity.DialogActivity;
import com.belmenex.childrensapp.activity.DownloadActivity;
import com.belmenex.childrensapp.activity.EditUserActivity;
import com.belmenex.childrensapp.activity.HistoryActivity;
import com.belmenex.childrensapp.activity.MyAlbumActivity;
import com.belmenex.childrensapp.activity.PhotoEditActivity;
import com.belmenex.childrensapp.activity.SearchActivity;
import com.belmenex.childrensapp.activity.SetActivity;
import com.belmenex.childrensapp.activity.SubmissionActivity;
import com.belmenex.childrensapp.adapter.SlidingMenuAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.ApkData;
import com.belmenex.childrensapp.datas.ApkInfo;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.CustomerInfoData;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.datas.IntegralDatas;
import com.belmenex.childrensapp.datas.SlidingMenuData;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.db.PictureCache;
import com.belmenex.childrensapp.downloader.DownloadService;
import com.belmenex.childrensapp.fragment.BaseHomeFragment;
import com.belmenex.childrensapp.fragment.BookFragment;
import com.belmenex.childrensapp.fragment.CartoonFragment;
import com.belmenex.childrensapp.fragment.CyclopediaFragment;
import com.belmenex.childrensapp.fragment.SongFragment;
import com.belmenex.childrensapp.fragment.StoryFragment;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.request.MultipartUploadThread;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.service.ApkListLoader;
import com.belmenex.childrensapp.service.AudioPlayerService;
import com.belmenex.childrensapp.service.EPGHeartService;
import com.belmenex.childrensapp.service.ServiceUtil;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.tools.TextHolder;
import com.belmenex.childrensapp.uistytle.CircleImageView;
import com.belmenex.childrensapp.uistytle.CustomDialog;
import com.belmenex.childrensapp.uistytle.GoTopImage;
import com.belmenex.childrensapp.uistytle.ImageText;
import com.belmenex.childrensapp.uistytle.IntegralToast;
import com.belmenex.childrensapp.uistytle.UpdateDialog;
import com.belmenex.childrensapp.util.AgeUtil;
import com.belmenex.childrensapp.util.BitmapUtil;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.FileUtils;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.PermissionUtil;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.belmenex.childrensapp.util.StatusBarUtil;
import com.belmenex.childrensapp.util.VersionUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides click handling it receives permission results, and it acts as the ApkListLoader
 * listener, so onApkFound and onJarFound are called back with the remote package and library data.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PathConstants, ActivityCompat.OnRequestPermissionsResultCallback,ApkListLoader.ApkListCallback {
	private static final String logTag = MainActivity.class.getSimpleName();
	private String avatarPath = null;
	private ChildrenApplication app = null;
	private ChildToast toast = null;
	private Context appContext = null;
	private SlidingMenu slidingMenu = null;
	private Animation rotateAnimation;
	private CircleImageView avatarView = null;
	private ImageView achieveImage = null;
	private GridView slidingGrid = null;
	private long pendingTime = 0;
	/**
	 * Time of the last back press that only showed the exit prompt; onKeyDown exits when a second
	 * press comes within 2000 ms of it.
	 */
	private long backPressTime = 0;
	private ChildToast backToast = null;
	private LinearLayout searchView = null;
	private ScreenUtil screenUtil = null;
	ImageText storyButton = null;
	private ImageText cartoonButton = null;
	private ImageText songButton = null;
	private ImageText cyclopediaButton = null;
	private ImageText playButton = null;
	private Fragment currentFragment = null;
	// 首页菜单集合
	private List<HomeMenuDatas> homeMenuList = null;
	private GoTopImage goTopView = null;
	View contentView = null;
	private Button loginButton = null;
	/**
	 * Copied from the "loginWay" preference in onCreate, default 1. Value 1 shows the login
	 * button, and the profile, avatar and points paths only run for value 4.
	 */
	private int loginWay = 1;
	private CircleImageView userAvatarView = null;
	private ImageView editImage = null;
	private RelativeLayout editLayout = null;
	private ImageView sexImage = null;
	private TextView ageText = null;
	private TextView nameText = null;
	private int age = 0;
	private CustomerInfoData customerInfo = null;
	private MultipartUploadThread avatarUploadTask = null;
	private ApkListLoader apkUpdater = null;
	private ApkInfo apkInfo = null;

	private ImageView updateTipsView = null;

	/**
	 * Result of StringCipher.decode on the stored user id; used only as the file name of the local
	 * avatar.
	 */
	private String encodedUserId = null;
	private SlidingMenuAdapter menuAdapter = null;

	/**
	 * Built around handlerCallback in onCreate and released and nulled in onDestroy, which is why
	 * the callbacks that may outlive the activity check it for null before sending.
	 */
	private MessageHandler messageSender = null;

	private DownloadDb audioDownloadDB = null;
	private DownloadDb videoDownloadDB = null;
	private List<VideoInfoData> videoDownloads = null;
	private List<VideoInfoData> audioDownloads = null;
	/**
	 * Set when the audio service connects; stays null until bindAudioService has succeeded, so
	 * sendPauseToAudioService does nothing before that.
	 */
	private Messenger audioServiceMessenger = null;
	/**
	 * Chooses what permissionCallback does after permission request 8 completes: true opens the
	 * update dialog, false opens photo editing.
	 */
	private boolean forceUpdate = false;
	private boolean audioServiceBound = false;
	/**
	 * Keeps onResume from registering the receiver and the brightness observer a second time; it
	 * is never cleared, so both stay registered until onDestroy.
	 */
	private boolean commandReceiverRegistered = false;

	LinearLayout bottomLayout = null;
	FrameLayout contentLayout = null;
	/**
	 * Written on the WelcomeImageTask worker thread and read by code 111 on the main thread after
	 * onPostExecute has sent that code.
	 */
	private Bitmap welcomeBitmap = null;
	private String cachePath = null;
	private String lastLoginTime = null;

	private boolean avatarUpdated = false;

	private IntegralDatas integralDatas = null;

	/**
	 * The incoming category whose trimmed name equals the cyclopedia string; it gets no tab and is
	 * only handed to StoryFragment as moreCategory.
	 */
	private CategoryDatas cyclopediaCategory = null;

	private IntegralToast integralToast = null;

	private TextView searchTitleText = null;

	/**
	 * Dispatches on msg.what and returns true for every code, handled or not; each case below
	 * either updates views or starts work on another thread.
	 */
	private Handler.Callback handlerCallback = new Handler.Callback() {
		@Override
		public final boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 31: {
					// Code 31: reads the update-list address saved in IndexDB and starts an
					// ApkListLoader that reports back through onApkFound and onJarFound, which in
					// turn send codes 32, 33, 34, 40 or 112.
					String updateUrl = new IndexDB(MainActivity.this).getValue("apkUpdateUrl");
					if (updateUrl != null && !TextUtils.isEmpty(updateUrl)) {
						apkUpdater = new ApkListLoader(MainActivity.this, updateUrl, messageSender);
						apkUpdater.listener = MainActivity.this;
						apkUpdater.start();
					}
				}
				break;

				case 32:
					if (MainActivity.this.menuAdapter != null) {
						// Codes 32 and 40 both set the adapter tip flag and show updateTipsView;
						// code 34 clears both.
						menuAdapter.showTip = true;
						menuAdapter.notifyDataSetChanged();
					}
					updateTipsView.setVisibility(View.VISIBLE);
					break;

				case 34:
					if (menuAdapter != null) {
						menuAdapter.showTip = false;
						menuAdapter.notifyDataSetChanged();
					}
					updateTipsView.setVisibility(View.INVISIBLE);
					break;

				case 35:
					// Code 35: opens each download table on first use, then deletes every record
					// whose stored file path no longer exists on disk, so the lists only keep
					// downloads whose files are still present.
					if (audioDownloadDB == null) {
						audioDownloadDB = new DownloadDb(MainActivity.this, "AudioDownloads");
					}
					if (videoDownloadDB == null) {
						videoDownloadDB = new DownloadDb(MainActivity.this, "VideoDownloads");
					}
					videoDownloads = videoDownloadDB.getAllData();
					if (videoDownloads != null) {
						if (videoDownloads.size() > 0) {
							for (int i = 0; i < videoDownloads.size(); i++) {
								if (!FileUtils.isFileExists(videoDownloads.get(i).getmFilePath())) {
									videoDownloadDB.deleteDataById(videoDownloads.get(i).getmVideoId());
								}
							}
						}
					}
					audioDownloads = audioDownloadDB.getAllData();
					if (audioDownloads != null) {
						if (audioDownloads.size() > 0) {
							for (int i = 0; i < audioDownloads.size(); i++) {
								if (!FileUtils.isFileExists(audioDownloads.get(i).getmFilePath())) {
									audioDownloadDB.deleteDataById(audioDownloads.get(i).getmVideoId());
								}
							}
						}
					}
					break;

				case 36: {
					// Codes 36 and 37 do the same work for the audio and the video table, on a new
					// thread so the database stays off the main thread: stop DownloadService if it
					// is running, then mark every record that is neither finished (getmIsFinish
					// not 1) nor already paused as paused by writing 1 by id.
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (ServiceUtil.isServiceRunning(MainActivity.this, "com.belmenex.childrensapp.downloader.DownloadService")) {
								ServiceUtil.stopService(MainActivity.this, DownloadService.tag);
							}
							DownloadDb dlDb = new DownloadDb(MainActivity.this, "AudioDownloads");
							List<VideoInfoData> videoPlayList = dlDb.getAllData();
							if (videoPlayList.size() > 0) {
								for (int i = 0; i < videoPlayList.size(); i++) {
									if (videoPlayList.get(i).getmIsFinish() != 1 && !videoPlayList.get(i).ismIsPause()) {
										boolean isExists = dlDb.isExistById(videoPlayList.get(i).getmVideoId());
										if (isExists) {
											dlDb.updateIsPauseById(1, videoPlayList.get(i).getmVideoId());
										}
									}
								}
							}
						}
					}).start();
				}
				break;

				case 37: {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (ServiceUtil.isServiceRunning(MainActivity.this, "com.belmenex.childrensapp.downloader.DownloadService")) {
								ServiceUtil.stopService(MainActivity.this, DownloadService.tag);
							}
							DownloadDb dlDb = new DownloadDb(MainActivity.this, "VideoDownloads");
							List<VideoInfoData> videoPlayList = dlDb.getAllData();
							if (videoPlayList.size() > 0) {
								for (int i = 0; i < videoPlayList.size(); i++) {
									if (videoPlayList.get(i).getmIsFinish() != 1
											&& !videoPlayList.get(i).ismIsPause()) {
										boolean isExists = dlDb.isExistById(videoPlayList.get(i).getmVideoId());
										if (isExists) {
											dlDb.updateIsPauseById(1, videoPlayList.get(i).getmVideoId());
										}
									}
								}
							}
						}
					}).start();
				}
				break;

				case 999: {
					RequestConfig config = (RequestConfig) msg.obj;
					if ("request_success".equals(
							config.failureMessage)) {
					}
				}
				break;

				case 38:
					// Code 38 carries the result of the points request built at the end of
					// onCreate; a failureMessage of "request_success" is the success case here.
					RequestConfig config = (RequestConfig) msg.obj;
					if ("request_success".equals(
							config.failureMessage)) {
						String jsonData = config.action;
						integralDatas = ResponseParser.parseIntegral(jsonData);
						if (integralDatas != null) {
							// A toast appears only when the parsed return code is "0", the result
							// is 1 and the stored login way is 4. With getAddScore 5 and
							// getIntegral 120 it reads 5 followed by the points word, then the
							// second text with 120.
							if (integralDatas.getReturnCode().equals("0")) {
								int isToday = integralDatas.getResult();
								if (isToday == 1) {
									int fromWay = PreferenceUtil.getInt(MainActivity.this, "loginWay", 1);
									if (fromWay == 4) {
										integralToast = new IntegralToast(MainActivity.this);
										integralToast.show(integralDatas.getResultObj().getAddScore() + getResources().getString(R.string.integral),
												getResources().getString(R.string.integral_text2) + integralDatas.getResultObj().getIntegral() + getResources().getString(R.string.integral));
									}
								}
							}
						}
					}
					break;

				// Code 40, sent by onApkFound when the update mode is "1": shows the tip, then a
				// dialog with the server's remind text or, if that is empty, the default
				// force-update text.
				case 40: {
					if (menuAdapter != null) {
						menuAdapter.showTip = true;
						menuAdapter.notifyDataSetChanged();
					}
					updateTipsView.setVisibility(View.VISIBLE);

					CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
					String remind = null;
					if (MainActivity.this.apkInfo != null) {
						remind = MainActivity.this.apkInfo.getRemind();
					}
					if (remind == null || TextUtils.isEmpty(remind)) {
						remind = MainActivity.this.getResources().getString(R.string.force_update_dialog_content);
					}
					builder.message = remind;
					builder.title = "";
					builder.imageId = R.mipmap.update_top;
					builder.messageTextSize = 20;
					builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The version is checked again on OK; on API 23 and later forceUpdate
							// is set before permission request 8, so permissionCallback opens
							// UpdateDialog once the request is done, while older versions open it
							// at once.
							if (apkInfo != null &&
									apkInfo.getVersionCode() > VersionUtil.getVersionCode(MainActivity.this)) {
								if (Build.VERSION.SDK_INT >= 23) {
									forceUpdate = true;
									PermissionUtil.requestPermission(MainActivity.this,
											8,
											permissionCallback);
								} else {
									UpdateDialog dialog1 = UpdateDialog.newInstance(apkInfo);
									FragmentManager fragmentManager = getFragmentManager();
									dialog1.show(fragmentManager.beginTransaction(), UpdateDialog.TAG);
								}
							}
						}
					});
					CustomDialog dialog = builder.create(true);
					dialog.show();

				}
				break;

				case 111:
					// Code 111: replaces the single stored picture in the "PictureOne" cache with
					// the downloaded welcome bitmap as PNG bytes; clear runs before replace so one
					// row is kept, and a write failure is ignored before the helper is closed.
					if (welcomeBitmap != null) {
						PictureCache pictureCache = new PictureCache(MainActivity.this, "PictureOne");
						BitmapDrawable welcomeDrawable = new BitmapDrawable(welcomeBitmap);
						pictureCache.clear();
						ContentValues values = new ContentValues();
						values.put("picture", PictureCache.toPngBytes(welcomeDrawable));
						try {
							pictureCache.dbHelper.getWritableDatabase().replace(pictureCache.tableName, null, values);
						} catch (Exception e) {

						}
						pictureCache.dbHelper.close();
					}

					break;
				case 112:
					// Code 112, sent by onJarFound: with a network connection it creates the
					// library folder, then downloads the jar when the file is missing or when
					// onJarFound stored the "isDownloadPlayJarLib" flag as true.
					boolean networkAvailable = NetworkUtils.isNetworkConnected(MainActivity.this);
					try {
						if (networkAvailable) {
							File jarLibDest = new File("data/data/com.belmenex.childrensapp/jarLibFile/");
							if (!jarLibDest.exists()) {
								jarLibDest.mkdirs();
							}
							File jarFile = new File("data/data/com.belmenex.childrensapp/jarLibFile/"
									+ "playjarlib" + ".jar");
							if (!jarFile.exists()) {
								downloadPlayJarLib();
							} else {
								if (PreferenceUtil.getBoolean(MainActivity.this, "isDownloadPlayJarLib", false)) {
									downloadPlayJarLib();
								}
							}
						}
					} catch (Exception e) {

					}
					break;
			}
			return true;
		}
	};


	/**
	 * Registered in onResume for three actions: the system time tick, sent once a minute, drives
	 * the usage-limit and timer checks, "destoryActivity" finishes the activity, and "updatePhote"
	 * reloads and uploads the avatar.
	 */
	public BroadcastReceiver commandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
				// 启动EPG心跳
				if (!ServiceUtil.isServiceRunning(MainActivity.this,
						EPGHeartService.class.getName())) {
					startEpgService();
				}

				// The usage limit is checked only while "useTimeSwitch" is on and a rest period
				// has not started yet.
				if (PreferenceUtil.getBoolean(MainActivity.this, "useTimeSwitch", false)
						&& !PreferenceUtil.getBoolean(MainActivity.this, "isRest", false)) {
					long currentTime = System.currentTimeMillis();
					// When "finishApkTime" is missing, the default of now plus 15 minutes keeps
					// the limit from firing on this tick.
					long apkFinishTime = PreferenceUtil.getLong(MainActivity.this, "finishApkTime",
							currentTime + (15 * 60 * 1000));
					// 判断时间为一分钟,说明程序一分钟才刷新一次
					if ((apkFinishTime <= currentTime && apkFinishTime > (currentTime - (60 * 1000)))
							|| (apkFinishTime - currentTime < 0)) {
						// Setting "isRest" first stops this branch on later ticks; audio is paused
						// through the service, the two players are paused by broadcast, and
						// DialogActivity is started as a new task.
						PreferenceUtil.putBoolean(MainActivity.this, "isRest", true);
						sendPauseToAudioService();
						Intent pauseIntent = new Intent();
						pauseIntent.setAction("pauseVideoPlay");
						sendBroadcast(pauseIntent);

						Intent bookVideoPauseIntent = new Intent();
						bookVideoPauseIntent.setAction("pauseBookPlay");
						sendBroadcast(bookVideoPauseIntent);

						Intent dialogIntent = new Intent(MainActivity.this, DialogActivity.class);
						dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(dialogIntent);
					}
				}

				updateRestTime();
				// Timed audio stop runs only when both the set duration and the stop time are
				// above 0; when the stop time is reached, it is reset to 0 so the pause and toast
				// happen once.
				if (PreferenceUtil.getLong(MainActivity.this, "settingAudioPlayTime", 0l) > 0l
						&& PreferenceUtil.getLong(MainActivity.this, "stopAudioPlayTime", 0l) > 0l) {
					if (ServiceUtil.isServiceRunning(MainActivity.this, AudioPlayerService.class.getName())) {
						long currentTime = System.currentTimeMillis();
						long audioFinishTime = PreferenceUtil.getLong(MainActivity.this, "stopAudioPlayTime", 0l);
						if ((audioFinishTime <= currentTime && audioFinishTime > (currentTime - (60 * 1000)))
								|| (audioFinishTime - currentTime < 0)) {
							PreferenceUtil.putLong(MainActivity.this, "stopAudioPlayTime", 0l);
							sendPauseToAudioService();
							toast.show(getResources().getString(R.string.timer_stop_play));
						}
					} else {
						// With no audio service running the timer is cleared, so it cannot fire
						// later against some other playback.
						PreferenceUtil.putLong(MainActivity.this, "stopAudioPlayTime", 0l);
					}
				}
			} else if (intent.getAction().equals("destoryActivity")) {
				finish();
			} else if (intent.getAction().equals("updatePhote")) {
				// The photo at avatarPath is read back from disk; when it is too large for a
				// texture it is scaled to width 512 keeping its ratio, so 2048 by 4096 becomes 512
				// by 4096 times 512/2048, which is 1024.
				Bitmap bmp = BitmapFactory.decodeFile(avatarPath);
				if (bmp != null) {
					if (CommonUtils.isTextureSizeExceeded(bmp.getWidth(), bmp.getHeight())) {
						int newWidth = 512;
						int newHeight = (int) (bmp.getHeight() * (newWidth / (bmp.getWidth() * 1.0)));
						bmp = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
					}

					avatarView.setImageBitmap(bmp);
					userAvatarView.setImageBitmap(bmp);

					// The upload only runs when the profile data holds an update address;
					// app.isPlaying and avatarUpdated are set first, and avatarUpdated is later
					// passed to AchieveActivity.
					if (customerInfo != null && customerInfo.getUpdateCustomerAccountInfoUrl() != null) {
						app.isPlaying = true;
						avatarUpdated = true;
						// Existing percent signs are doubled so that String.format leaves them as
						// they were and only fills %1$s with the user token.
						String url = CommonUtils.appendUrlParam(customerInfo.getUpdateCustomerAccountInfoUrl().replace("%", "%%"),
								"usertoken=%1$s&type=AndroidMobile");
						url = String.format(url, app.getUserToken());


						Map<String, Object> params = new HashMap<String, Object>();
						params.put("avatar", new File(avatarPath));

						// The new avatar goes as a multipart "avatar" file field on a background
						// thread.
						avatarUploadTask = new MultipartUploadThread(
								getApplicationContext(), null, 0, params, url);
						avatarUploadTask.start();
					}
				}
			}
		}
	};

	/**
	 * Copies the remote package data into apkInfo and chooses a code: a newer remote version with
	 * mode "0" sends 32 (tip only), with mode "1" sends 40 (forced dialog), any other mode sends
	 * nothing, and an equal or older one sends 34. With local 12 and remote 13 in mode "1", code
	 * 40 is sent.
	 */
	@Override
	public final void onApkFound(ApkData apkData) {
		try {
			if (apkData != null) {
				apkInfo = new ApkInfo();
				apkInfo.setName(apkData.getName());
				apkInfo.setPackageName(apkData.getPackageName());
				apkInfo.setUpdateTime(apkData.getUpdateTime());
				// If the length or the version code is not numeric, the exception is swallowed:
				// apkInfo stays partly filled and no code is sent.
				apkInfo.setLength(Long.valueOf(apkData.getLength()));
				apkInfo.setVersionCode(Integer.parseInt(apkData.getVersionCode()));
				apkInfo.setVersionName(apkData.getVersionName());
				apkInfo.setDescription(apkData.getDescription());
				apkInfo.setDownloadLink(apkData.getDownloadUrl());
				// 设置更新方式
				apkInfo.setUpdateMode(apkData.getUpdateMode());
				apkInfo.setImageLogo(R.mipmap.logo);
				apkInfo.setRemind(apkData.getRemind());
				if (apkData.getImageUrl() != null) {
					apkInfo.setImage(apkData.getImageUrl());
				}
			} else {
				// A null result clears apkInfo and sends code 33, and nothing more happens.
				apkInfo = null;
				if (messageSender != null) {
					messageSender.send(33);
				}
			}

			if (apkInfo != null && apkInfo.getDownloadLink() != null && messageSender != null) {
				if (VersionUtil.getVersionCode(this) < apkInfo.getVersionCode()) {
					if (apkInfo.getUpdateMode().equals("0")) {
						messageSender.send(32);
					} else if (apkInfo.getUpdateMode().equals("1")) {
						messageSender.send(40);
					}
				} else {
					messageSender.send(34);
				}
			}
		} catch (Exception e) {

		}
	}


	/**
	 * Handles the player-library entry: a non-empty description is stored under
	 * "videoPlaySupportWeb", and if the address, version name or version code differs from what
	 * IndexDB holds, the new values are saved and "isDownloadPlayJarLib" is set true. An empty
	 * address stores false. Code 112 then makes the handler decide whether to download.
	 */
	@Override
	public final void onJarFound(ApkData apkData) {
		try {
			if (apkData != null) {
				IndexDB indexDB = new IndexDB(MainActivity.this);
				boolean isDownloadPlayJarLib = false;
				if (apkData.getDescription() != null && !TextUtils.isEmpty(apkData.getDescription())
						&& apkData.getDescription().length() > 0) {
					indexDB.putValue("videoPlaySupportWeb", apkData.getDescription());
				}

				String downloadLink = apkData.getDownloadUrl();
				if (downloadLink != null && !TextUtils.isEmpty(downloadLink)) {
					String versionName = apkData.getVersionName();
					String versionCode = apkData.getVersionCode();
					String playJarLibUrl = indexDB.getValue("playJarLibUrl");
					String playJarLibVersionName = indexDB.getValue("playJarLibVersionName");
					String playJarLibVersionCode = indexDB.getValue("playJarLibVersionCode");
					if (isValueChanged(playJarLibUrl, downloadLink)
							|| isValueChanged(playJarLibVersionName, versionName)
							|| isValueChanged(playJarLibVersionCode, versionCode)) {
						isDownloadPlayJarLib = true;
						indexDB.putValue("playJarLibUrl", downloadLink);
						indexDB.putValue("playJarLibVersionName", versionName);
						indexDB.putValue("playJarLibVersionCode", versionCode);
					} else {
						isDownloadPlayJarLib = false;
					}
					PreferenceUtil.putBoolean(MainActivity.this, "isDownloadPlayJarLib", isDownloadPlayJarLib);

				} else {
					PreferenceUtil.putBoolean(MainActivity.this, "isDownloadPlayJarLib", false);
				}

				if (messageSender != null) {
					messageSender.send(112);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * True when the current value is non-empty and the stored one is empty, null or different;
	 * false whenever the current value is empty. ("", "2") gives true, ("2", "2") gives false, and
	 * ("2", null) gives false, so a missing server value never forces a download.
	 */
	private static boolean isValueChanged(String lastValue, String currentValue) {
		boolean finalValue = false;
		if (currentValue != null && !TextUtils.isEmpty(currentValue)) {
			if (lastValue != null && !TextUtils.isEmpty(lastValue)) {
				if (!lastValue.equals(currentValue)) {
					finalValue = true;
				} else {
					finalValue = false;
				}
			} else {
				finalValue = true;
			}
		}

		return finalValue;
	}

	/**
	 * Builds everything in order: window padding, handler and event bus, menu filtering, views,
	 * sliding menu, first fragment, start-up codes, usage and rest timestamps, welcome image and
	 * the daily points request. messageSender must exist before any send below.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		StatusBarUtil statusBarUtil = new StatusBarUtil(this);
		// With a navigation bar on Lollipop or later, the content view gets bottom padding equal
		// to the bar height so the tab bar is not hidden behind it.
		if (StatusBarUtil.hasNavigationBar(getWindowManager())) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().getDecorView().findViewById(android.R.id.content).setPadding(0, 0, 0, StatusBarUtil.getNavigationBarHeight(this));
			} else {
				statusBarUtil.applyStatusBarColor();
			}
		} else {
			statusBarUtil.applyStatusBarColor();
		}

		messageSender = new MessageHandler(handlerCallback);
		// Registration makes onEventMainThread receive TextHolder events; onDestroy unregisters
		// it.
		EventBus.getDefault().register(this);
		appContext = getApplicationContext();
		app = ChildrenApplication.getInstance();
		toast = new ChildToast(MainActivity.this);
		loginWay = PreferenceUtil.getInt(MainActivity.this, "loginWay", 1);
		customerInfo = (CustomerInfoData) getIntent().getSerializableExtra("customerInfoData");
		// 获取首页菜单集合
		homeMenuList = new ArrayList<HomeMenuDatas>();

		// For login way 4 the avatar path becomes the external storage root, then
		// "/ChildrensApp/Picture/", then the decoded user id with ".jpg". It stays null when there
		// is no storage or the folder cannot be made, and every avatar loader then falls back to
		// the default icon.
		if (PreferenceUtil.getInt(MainActivity.this, "loginWay", 1) == 4) {
			String userId = PreferenceUtil.getString(MainActivity.this, "userId", "");
			new StringCipher();
			encodedUserId = StringCipher.decode(userId, StringCipher.appKey);

			if (CommonUtils.getExternalStoragePath() != null) {
				avatarPath = CommonUtils.getExternalStoragePath();
			} else {
				avatarPath = null;
				toast.show(R.string.not_sd);
			}

			// 创建头像路径
			if (avatarPath != null) {
				avatarPath += "/ChildrensApp/Picture/";
				if (!CommonUtils.ensureDirectory(avatarPath)) {
					avatarPath = null;
				} else {
					avatarPath += encodedUserId + ".jpg";
				}
			}
		}

		List<CategoryDatas> initMenuList = (List<CategoryDatas>) getIntent()
				.getSerializableExtra("home_menu");

		// Keeps, in intent order, only the categories whose trimmed name equals the story, song,
		// cartoon or book string; the cyclopedia category is kept apart and all others are
		// dropped. The tab buttons and all index-based lookups depend on this order.
		if (initMenuList != null) {
			for (int i = 0; i < initMenuList.size(); i++) {
				if (initMenuList.get(i).getName().trim().equals(getResources().getString(R.string.story).trim())
						|| initMenuList.get(i).getName().trim()
						.equals(getResources().getString(R.string.song).trim())
						|| initMenuList.get(i).getName().trim()
						.equals(getResources().getString(R.string.cartoon).trim())
						|| initMenuList.get(i).getName().trim()
						.equals(getResources().getString(R.string.book).trim())) {
					HomeMenuDatas datas = new HomeMenuDatas();
					datas.setmId(initMenuList.get(i).getId());
					datas.setmName(initMenuList.get(i).getName());
					datas.setmSubCategoryUrl(initMenuList.get(i).getSubCategoryUrl());
					datas.setmProgramListUrl(initMenuList.get(i).getProgramListUrl());
					datas.setmPoster(initMenuList.get(i).getPoster());
					datas.setmLogo(initMenuList.get(i).getLogo());
					datas.setmHpbcUrl(initMenuList.get(i).getHpbcUrl());
					// getTabIcons returns the normal icon at index 0 and the selected icon at
					// index 1.
					datas.setmDefaultLogo(getTabIcons(initMenuList.get(i).getName())[0]);
					datas.setmFocusLogo(getTabIcons(initMenuList.get(i).getName())[1]);
					datas.setmGetMoreUrl(initMenuList.get(i).getGetMoreUrl());
					datas.setmProgramsAnDepisodesUrl(initMenuList.get(i).getProgramsAnDepisodesUrl());
					homeMenuList.add(datas);

				} else if (initMenuList.get(i).getName().trim()
						.equals(getResources().getString(R.string.cyclopedia).trim())) {
					cyclopediaCategory = initMenuList.get(i);
				}
			}
		}

		contentLayout = (FrameLayout) findViewById(R.id.fragment_content);
		contentView = findViewById(R.id.mylayout);
		bottomLayout = (LinearLayout) findViewById(R.id.main_buttom_layout);
		screenUtil = new ScreenUtil();
		// 侧滑菜单
		avatarView = (CircleImageView) findViewById(R.id.sliding_menu_imageview);

		if (PreferenceUtil.getInt(MainActivity.this, "loginWay", 1) == 4) {
			loadUserAvatar(avatarView);
		} else {
			avatarView.setImageResource(R.mipmap.nav_icon_user);
		}

		achieveImage = (ImageView) findViewById(R.id.achieve_imageview);
		searchView = (LinearLayout) findViewById(R.id.searchView);
		// 返回顶端
		goTopView = (GoTopImage) findViewById(R.id.goto_top);
		updateTipsView = (ImageView) findViewById(R.id.update_tips);

		storyButton = (ImageText) findViewById(R.id.btn_Story);
		cartoonButton = (ImageText) findViewById(R.id.btn_cartoon);
		songButton = (ImageText) findViewById(R.id.btn_song);
		cyclopediaButton = (ImageText) findViewById(R.id.btn_cyclopedia);
		playButton = (ImageText) findViewById(R.id.btn_play);
		searchTitleText = (TextView) findViewById(R.id.search_title_text);
		if (app.getPlayList() != null) {
			app.getPlayList().size();
		}

		// 设置播放按钮的默认图片
		playButton.setImage(R.mipmap.tabbar_icon_play);
		playButton.textView.setVisibility(View.GONE);

		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.main_play_img_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);

		int screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

		int paddingSize = DensityUtil.dp2px(MainActivity.this, 6.7f);
		// The avatar is made square at one eighth of the screen width less 6.7 dp, so a
		// 1080-pixel-wide screen starts from 135 pixels before the padding is taken off.
		ScreenUtil.setViewSize(avatarView, (screenWidth / 8) - paddingSize, (screenWidth / 8) - paddingSize);

		// Runs after the first layout, when the story button has a real height, and removes itself
		// so it runs once. The bottom bar becomes that height plus 15 dp, or 80 dp if the height
		// is still 0, and the content's bottom margin is the bar height less 20 dp, so the content
		// runs 20 dp under the bar.
		storyButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				storyButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int bottomButtonHeight = storyButton.getHeight();
				RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomLayout
						.getLayoutParams();
				bottomParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				if (bottomButtonHeight == 0) {
					bottomParams.height = DensityUtil.dp2px(MainActivity.this, 80f);
				} else {
					bottomParams.height = bottomButtonHeight + DensityUtil.dp2px(MainActivity.this, 15f);
				}

				bottomLayout.setLayoutParams(bottomParams);

				RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				contentParams.bottomMargin = bottomParams.height - DensityUtil.dp2px(MainActivity.this, 20f);
				contentLayout.setLayoutParams(contentParams);
			}
		});

		updateHomeButtons();

		// The menu layout is attached here, so the profile views below can only be looked up
		// through slidingMenu after setMenu has run.
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(0);
		slidingMenu.setTouchModeAbove(2);
		slidingMenu.setShadowDrawable(R.mipmap.sliding_shaow);
		slidingMenu.setFadeEnabled(true);
		slidingMenu.setFadeDegree(0.80f);
		slidingMenu.setFitsSystemWindows(true);
		slidingMenu.setBehindOffsetRes(R.dimen.sliding_behind_offset);
		slidingMenu.attachToActivity(this, 0);
		slidingMenu.setMenu(R.layout.slidinglayout);

		editLayout = (RelativeLayout) slidingMenu.findViewById(R.id.edit_layout);
		sexImage = (ImageView) slidingMenu.findViewById(R.id.sex);
		ageText = (TextView) slidingMenu.findViewById(R.id.user_info_age);
		nameText = (TextView) slidingMenu.findViewById(R.id.user_info_name);
		editImage = (ImageView) slidingMenu.findViewById(R.id.edit_imageView);
		userAvatarView = (CircleImageView) slidingMenu.findViewById(R.id.user_logo_imageview);

		if (PreferenceUtil.getInt(MainActivity.this, "loginWay", 1) == 4) {
			loadUserAvatar(userAvatarView);
		} else {
			userAvatarView.setImageResource(R.mipmap.user_icon);
		}
		loginButton = (Button) slidingMenu.findViewById(R.id.login_button);
		loginButton.setOnClickListener(this);
		editImage.setOnClickListener(this);
		editLayout.setOnClickListener(this);

		ImageView sex = sexImage;
		TextView age = ageText;
		TextView nickName = nameText;

		// Sex, age and nickname are shown only for login way 4 with profile data; without a
		// nickname, or for any other login way, sex and name are hidden and the age field shows
		// the edit prompt.
		if (PreferenceUtil.getInt(MainActivity.this, "loginWay", 1) == 4) {
			if (customerInfo != null) {
				sex.setVisibility(View.VISIBLE);
				if (customerInfo.getSex() == 1) {
					// 女
					sex.setImageResource(R.mipmap.icon_female);
				} else {
					// 男
					sex.setImageResource(R.mipmap.icon_male);
				}

				if (customerInfo.getBirthday() != null && !TextUtils.isEmpty(customerInfo.getBirthday())) {
					int usreAge = AgeUtil.getAge(customerInfo.getBirthday());
					this.age = usreAge;
					age.setText(usreAge + getResources().getString(R.string.old));
				}

				if (customerInfo.getNickname() != null && !TextUtils.isEmpty(customerInfo.getNickname())) {
					nickName.setVisibility(View.VISIBLE);
					nickName.setText(customerInfo.getNickname());
				} else {
					sex.setVisibility(View.GONE);
					nickName.setVisibility(View.GONE);
					age.setText(R.string.edit_user_info);
				}
			} else {
				sex.setVisibility(View.GONE);
				nickName.setVisibility(View.GONE);
				age.setText(R.string.edit_user_info);
			}
		} else {
			sex.setVisibility(View.GONE);
			nickName.setVisibility(View.GONE);
			age.setText(R.string.edit_user_info);
		}

		userAvatarView.setOnClickListener(this);

		// Login way 1 shows the login button; every other value hides it while giving it the exit
		// text.
		if (loginWay == 1) {
			loginButton.setVisibility(View.VISIBLE);
			loginButton.setText(getResources().getString(R.string.login));
		} else {
			loginButton.setVisibility(View.GONE);
			loginButton.setText(getResources().getString(R.string.exit));
		}

		slidingGrid = (GridView) slidingMenu.findViewById(R.id.sliding_gridview);
		List<SlidingMenuData> menuImates = buildSlidingMenuItems();
		menuAdapter = new SlidingMenuAdapter(MainActivity.this, menuImates);
		slidingGrid.setAdapter(menuAdapter);
		slidingGrid.setOnItemClickListener(this);

		// 侧滑的监听
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			// The content behind the menu is dimmed to half while the menu is open and restored
			// when it closes.
			@Override
			public void onOpen() {
				contentView.setAlpha(0.5f);
			}
		});

		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				contentView.setAlpha(1.0f);
			}
		});

		avatarView.setOnClickListener(this);
		achieveImage.setOnClickListener(this);
		storyButton.setOnClickListener(this);
		cartoonButton.setOnClickListener(this);
		songButton.setOnClickListener(this);
		cyclopediaButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		searchView.setOnClickListener(this);

		// Code 35 cleans the download tables before the first fragment is shown.
		messageSender.send(35);
		// The first kept category picks the opening fragment by its trimmed name. A name that
		// matches none leaves position at -1, so nothing is added, currentFragment stays null and
		// the story background is used; book uses position 4 and the book search text.
		if (homeMenuList != null && homeMenuList.size() > 0) {
			String menuName = homeMenuList.get(0).getmName();
			Fragment fragment = null;
			int position = -1;
			int backgroundColor = R.color.story_bg;

			if (menuName != null && !TextUtils.isEmpty(menuName)) {
				menuName = menuName.trim();

				if (menuName.equals(getResources().getString(R.string.story).trim())) {
					position = 0;
					backgroundColor = R.color.story_bg;
				} else if (menuName.equals(getResources()
						.getString(R.string.cartoon).trim())) {
					position = 1;
					backgroundColor = R.color.cartoon_bg;
				} else if (menuName.equals(getResources()
						.getString(R.string.song).trim())) {
					position = 2;
					backgroundColor = R.color.song_bg;
				} else if (menuName.equals(getResources().getString(
						R.string.cyclopedia).trim())) {
					position = 3;
					backgroundColor = R.color.cyclopedia_bg;
				} else if (menuName.equals(getResources().
						getString(R.string.book).trim())) {
					position = 4;
					backgroundColor = R.color.cyclopedia_bg;
				}
			}


			if (position == 4) {
				searchTitleText.setText(R.string.search_book);
			} else {
				searchTitleText.setText(R.string.search_other);
			}

			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();

			switch (position) {
				case 0:
					fragment = new StoryFragment();
					((StoryFragment) fragment).menu = homeMenuList
							.get(0);
					((StoryFragment) fragment).moreCategory = cyclopediaCategory;
					transaction.add(R.id.fragment_content, fragment, StoryFragment.TAG);
					break;

				case 1:
					fragment = new CartoonFragment();
					((CartoonFragment) fragment).homeMenu = homeMenuList
							.get(0);
					transaction.add(R.id.fragment_content, fragment, CartoonFragment.TAG);
					break;

				case 2:
					fragment = new SongFragment();
					((SongFragment) fragment).menu = homeMenuList
							.get(0);
					transaction.add(R.id.fragment_content, fragment,
							SongFragment.TAG);
					break;

				case 3:
					fragment = new CyclopediaFragment();
					((CyclopediaFragment) fragment).menu = homeMenuList
							.get(0);
					transaction.add(R.id.fragment_content, fragment,
							CyclopediaFragment.TAG);
					break;

				case 4:
					fragment = new BookFragment();
					((BookFragment) fragment).homeMenu = homeMenuList
							.get(0);
					transaction.add(R.id.fragment_content, fragment,
							BookFragment.TAG);
					break;
			}

			// commitAllowingStateLoss lets the transaction go through even if state has already
			// been saved.
			transaction.commitAllowingStateLoss();

			currentFragment = fragment;

			setWindowBackground(backgroundColor);
		}

		// 启动EPG心跳
		startEpgService();
		messageSender.send(31);

		messageSender.send(36);
		messageSender.send(37);
		// 初始化音乐定时播放时间
		PreferenceUtil.putLong(MainActivity.this, "settingAudioPlayTime", 0l);
		PreferenceUtil.putLong(MainActivity.this, "stopAudioPlayTime", 0l);

		// The usage deadline is the configured "settingUesTime", default 15 minutes, added to the
		// launch time: a 30-minute setting with a launch at 10:00 gives 10:30, which the time tick
		// compares against.
		PreferenceUtil.putLong(MainActivity.this, "finishApkTime",
				PreferenceUtil.getLong(MainActivity.this, "settingUesTime",
						15 * 60 * 1000L) + System.currentTimeMillis());
		PreferenceUtil.putLong(MainActivity.this, "openApkTime",
				System.currentTimeMillis());

		// With the rest switch on and a rest in progress, a launch before "reStartApkTime" shows
		// DialogActivity again. Once that time has passed, or with the switch off, the rest is
		// cleared and "isNeedResetApkStartTime" is set so updateRestTime later stores a new
		// restart time.
		if (PreferenceUtil.getBoolean(MainActivity.this, "restTimeSwitch", false)) {
			if (PreferenceUtil.getBoolean(MainActivity.this, "isRest", false)) {
				// The fallback of 15 minutes in milliseconds is an epoch-based instant long past,
				// so a missing key always counts as the rest having ended.
				if (System.currentTimeMillis() < PreferenceUtil.getLong(MainActivity.this, "reStartApkTime",
						15 * 60 * 1000L)) {
					PreferenceUtil.putBoolean(MainActivity.this, "isNeedResetApkStartTime", false);
					Intent dialogIntent = new Intent(MainActivity.this, DialogActivity.class);
					dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(dialogIntent);
				} else {
					PreferenceUtil.putBoolean(MainActivity.this, "isNeedResetApkStartTime", true);
					PreferenceUtil.putBoolean(MainActivity.this, "isRest", false);
				}
			}
		} else {
			PreferenceUtil.putBoolean(MainActivity.this, "isNeedResetApkStartTime", true);
			PreferenceUtil.putBoolean(MainActivity.this, "isRest", false);
		}

		if (NetworkUtils.isMobileNetwork(this)) {
			ChildToast toast = new ChildToast(appContext);
			toast.show(R.string.net_moblie);
		}

		boolean isNetConnected = NetworkUtils
				.isNetworkConnected(MainActivity.this);
		if (isNetConnected) {
			// A new welcome picture is downloaded only when a connection exists and
			// "isDownLoadPicture" is true; the bitmap comes back through code 111.
			boolean isDownLoadPicture = PreferenceUtil.getBoolean(MainActivity.this, "isDownLoadPicture", false);
			if (isDownLoadPicture) {// 是否有需要更新的图片
				IndexDB indexDB = new IndexDB(MainActivity.this);
				String url = indexDB.getValue("welecomePictureUrl");
				if (url != null && !TextUtils.isEmpty(url)) {
					new WelcomeImageTask().execute(url.trim());
				}
			}
		}

		VolleyRequest request = new VolleyRequest(MainActivity.this);
		IndexDB indexDB = new IndexDB(MainActivity.this);
		String url = indexDB.getValue("addMemberPointsUrl");
		String data = getResources().getString(R.string.today_login);

		// Text containing Chinese characters is URL-encoded as UTF-8 before it goes into the
		// query.
		if (CommonUtils.containsChinese(data)) {
			try {
				data = URLEncoder.encode(data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (url != null && !TextUtils.isEmpty(url)) {
			// The stored address has its percent signs doubled before the parameters are formatted
			// in. The encoded description is a format argument, so its own percent escapes are not
			// read as format codes, and the token slot gets the literal "%s".
			String requestUrl = CommonUtils
					.appendUrlParam(
							url.replace("%", "%%"),
							"bid=%1$d&desc=%2$s&usertoken=%3$s&type=%4$d");
			requestUrl = String
					.format(requestUrl, 0, data, "%s", 0);
			// The response returns to handlerCallback as code 38.
			request.configure(messageSender, 38, requestUrl, logTag);
			request.execute();
		}
	}

	public final void setWindowBackground(int background) {
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawableResource(background);
		}
	}

	/**
	 * Starts the jar download thread only when IndexDB holds a non-empty library address, writing
	 * to the same folder and file name that code 112 checks.
	 */
	private void downloadPlayJarLib() {
		IndexDB indexDB = new IndexDB(MainActivity.this);
		String url = indexDB.getValue("playJarLibUrl");
		if (url != null && !TextUtils.isEmpty(url)) {
			new com.belmenex.childrensapp.downloader.JarDownloadThread(url, "data/data/com.belmenex.childrensapp/jarLibFile/",
					"playjarlib" + ".jar").start();
		}
	}

	/**
	 * Downloads the welcome image off the main thread; onPostExecute runs on the main thread and
	 * sends code 111 only when a bitmap arrived and the handler has not been released.
	 */
	final class WelcomeImageTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {
			welcomeBitmap = fetchBitmap(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (welcomeBitmap != null && messageSender != null) {
				messageSender.send(111);
			}
		}
	}

	/**
	 * Opens the address with a 6-second connect timeout and caching off, then decodes the stream.
	 * Any failure, or data that cannot be decoded, returns null.
	 */
	private static Bitmap fetchBitmap(String imageUrl) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(imageUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			if (con != null) {
				con.setConnectTimeout(6 * 1000);
				con.setDoInput(true);
				con.setUseCaches(false);
				InputStream input = con.getInputStream();
				if (input != null) {
					bitmap = BitmapFactory.decodeStream(input);
					input.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * BIND_AUTO_CREATE starts the service if needed; the bind result is kept so unbindAudioService
	 * only unbinds a binding that was made.
	 */
	public void bindAudioService() {
		Intent intent = new Intent(MainActivity.this, AudioPlayerService.class);
		audioServiceBound = bindService(intent, audioServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Unbinds only when the service is running and this activity holds the binding, then clears
	 * the flag so a second call does nothing.
	 */
	public void unbindAudioService() {
		if (ServiceUtil.isServiceRunning(MainActivity.this, AudioPlayerService.class.getName())) {
			if (audioServiceBound) {
				unbindService(audioServiceConnection);
				audioServiceBound = false;
			}
		}
	}

	/**
	 * Registers the receiver and the screen-brightness observer the first time only, then starts
	 * analytics page timing, which onPause ends.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (!commandReceiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.TIME_TICK");
			filter.addAction("destoryActivity");
			filter.addAction("updatePhote");
			registerReceiver(commandReceiver, filter);
			getContentResolver().registerContentObserver(
					Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
					true, brightnessObserver);
			commandReceiverRegistered = true;
		}
		MobclickAgent.onPageStart(logTag);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(logTag);
		MobclickAgent.onPause(this);
	}

	/**
	 * Fills the fixed buttons in list order, so the story button shows the first kept category
	 * with its selected icon and the cartoon, song and cyclopedia buttons show entries 1 to 3
	 * whatever their names. The loop stops after the fourth entry.
	 */
	private void updateHomeButtons() {
		if (homeMenuList != null) {
			for (int i = 0; i < homeMenuList.size(); i++) {
				if (i == 0) {
					storyButton.setText(homeMenuList.get(0)
							.getmName());
					storyButton.setImage(homeMenuList.get(0)
							.getmFocusLogo());
				} else if (i == 1) {
					cartoonButton.setText(homeMenuList.get(1)
							.getmName());
					cartoonButton.setImage(homeMenuList.get(1).getmDefaultLogo());
				} else if (i == 2) {
					songButton.setText(homeMenuList.get(2)
							.getmName());
					songButton.setImage(homeMenuList.get(2).getmDefaultLogo());
				} else {
					cyclopediaButton.setText(homeMenuList
							.get(3).getmName());
					cyclopediaButton.setImage(homeMenuList.get(3).getmDefaultLogo());
					break;
				}
			}
		}
	}

	/**
	 * Maps a trimmed category name to its normal and selected tab icons; an empty or unknown name
	 * gets the default menu pair.
	 */
	private int[] getTabIcons(String menuName) {
		int[] icons = new int[2];
		if (menuName != null && !TextUtils.isEmpty(menuName)) {
			menuName = menuName.trim();

			if (menuName.equals(getResources()
					.getString(R.string.story).trim())) {
				icons[0] = R.mipmap.tabbar_icon_story_normal;
				icons[1] = R.mipmap.tabbar_icon_story_selected;
			} else if (menuName.equals(getResources()
					.getString(R.string.cartoon).trim())) {
				icons[0] = R.mipmap.tabbar_icon_animation_normal;
				icons[1] = R.mipmap.tabbar_icon_animation_selected;
			} else if (menuName.equals(getResources()
					.getString(R.string.song).trim())) {
				icons[0] = R.mipmap.tabbar_icon_childrensong_normal;
				icons[1] = R.mipmap.tabbar_icon_childrensong_selected;
			} else if (menuName.equals(getResources().getString(
					R.string.cyclopedia).trim())) {
				icons[0] = R.mipmap.tabbar_icon_encyclopedias_normal;
				icons[1] = R.mipmap.tabbar_icon_encyclopedias_selected;
			} else if (menuName.equals(getResources().getString(
					R.string.book).trim())) {
				icons[0] = R.mipmap.tabbar_icon_book;
				icons[1] = R.mipmap.tabbar_icon_book_sel;
			} else {
				icons[0] = R.mipmap.menu_default_normal_icon;
				icons[1] = R.mipmap.menu_default_selector_icon;
			}
		} else {
			icons[0] = R.mipmap.menu_default_normal_icon;
			icons[1] = R.mipmap.menu_default_selector_icon;
		}

		return icons;
	}

	/**
	 * Shows the fragment for the given category. An existing fragment is found by tag and shown
	 * while the current one is hidden; a missing one is created from homeMenuList at index and
	 * added. The window background only changes when a fragment is created.
	 */
	private void switchTab(String menuName, int index) {
		if (goTopView.isShown()) {
			goTopView.setVisibility(View.GONE);
		}

		int backgroundColor;
		String tag = null;

		if (menuName != null && !TextUtils.isEmpty(menuName)) {
			menuName = menuName.trim();
			if (menuName.equals(getResources().getString(R.string.story).trim())) {
				tag = StoryFragment.TAG;
				backgroundColor = R.color.story_bg;
			} else if (menuName.equals(getResources().getString(R.string.cartoon).trim())) {
				tag = CartoonFragment.TAG;
				backgroundColor = R.color.cartoon_bg;
			} else if (menuName.equals(getResources().getString(R.string.song).trim())) {
				tag = SongFragment.TAG;
				backgroundColor = R.color.song_bg;
			} else if (menuName.equals(getResources().getString(R.string.cyclopedia).trim())) {
				tag = CyclopediaFragment.TAG;
				backgroundColor = R.color.cyclopedia_bg;
			} else if (menuName.equals(getResources().getString(R.string.book).trim())) {
				tag = BookFragment.TAG;
				backgroundColor = R.color.cyclopedia_bg;
			} else {
				backgroundColor = R.color.story_bg;
			}
		} else {
			backgroundColor = R.color.story_bg;
		}

		if (menuName.equals(getResources().getString(R.string.book).trim())) {
			searchTitleText.setText(R.string.search_book);
		} else {
			searchTitleText.setText(R.string.search_other);
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

		if (fragment == null) {
			if (StoryFragment.TAG.equals(tag)) {
				fragment = new StoryFragment();
				((StoryFragment) fragment).menu = homeMenuList.get(index);
				((StoryFragment) fragment).moreCategory = cyclopediaCategory;
			} else if (CartoonFragment.TAG.equals(tag)) {
				fragment = new CartoonFragment();
				((CartoonFragment) fragment).homeMenu = homeMenuList.get(index);
			} else if (SongFragment.TAG.equals(tag)) {
				fragment = new SongFragment();
				((SongFragment) fragment).menu = homeMenuList.get(index);
			} else if (CyclopediaFragment.TAG.equals(tag)) {
				fragment = new CyclopediaFragment();
				((CyclopediaFragment) fragment).menu = homeMenuList.get(index);
			} else if (BookFragment.TAG.equals(tag)) {
				fragment = new BookFragment();
				((BookFragment) fragment).homeMenu = homeMenuList.get(index);
			}

			transaction.hide(currentFragment);
			transaction.add(R.id.fragment_content, fragment, tag);
			transaction.commitAllowingStateLoss();

			setWindowBackground(backgroundColor);
		} else {
			// Tapping the tab that is already showing returns here without changing anything.
			if (fragment == currentFragment) {
				return;
			}

			transaction.hide(currentFragment);
			transaction.show(fragment);
			transaction.commitAllowingStateLoss();
		}

		currentFragment = fragment;
	}


	/**
	 * A remote avatar address is loaded through Volley with the user icon as placeholder and error
	 * image; without one, the local file at avatarPath is tried.
	 */
	private void loadUserAvatar(CircleImageView imageView) {
		if (customerInfo != null) {
			if (customerInfo.getAvatar() != null && !TextUtils.isEmpty(customerInfo.getAvatar())) {
				VolleyManager.getInstance(getApplicationContext());
				ImageLoader imageLoader = VolleyManager.newImageLoader();
				imageView.setDefaultImageResId(R.mipmap.user_icon);
				imageView.setErrorImageResId(R.mipmap.user_icon);
				imageView.setImageUrl(customerInfo.getAvatar(), imageLoader);
			} else {
				loadLocalAvatar(imageView);
			}
		} else {
			loadLocalAvatar(imageView);
		}
	}

	/**
	 * Loads the stored avatar file, scaling it to width 512 when it is too large for a texture, as
	 * in the receiver; every missing case and any error shows the user icon.
	 */
	private void loadLocalAvatar(CircleImageView imageView) {
		if (avatarPath != null) {
			File localAvatar = new File(avatarPath);
			if (localAvatar.exists()) {
				Bitmap bmp = BitmapUtil.loadBitmap(avatarPath);
				if (bmp != null) {
					try {
						if (CommonUtils.isTextureSizeExceeded(bmp.getWidth(), bmp.getHeight())) {
							int newWidth = 512;
							int newHeight = (int) (bmp.getHeight() * (newWidth / (bmp.getWidth() * 1.0)));
							bmp = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
						}

						imageView.setImageBitmap(bmp);
					} catch (Exception e) {
						e.printStackTrace();
						imageView.setImageResource(R.mipmap.user_icon);
					}
				} else {
					imageView.setImageResource(R.mipmap.user_icon);
				}
			} else {
				imageView.setImageResource(R.mipmap.user_icon);
			}
		} else {
			imageView.setImageResource(R.mipmap.user_icon);
		}
	}

	/**
	 * On connect the binder is wrapped in a Messenger and code 112 is sent with replyTo set to
	 * serviceMessenger, so the service can send codes 113 and 128 back.
	 */
	ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioServiceMessenger = new Messenger(service);
			if (audioServiceMessenger != null) {
				Message message = Message.obtain();
				message.replyTo = serviceMessenger;
				message.what = 112;
				try {
					audioServiceMessenger.send(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Pairs the sliding menu names with the icon array by index; an icon missing at an index gives
	 * resource id 0.
	 */
	private List<SlidingMenuData> buildSlidingMenuItems() {
		String[] menus = getResources().getStringArray(R.array.sliding_menu_name);
		TypedArray images = getResources().obtainTypedArray(R.array.sliding_menu_icon);
		List<SlidingMenuData> menumDatas = new ArrayList<SlidingMenuData>();

		for (int i = 0; i < menus.length; i++) {
			SlidingMenuData data = new SlidingMenuData();
			data.setmName(menus[i]);
			data.setmIconId(images.getResourceId(i, 0));
			menumDatas.add(data);
		}

		return menumDatas;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			// Each tab first resets the icons and marks its own index selected, then switches to
			// the category at that same index in homeMenuList.
			case R.id.btn_Story:
				updateTabLogos(0);
				switchTab(homeMenuList.get(0).getmName(), 0);

				break;

			case R.id.btn_cartoon:
				updateTabLogos(1);
				switchTab(homeMenuList.get(1).getmName(), 1);

				break;

			case R.id.btn_play:
				// An empty or missing playlist only shows a toast. "enterToPley" is false when the
				// service had to be bound here and true when it was already running.
				if (app.getPlayList() != null && app.getPlayList().size() > 0) {
					intent = new Intent(MainActivity.this, AudioPlayActivity.class);
					if (!ServiceUtil.isServiceRunning(MainActivity.this, AudioPlayerService.class.getName())) {
						bindAudioService();
						intent.putExtra("enterToPley", false);
					} else {
						intent.putExtra("enterToPley", true);
					}

					startActivity(intent);
				} else {
					toast.show(getResources().getString(R.string.empty_playlist));
				}

				break;

			case R.id.btn_song:
				updateTabLogos(2);
				switchTab(homeMenuList.get(2).getmName(), 2);

				break;

			case R.id.btn_cyclopedia:
				updateTabLogos(3);
				switchTab(homeMenuList.get(3).getmName(), 3);

				break;

			case R.id.edit_imageView:
			case R.id.edit_layout:
				// Profile editing needs a network and a login; its result comes back in
				// onActivityResult under request code 4.
				if (checkLoginForAction()) {
					intent = new Intent();
					intent.setClass(MainActivity.this, EditUserActivity.class);
					intent.putExtra("customerInfoData", customerInfo);
					startActivityForResult(intent, 4);
				}
				break;

			// 头像
			case R.id.sliding_menu_imageview:
				slidingMenu.toggle();
				break;

			// 成就
			case R.id.achieve_imageview:
				// Achievements and search open only when checkMobileNetSwitch allows it.
				if (NetworkUtils.checkMobileNetSwitch(this)) {
					intent = new Intent(MainActivity.this, AchieveActivity.class);
					if (customerInfo != null) {
						intent.putExtra("namekey", customerInfo.getNickname());
					}

					intent.putExtra("updateicon", avatarUpdated);
					startActivity(intent);
				}
				break;

			// 搜索
			case R.id.searchView:
				if (NetworkUtils.checkMobileNetSwitch(this)) {
					intent = new Intent();
					intent.setClass(MainActivity.this, SearchActivity.class);
					Bundle config = new Bundle();
					HomeMenuDatas datas = null;
					boolean searchType = false;
					// The book category is found by an exact, untrimmed name match; searchType is
					// true only while BookFragment is the visible fragment.
					if (homeMenuList != null) {
						for (int i = 0; i < homeMenuList.size(); i++) {
							if (getResources().getString(R.string.book).equals(homeMenuList.get(i).getmName())) {
								datas = homeMenuList.get(i);
								break;
							}
						}
					}

					if (currentFragment instanceof BookFragment) {
						searchType = true;
					} else {
						searchType = false;
					}

					config.putSerializable("homeMenuDatas", datas);
					config.putBoolean("searchType", searchType);
					intent.putExtras(config);
					startActivity(intent);
				}

				break;

			case R.id.login_button:
				// The audio binding is released before moving to the login screen.
				unbindAudioService();
				CommonUtils.navigateToLogin(MainActivity.this, this);
				break;

			case R.id.user_logo_imageview:
				if (checkLoginForAction()) {
					// On API 23 and later, forceUpdate is cleared so that, once permission request
					// 8 completes, permissionCallback opens photo editing and not the update
					// dialog.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						forceUpdate = false;
						PermissionUtil.requestPermission(MainActivity.this,
								8,
								permissionCallback);
					} else {
						openPhotoEdit();
					}
				}
				break;

		}
	}

	/**
	 * Every touch is first passed to the visible home fragment's handleTouch, then dispatched as
	 * usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (currentFragment != null && currentFragment instanceof BaseHomeFragment) {
			((BaseHomeFragment) currentFragment).handleTouch(event);
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * Request 4 returns the edited profile: a non-empty nickname and birthday replace the shown
	 * values, the age is worked out again, and sex is always copied and shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4) {
			if (data != null) {
				CustomerInfoData info = (CustomerInfoData) data
						.getSerializableExtra("updateCustomerInfo");
				if (info != null) {
					String name = null;
					int resultAge = 0;
					if (info.getNickname() != null && !TextUtils.isEmpty(info.getNickname())) {
						name = info.getNickname();
						customerInfo.setNickname(name);
						nameText.setVisibility(View.VISIBLE);
						nameText.setText(name);
					}

					if (info.getBirthday() != null && !TextUtils.isEmpty(info.getBirthday())) {
						customerInfo.setBirthday(info.getBirthday());
						resultAge = AgeUtil.getAge(info.getBirthday());
						age = resultAge;

						ageText.setText(resultAge
								+ getResources().getString(R.string.old));
					}

					customerInfo.setSex(info.getSex());
					sexImage.setVisibility(View.VISIBLE);
					if (info.getSex() == 1) {
						// 女
						sexImage.setImageResource(R.mipmap.icon_female);
					} else {
						sexImage.setImageResource(R.mipmap.icon_male);
					}
				}
			}
		}
	}

	/**
	 * Resets the first four buttons to their normal icons, then gives the selected icon to the one
	 * at position; a position outside 0 to 3 leaves all of them normal.
	 */
	private void updateTabLogos(int position) {
		for (int i = 0; i < homeMenuList.size(); i++) {
			if (i == 0) {
				storyButton.setImage(homeMenuList.get(0)
						.getmDefaultLogo());
			} else if (1 == i) {
				cartoonButton.setImage(homeMenuList.get(1)
						.getmDefaultLogo());
			} else if (2 == i) {
				songButton.setImage(homeMenuList.get(2)
						.getmDefaultLogo());
			} else if (3 == i) {
				cyclopediaButton.setImage(homeMenuList.get(3)
						.getmDefaultLogo());
			} else {
				break;
			}
		}

		if (position == 0) {
			storyButton.setImage(homeMenuList.get(0)
					.getmFocusLogo());
		} else if (1 == position) {
			cartoonButton.setImage(homeMenuList.get(1)
					.getmFocusLogo());
		} else if (2 == position) {
			songButton.setImage(homeMenuList.get(2)
					.getmFocusLogo());
		} else if (3 == position) {
			cyclopediaButton.setImage(homeMenuList.get(3)
					.getmFocusLogo());
		}
	}


	/**
	 * Opens a sub-page with the menu list and profile; key carries the title string resource, and
	 * the version data is added only for id 4, the settings page. Pages slide in with the right
	 * and left animations.
	 */
	private void openSubPage(Class<?> intentClass, int key, int id) {
		Intent intent = new Intent(MainActivity.this, intentClass);
		Bundle bd = new Bundle();
		bd.putSerializable("menuInfoKey", (Serializable) homeMenuList);
		bd.putSerializable("customerInfoData", customerInfo);
		if (id == 4) {
			bd.putSerializable("appVersionInfo", apkInfo);
		}
		bd.putInt("key", key);
		bd.putInt("id", id);
		intent.putExtras(bd);
		startActivity(intent);
		overridePendingTransition(R.anim.right, R.anim.left);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = null;
		switch (parent.getId()) {
			case R.id.sliding_gridview:
				// Grid position and the id passed on differ: album is position 2 with id 3 and
				// history is position 3 with id 2. Collection, album and submission require
				// checkLoginForAction.
				switch (position) {
					// 我的收藏
					case 0:
						if (checkLoginForAction()) {
							openSubPage(CollectionActivity.class, R.string.sliding_collectionn, 0);
						}
						break;

					// 我的下载
					case 1:
						openSubPage(DownloadActivity.class, R.string.sliding_download, 1);
						break;

					// 我的相册
					case 2:
						if (checkLoginForAction()) {
							openSubPage(MyAlbumActivity.class, R.string.sliding_album, 3);
						}

						break;

					// 最近播放
					case 3:
						openSubPage(HistoryActivity.class, R.string.sliding_history, 2);
						break;

					// 绘画投稿
					case 4:
						if (checkLoginForAction()) {
							intent = new Intent();
							intent.setClass(MainActivity.this, SubmissionActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.right, R.anim.left);
						}

						break;

					// 设置
					case 5:
						openSubPage(SetActivity.class, R.string.sliding_setting, 4);
						break;
				}

			default:
				break;
		}
	}

	private void startEpgService() {
		Intent intent = new Intent(MainActivity.this, EPGHeartService.class);
		startService(intent);


	}

	/**
	 * False when offline, after a toast, or when login way is 1, after opening the login screen;
	 * true in every other case.
	 */
	private boolean checkLoginForAction() {
		boolean flag = true;

		if (NetworkUtils.isNetworkConnected(this)) {
			if (PreferenceUtil.getInt(MainActivity.this, "loginWay", 1) == 1) {
				CommonUtils.navigateToLogin(MainActivity.this, this);
				flag = false;
			}
		} else {
			toast.show(getResources().getString(R.string.network_invalid));
			flag = false;
		}

		return flag;
	}


	/**
	 * An open side menu is closed and true returned. Back exits only when pressed again within
	 * 2000 ms: a press at 0 ms then one at 1500 ms exits, while one at 2500 ms shows the prompt
	 * again and restarts the window.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断当前已打开侧滑菜单，按返回键关闭
		boolean flag = true;
		if (this.slidingMenu.isMenuShowing()) {
			this.slidingMenu.toggle();
		} else {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					backToast = new ChildToast(MainActivity.this);
					if (this.backPressTime + 2000 > System.currentTimeMillis()) {
						backToast.toast.cancel();
						super.onBackPressed();
						finish();
					} else {
						backToast.show(R.string.key_back_prompt);
						this.backPressTime = System.currentTimeMillis();
					}
					break;
				default:
					flag = super.onKeyDown(keyCode, event);
					break;
			}
		}

		return flag;
	}

	// 获取主程序传送过来过来的信息
	public void onEventMainThread(TextHolder s) {
		// Called by EventBus on the main thread; the two fragment texts refresh the matching
		// visible fragment, and the two service texts bind or unbind the audio service.
		if (s != null) {
			switch (s.text) {
				case "Cartoon":
					if (currentFragment instanceof CartoonFragment) {
						((CartoonFragment) currentFragment)
								.getCurrentVideoInfo();
					}
					break;

				case "book":
					if (currentFragment instanceof BookFragment) {
						((BookFragment) currentFragment).getCurrentVideoInfo();
					}
					break;

				case "startAudioPlayerService":
					bindAudioService();
					break;

				case "stopAudioPlayerService":
					unbindAudioService();
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The handler is released and nulled before the receiver is unregistered, and the
		// heartbeat and download services are stopped if running. updateRestTime runs last so a
		// pending rest start is stored before exit.
		super.onDestroy();
		app.isPlaying = false;
		EventBus.getDefault().unregister(this);

		SharedPreferences prefs = getSharedPreferences("lastlogintime", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if (lastLoginTime != null) {
			editor.putString("logintime", lastLoginTime);
		}
		editor.apply();

		PreferenceUtil.putBoolean(MainActivity.this, "mobileNetSwitchOnece", false);
		unbindAudioService();
		messageSender.release();
		messageSender = null;

		if (integralToast != null) {
			integralToast.cancel();
		}

		unregisterReceiver(commandReceiver);
		getContentResolver().unregisterContentObserver(brightnessObserver);
		if (ServiceUtil.isServiceRunning(MainActivity.this, EPGHeartService.class.getName())) {
			ServiceUtil.stopService(MainActivity.this, EPGHeartService.tag);
		}

		if (ServiceUtil.isServiceRunning(MainActivity.this, DownloadService.class.getName())) {
			ServiceUtil.stopService(MainActivity.this, DownloadService.tag);
		}

		updateRestTime();
	}

	/**
	 * Only with "useTimeSwitch" on and the reset flag set: stores now plus "settingRestTime"
	 * (default 15 minutes) as the restart time and clears the flag, so a 20-minute rest set at
	 * 10:00 allows a restart from 10:20.
	 */
	private void updateRestTime() {
		if (PreferenceUtil.getBoolean(MainActivity.this, "useTimeSwitch", false)) {
			if (PreferenceUtil.getBoolean(MainActivity.this, "isNeedResetApkStartTime", false)) {
				PreferenceUtil.putLong(
						MainActivity.this,
						"reStartApkTime",
						PreferenceUtil.getLong(MainActivity.this,
								"settingRestTime", 15 * 60 * 1000L)
								+ System.currentTimeMillis());
				PreferenceUtil.putBoolean(MainActivity.this, "isNeedResetApkStartTime", false);
			}
		}
	}

	private void openPhotoEdit() {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, PhotoEditActivity.class);
		startActivity(intent);
	}

	private PermissionUtil.PermissionCallback permissionCallback = new PermissionUtil.PermissionCallback() {
		@Override
		public void onPermissionResult(int requestCode) {
			// Request 8 serves both permission flows; forceUpdate, set just before the request,
			// picks the update dialog or photo editing.
			switch (requestCode) {
				case 8:
					if (forceUpdate) {
						UpdateDialog dialog = UpdateDialog.newInstance(apkInfo);
						FragmentManager fragmentManager = getFragmentManager();
						dialog.show(fragmentManager.beginTransaction(), UpdateDialog.TAG);
					} else {
						openPhotoEdit();
					}
					break;
			}
		}
	};


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		PermissionUtil.onRequestPermissionsResult(this,
				requestCode, permissions, grantResults, permissionCallback);
	}

	/**
	 * The Handler is made during field setup on the main thread, so service replies run on the UI
	 * thread. Code 113 starts the play-button rotation when arg1 is 1 and stops it otherwise; code
	 * 128 names a tab, and the matching visible fragment refreshes its current item or history.
	 */
	Messenger serviceMessenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
					case 113:
						if (msg.arg1 == 1) {
							playButton.startAnimation(rotateAnimation);
							playButton
									.setImage(R.mipmap.tabbar_icon_play);
						} else {
							playButton.clearAnimation();
							playButton
									.setImage(R.mipmap.tabbar_icon_play);
						}
						break;
					case 128:
						String fromTab = (String) msg.obj;
						if (fromTab != null) {
							switch (fromTab) {
								case "Cartoon":
									if (currentFragment instanceof CartoonFragment) {
										((CartoonFragment) currentFragment).getCurrentVideoInfo();
									}
									break;
								case "book":
									if (currentFragment instanceof BookFragment) {
										((BookFragment) currentFragment).getCurrentVideoInfo();
									}
									break;
								case "Story":
									if (currentFragment instanceof StoryFragment) {
										((StoryFragment) currentFragment).getCurrentVideoInfo();
									}
									break;
								case "Song":

									if (currentFragment instanceof SongFragment) {
										((SongFragment) currentFragment).updateHistory();
									}
									break;
								case "Cyclopedia":

									if (currentFragment instanceof CyclopediaFragment) {
										((CyclopediaFragment) currentFragment).getCurrentVideoInfo();
									}
									break;
							}
						}
						break;
				}

				super.handleMessage(msg);
			}
		}
	});

	/**
	 * 屏幕亮度的监听
	 */
	private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {

			// Each change to the system brightness setting is read back and stored under
			// "screen_light_key".
			float brightness = ScreenUtil.getBrightness(MainActivity.this);
			PreferenceUtil.putFloat(MainActivity.this, "screen_light_key", brightness);
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent with the "exit" extra set to true finishes this activity.
		if (intent != null) {
			boolean isExit = intent.getBooleanExtra("exit", false);
			if (isExit) {
				finish();
			}
		}

	}

	/**
	 * Sends code 121 to the audio service only when it is running and this activity is connected;
	 * otherwise nothing is sent.
	 */
	private void sendPauseToAudioService() {
		if (ServiceUtil.isServiceRunning(MainActivity.this, AudioPlayerService.class.getName())) {
			if (audioServiceMessenger != null) {
				Message message = Message.obtain();
				message.what = 121;
				try {
					audioServiceMessenger.send(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
