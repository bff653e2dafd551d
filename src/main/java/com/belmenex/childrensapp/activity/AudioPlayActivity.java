/*
 * Runs the audio player screen. It reads the shared play list, the group map and both play
 * positions from the application object, then shows the current item's title, poster, collection
 * state and download state. It talks to AudioPlayerService through two Messengers: once bound, it
 * sends a registration message carrying its reply messenger, and MessageHandler applies the
 * service's replies to the progress bar, play button, buffering text and list popup. Clicks,
 * swipes, seek-bar drags and popup callbacks become numbered messages to the service, most of them
 * behind a mobile-data check. Volley results for history details, extra program pages and share
 * links come back through responseHandler into messageCallback, while app.playPosition and
 * app.groupPosition carry the current position between the screen and the service.
 */
package com.belmenex.childrensapp.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ShareDatas;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.CustomerInfoData;
import com.belmenex.childrensapp.datas.DetailInfoDatas;
import com.belmenex.childrensapp.datas.ProgramDatas;
import com.belmenex.childrensapp.datas.SeriesList;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.CacheDatabase;
import com.belmenex.childrensapp.db.CollectionDb;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.service.AudioPlayerService;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.uistytle.AudioPlayerListPopup;
import com.belmenex.childrensapp.uistytle.CircleImageView;
import com.belmenex.childrensapp.uistytle.FocusTextView;
import com.belmenex.childrensapp.uistytle.PosterView;
import com.belmenex.childrensapp.uistytle.TimingPopup;
import com.belmenex.childrensapp.util.AgeUtil;
import com.belmenex.childrensapp.util.BitmapUtil;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.DownloadUtils;
import com.belmenex.childrensapp.util.FileUtils;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.PermissionUtil;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.belmenex.childrensapp.util.ShareUtil;
import com.belmenex.childrensapp.util.WeakHandler;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AudioPlayActivity extends BaseStatusBarActivity implements View.OnClickListener, PathConstants,
        AudioPlayerListPopup.AudioListListener {
    private final static String TAG = AudioPlayActivity.class.getSimpleName();

    // Application
    private ChildrenApplication app = null;
    // 数据请求相关
    private VolleyRequest volleyRequest = null;
    private FocusTextView titleView = null;
    private ImageView shareButton = null;
    private ImageView downloadButton = null;
    private ImageView collectionButton = null;
    private ImageView addButton = null;
    private SeekBar seekBar = null;
    private ImageView backButton = null;
    private ImageView nextButton = null;
    private ImageView playButton = null;
    private ImageView playListButton = null;
    private ImageView previousButton = null;
    private ImageView setTimeButton = null;
    private TextView startTimeText = null;
    private TextView endTimeText = null;
    private ImageView playModelButton = null;
    private PosterView posterView = null;
    private LinearLayout functionLayout = null;
    private RelativeLayout rootLayout = null;
    private CircleImageView avatarView = null;
    private PullToRefreshGridView gridView = null;
    private AudioPlayerListPopup popup = null;
    private RelativeLayout moveLayout = null;
    private RelativeLayout topLayout = null;

    /**
     * Receives Volley results and passes them to messageCallback by msg.what; onDestroy releases
     * it and sets it to null.
     */
    private WeakHandler responseHandler = null;
    private ShareUtil shareUtil = null;
    private ChildToast toast = null;
    private CacheDatabase cacheDatabase = null;
    private String avatarPath = null;
    /**
     * Holds the value returned by StringCipher.decode for the stored "userId" preference; only the
     * loginWay 4 path sets it, where it becomes the avatar file name.
     */
    private String encodedUserId = null;
    private CustomerInfoData customerInfo = null;
    // 分享控制变量
    private boolean isSharing = false;

    /**
     * Read from the "enterToPley" intent extra. It travels in the registration message, and when
     * false the connection callback also sends message 115 if the play list is non-empty.
     */
    private boolean enterToPlay = false;
    private DownloadDb downloadDb = null;
    private CollectionDb collectionDb = null;
    private ImageLoader imageLoader = null;
    private Random random = null;
    /**
     * Index 0 to 3 shared by playBackgrounds and coverBackgrounds so the page background and cover
     * frame always match; message 114 advances it cyclically and sharing sends it as bgStyle + 1.
     */
    private int posterIndex = 0;
    /**
     * Angle where the next rotation starts; the cancel listener copies rotationValue into it so a
     * paused cover resumes from its last angle.
     */
    float rotationBase = 0;
    float rotationValue = 0;
    private ObjectAnimator rotationAnimator = null;
    private ProgressBar loadingBar = null;
    private TextView percentText = null;

    // 点击防抖计时
    private long lastClickTime = 0;
    /**
     * Number of program entries already requested, first from the "startRequestPositionKey" extra;
     * the "no more" labels are set when it equals totalCount.
     */
    private int loadedCount = 0;
    private int totalCount = 0;
    // 从Intent获取到的ProgramListInfo的数据
    private CategoryDatas programListInfo = null;
    /**
     * Same list object as the application's play list, so program pages appended in
     * messageCallback also change app.getPlayList().
     */
    private List<VideoInfoData> playList = null;
    // Map<videoId,List<VideoInfoData>>
    private Map<Integer, List<VideoInfoData>> seriesMap = null;

    /**
     * Stays null until onServiceConnected; every send site checks it, so actions taken before the
     * bind completes are dropped without error.
     */
    private Messenger serviceMessenger = null;
    /**
     * Wraps messageHandler and is sent as replyTo in the registration message, which is how
     * service replies reach this screen.
     */
    private Messenger replyMessenger = null;
    private MessageHandler messageHandler = null;
    private SeekListener seekBarListener = null;

    /**
     * Local copies of app.playPosition and app.groupPosition taken at creation; getCurrentVideo
     * and refreshPopup read the application fields instead, so these can fall behind after the
     * service switches tracks.
     */
    private int currentIndex = 0;
    private int currentSeriesIndex = 0;
    private int parentId = 0;
    private String parentName = null;
    /**
     * playProgress and duration hold the last progress report (arg1 and arg2 of message 118);
     * seekProgress is the seek bar value in percent, 0 to 100.
     */
    private int playProgress = 0;
    private int duration = 0;
    private int seekProgress = 0;

    private TimingPopup sleepTimerDialog = null;

    // 播放过来的音频信息
    private VideoInfoData currentVideo = null;
    // 下载的音频信息
    private VideoInfoData downloadingVideo = null;
    // 分享的音频信息
    private VideoInfoData shareVideo = null;
    // 点击的历史音频信息
    private VideoInfoData historyVideo = null;
    // touch事件相关
    private float touchDownX = 0;
    private float touchUpX = 0;
    private float touchDownY = 0;
    /**
     * True only when bindService returned true, so onDestroy unbinds only a connection that was
     * really made.
     */
    private boolean serviceBound = false;
    // 登陆方式
    private int loginWay = 1;

    /**
     * Both arrays have four entries indexed by posterIndex; Random.nextInt(4) and the wrap at 4 in
     * message 114 keep the index inside them.
     */
    private int[] playBackgrounds = new int[] { R.mipmap.audio_play_bg1, R.mipmap.audio_play_bg2, R.mipmap.audio_play_bg3,
            R.mipmap.audio_play_bg4 };
    private int[] coverBackgrounds = new int[] { R.mipmap.cover_bg1, R.mipmap.cover_bg2, R.mipmap.cover_bg3, R.mipmap.cover_bg4 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_play);

        // Volley replies and service replies use separate handlers: responseHandler runs
        // messageCallback, and messageHandler, wrapped in replyMessenger, processes messages from
        // AudioPlayerService.
        responseHandler = new WeakHandler(messageCallback);
        messageHandler = new MessageHandler(this);
        replyMessenger = new Messenger(messageHandler);

        loginWay = PreferenceUtil.getInt(this, "loginWay", 1);
        cacheDatabase = new CacheDatabase(this);
        String json = cacheDatabase.getCache("customerInfoData");
        customerInfo = ResponseParser.parseCustomerInfo(json);
        // For loginWay 4 the avatar path is the external storage path plus
        // "/ChildrensApp/Picture/" plus the decoded id plus ".jpg". For example, a storage path
        // "/sdcard" and id "42" give "/sdcard/ChildrensApp/Picture/42.jpg". If there is no storage
        // path, or ensureDirectory fails, avatarPath stays null.
        if (PreferenceUtil.getInt(this, "loginWay", 1) == 4) {
            String encodedString = PreferenceUtil.getString(this, "userId", "");
            new StringCipher();
            encodedUserId = StringCipher.decode(encodedString, StringCipher.appKey);
            String sdPath = CommonUtils.getExternalStoragePath();
            if (sdPath == null) {
                avatarPath = null;
            } else {
                avatarPath = sdPath;
            }
            if (avatarPath != null) {
                avatarPath += "/ChildrensApp/Picture/";
                boolean exist = CommonUtils.ensureDirectory(avatarPath);
                if (!exist) {
                    avatarPath = null;
                } else {
                    avatarPath = avatarPath + encodedUserId + ".jpg";
                }
            }
        }

        // 初始化Application变量
        app = ChildrenApplication.getInstance();
        toast = new ChildToast(this);
        volleyRequest = new VolleyRequest(this);
        // 从app获取当前播放列表
        playList = app.getPlayList();
        seriesMap = app.getPlayGroups();
        currentIndex = app.playPosition;
        currentSeriesIndex = app.groupPosition;
        // Paging and launch options come from the intent; missing extras default to 0, false or
        // null, and with both counts 0 showNoMoreLabel marks the list as finished at once.
        loadedCount = getIntent().getIntExtra("startRequestPositionKey", 0);
        totalCount = getIntent().getIntExtra("groupTotalNumKey", 0);
        enterToPlay = getIntent().getBooleanExtra("enterToPley", false);
        programListInfo = (CategoryDatas) getIntent().getSerializableExtra(
                "programListInfoKey");
        historyVideo = (VideoInfoData)getIntent().getSerializableExtra("historySeriesDetailInfoKey");
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        functionLayout = (LinearLayout) findViewById(R.id.ll_function);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_audio_play);
        titleView = (FocusTextView) findViewById(R.id.title_textview);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        backButton = (ImageView) findViewById(R.id.iv_back);
        previousButton = (ImageView) findViewById(R.id.iv_play_previous);
        playModelButton = (ImageView) findViewById(R.id.iv_play_model);
        nextButton = (ImageView) findViewById(R.id.iv_play_next);
        startTimeText = (TextView) findViewById(R.id.tv_start_time);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        seekBar = (SeekBar) findViewById(R.id.sb_play_progress);
        // With a maximum of 100 the seek bar works in whole percent, which updateProgress and
        // SeekListener convert to and from time.
        seekBar.setMax(100);
        seekBarListener = new SeekListener(this);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        playButton = (ImageView) findViewById(R.id.iv_play);
        playListButton = (ImageView) findViewById(R.id.iv_play_list);
        setTimeButton = (ImageView) findViewById(R.id.iv_set_time);
        downloadButton = (ImageView) findViewById(R.id.iv_download);
        collectionButton = (ImageView) findViewById(R.id.iv_collection);
        addButton = (ImageView) findViewById(R.id.iv_add);

        // 缓冲控件
        loadingBar = (ProgressBar) findViewById(R.id.audio_progress_bar);
        percentText = (TextView) findViewById(R.id.percent_text);
        percentText.setVisibility(View.GONE);
        // The screen opens in the buffering state with the spinner shown and the play button
        // hidden; updatePlayState swaps them once the service reports loading has ended.
        playButton.setVisibility(View.GONE);
        playButton.setImageResource(R.mipmap.button_pause);
        loadingBar.setVisibility(View.VISIBLE);

        moveLayout = (RelativeLayout) findViewById(R.id.ll_move);
        avatarView = (CircleImageView) findViewById(R.id.photo_circle_imageview);
        if (PreferenceUtil.getInt(this, "loginWay", 1) == 4) {
            // The local avatar file is used while something is playing and the file exists, or
            // whenever no cached customer info parsed; otherwise the remote avatar URL is loaded.
            // Every branch that cannot produce a bitmap falls back to user_icon.
            if ((app.isPlaying && avatarPath != null && new File(avatarPath).exists()) || customerInfo == null) {
                if (avatarPath != null) {
                    if (new File(avatarPath).exists()) {
                        Bitmap bitmap = BitmapUtil.loadBitmap(avatarPath);
                        if (bitmap != null) {
                            try {
                                // A bitmap larger than the texture limit is scaled to width 512
                                // with its aspect ratio kept; for example, 2048 x 1536 gives
                                // height 1536 * 512 / 2048 = 384, so 512 x 384.
                                if (CommonUtils.isTextureSizeExceeded(bitmap.getWidth(), bitmap.getHeight())) {
                                    double destHeight = bitmap.getHeight() * (512.0 / bitmap.getWidth());
                                    bitmap = Bitmap.createScaledBitmap(bitmap, 512, (int) destHeight, true);
                                    avatarView.setImageBitmap(bitmap);
                                } else {
                                    avatarView.setImageBitmap(bitmap);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                avatarView.setImageResource(R.mipmap.user_icon);
                            }
                        } else {
                            avatarView.setImageResource(R.mipmap.user_icon);
                        }
                    } else {
                        avatarView.setImageResource(R.mipmap.user_icon);
                    }
                } else {
                    avatarView.setImageResource(R.mipmap.user_icon);
                }
            } else {
                if (customerInfo.getAvatar() == null || TextUtils.isEmpty(customerInfo.getAvatar())) {
                    avatarView.setImageResource(R.mipmap.user_icon);
                } else {
                    VolleyManager.getInstance(this.getApplicationContext());
                    ImageLoader imageLoader = VolleyManager.newImageLoader();
                    avatarView.setDefaultImageResId(R.mipmap.user_icon);
                    avatarView.setErrorImageResId(R.mipmap.user_icon);
                    avatarView.setImageUrl(customerInfo.getAvatar(), imageLoader);
                }

            }
        } else {
            avatarView.setImageResource(R.mipmap.user_icon);
        }

        VolleyManager.getInstance(this.getApplicationContext());
        imageLoader = VolleyManager.newImageLoader();
        posterView = (PosterView) findViewById(R.id.center_poster_view);
        random = new Random();
        // Picks one of the four background pairs at random for this screen.
        posterIndex = random.nextInt(4);
        rootLayout.setBackgroundResource(playBackgrounds[posterIndex]);
        posterView.setPosterBackground(coverBackgrounds[posterIndex]);
        // The top bar gets a top margin equal to the status bar height, plus 30 px on each side,
        // so it sits below the status bar.
        int padding = ScreenUtil.getStatusBarHeight(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(30, padding, 30, 0);
        topLayout.setLayoutParams(params);

        // 显示当前正在播放的实体
        VideoInfoData video = null;
        // Resolves the item on screen. A type 1 entry is a group whose children are in seriesMap
        // under the entry's video id, chosen by currentSeriesIndex; any other type is played
        // directly. A missed lookup leaves video null, and the update calls below then keep their
        // default icons.
        if (playList != null && playList.size() > currentIndex) {
            if (playList.get(currentIndex).getmType() == 1) {
                if (seriesMap != null && seriesMap.containsKey(playList.get(currentIndex).getmVideoId())) {
                    List<VideoInfoData> videoList = seriesMap.get(playList.get(currentIndex).getmVideoId());
                    if (videoList != null && videoList.size() > currentSeriesIndex) {
                        video = videoList.get(currentSeriesIndex);
                    }
                }
            } else {
                video = playList.get(currentIndex);
            }
        }
        if (video != null) {
            parentId = video.getmParentId();
            parentName = video.getmParentName();
            // The collection database is chosen from the parent name, and downloadDb is created at
            // the same time.
            initCollectionDb(video.getmParentName());
        }
        updateCollectionIcon(video);
        updateDownloadIcon(video);
        updateTitleAndPoster(video);
        int playModel = PreferenceUtil.getInt(this, "playModel", 1);
        updatePlayModelIcon(playModel);

        // 设置监听
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        setTimeButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playModelButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        playListButton.setOnClickListener(this);

        // The popup is built before binding so gridView exists when the first service replies
        // arrive.
        showPopupList();

        // bindService
        Intent intent = new Intent(this, AudioPlayerService.class);
        serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        // Starts the sleep-timer deadline if one is configured and not yet running.
        recordStopTime();

        // 有历史剧集时请求详情接口
        if (null != historyVideo) {
            if (null != historyVideo.getmDetailUrl() && !TextUtils.isEmpty(historyVideo.getmDetailUrl())) {
                // Every '%' in the detail URL is doubled so String.format keeps existing escapes,
                // for example "%20", as single percent signs. The usertoken slot is filled with a
                // literal "%s", left for later substitution, and isPagination with "0".
                String url = CommonUtils.appendUrlParam(historyVideo.getmDetailUrl().replace("%", "%%"),
                        "usertoken=%1$s&isPagination=%2$s&type=AndroidMobile");
                url = String.format(url, "%s", "0").trim();
                // The request is tagged with TAG so onDestroy can cancel it; the history video id
                // is passed as a string, and the parsed result is handled by messageCallback.
                volleyRequest.configureCached(responseHandler, url, TAG, String.valueOf(historyVideo.getmVideoId()), false);
                volleyRequest.execute();
            }
        }
    }

    /**
     * Creates the collection database matching the parent name, and the download database.
     */
    private void initCollectionDb(String dbName) {
        // The parent name is compared with localized strings, so each category gets its own
        // collection table. A null or unmatched name falls back to "SongCollection".
        if (getResources().getString(R.string.song).equals(dbName)) {
            collectionDb = new CollectionDb(this, "SongCollection");
        } else if (getResources().getString(R.string.story).equals(dbName)) {
            collectionDb = new CollectionDb(this, "StoryCollection");
        } else if (getResources().getString(R.string.cyclopedia).equals(dbName)) {
            collectionDb = new CollectionDb(this, "CyclopediaCollection");
        } else if (getResources().getString(R.string.cartoon).equals(dbName)) {
            collectionDb = new CollectionDb(this, "CartoonCollection");
        } else {
            // 默认为儿歌
            collectionDb = new CollectionDb(this, "SongCollection");
        }
        downloadDb = new DownloadDb(this, "AudioDownloads");
    }

    private void updatePlayModelIcon(int playModel) {
        // Modes 1, 2 and 3 each select an icon; any other stored value leaves the current icon as
        // it is.
        switch (playModel) {
            case 1:
                playModelButton.setImageResource(R.mipmap.icon_shuffle);
                break;
            case 2:
                playModelButton.setImageResource(R.mipmap.icon_cycle);
                break;
            case 3:
                playModelButton.setImageResource(R.mipmap.icon_repeatonce);
                break;

            default:
                break;
        }
    }

    /**
     * Check if current playing has been collected and set the right icon.
     */
    private void updateCollectionIcon(VideoInfoData audioInfoData) {
        // The selected icon appears only when the item is non-null, the loginWay field is 4, a
        // collection database exists and it holds this video id; every other path shows the plain
        // icon.
        if (null != audioInfoData) {
            if (4 == loginWay) {
                if (null != collectionDb) {
                    if (collectionDb.isExistById(audioInfoData.getmVideoId())) {
                        collectionButton.setImageResource(R.mipmap.play_icon_collection_sel);
                    } else {
                        collectionButton.setImageResource(R.mipmap.play_icon_collection);
                    }
                } else {
                    collectionButton.setImageResource(R.mipmap.play_icon_collection);
                }
            } else {
                collectionButton.setImageResource(R.mipmap.play_icon_collection);
            }
        } else {
            collectionButton.setImageResource(R.mipmap.play_icon_collection);
        }
    }

    /**
     * Check if current playing has been downloaded and set the right icon.
     */
    private void updateDownloadIcon(VideoInfoData downloadCurrentVideo) {
        // Follows the same rule as the collection icon: the downloaded icon needs a non-null item,
        // loginWay 4, an existing downloadDb and a stored record for the id.
        if (null != downloadCurrentVideo) {
            if (4 == loginWay) {
                if (null != downloadDb) {
                    if (downloadDb.isExistById(downloadCurrentVideo.getmVideoId())) {
                        downloadButton.setImageResource(R.mipmap.icon_downloaded);
                    } else {
                        downloadButton.setImageResource(R.mipmap.play_icon_download);
                    }
                } else {
                    downloadButton.setImageResource(R.mipmap.play_icon_download);
                }
            } else {
                downloadButton.setImageResource(R.mipmap.play_icon_download);
            }
        } else {
            downloadButton.setImageResource(R.mipmap.play_icon_download);
        }
    }

    private void updateTitleAndPoster(VideoInfoData audioInfoData) {
        // A null item leaves the previous title and poster on screen.
        if (null != audioInfoData) {
            titleView.setText(audioInfoData.getmVideoName());
            posterView.setImageSrc(audioInfoData.getmImageUrl());
        }
    }

    private void showNoMoreLabel() {
        // All three pull-to-refresh labels switch to no_more_resource when everything announced by
        // totalCount has been requested.
        if (gridView != null && loadedCount == totalCount) {
            gridView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.no_more_resource));
            gridView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.no_more_resource));
            gridView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.no_more_resource));
        }
    }

    private void showPopupList() {
        // The first call builds the popup with an empty child list and the current index, and
        // enables pull-to-refresh only when a program list came with the intent; later calls just
        // refresh the group list.
        if (popup == null) {
            popup = new AudioPlayerListPopup(this, findViewById(R.id.activity_audio_play), playList,
                    new ArrayList<VideoInfoData>(), currentIndex);
            popup.listener = this;
            gridView = popup.groupGrid;
            showNoMoreLabel();
            if (programListInfo == null) {
                popup.setPullToRefreshEnabled(false);
            } else {
                popup.setPullToRefreshEnabled(true);
            }
        } else {
            popup.updateGroupList(playList, currentIndex);
        }
    }

    /**
     * Handles Volley results by msg.what and returns true so the message is treated as consumed.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 详情接口返回
                case 10:
                    RequestConfig detailConfig = (RequestConfig) msg.obj;
                    String detailCode = detailConfig.failureMessage;
                    // A request counts as successful only when failureMessage holds
                    // "request_success"; the response body is read from the action field.
                    if ("request_success".equals(detailCode)) {
                        // 连续剧
                        DetailInfoDatas detailInfoData = ResponseParser.parseDetailInfo(detailConfig.action);
                        if (null != detailInfoData) {
                            if (null != detailInfoData.getSeriesList() && null != detailInfoData.getSeriesList().getList()
                                    && detailInfoData.getSeriesList().getList().size() > 0) {
                                List<SeriesList> seriesList = detailInfoData.getSeriesList().getList();
                                List<VideoInfoData> historyList = new ArrayList<VideoInfoData>();
                                int historyPosition = -1;
                                // Only mediaType 1 entries are kept. Each becomes a flat type 2
                                // item that takes its parent and compilation data from
                                // historyVideo, and historyPosition is the index inside the
                                // filtered list. For example, entries [media 2 id 5, media 1 id 7,
                                // media 1 id 9] with history id 9 give historyList [7, 9] and
                                // historyPosition 1.
                                for (int i = 0; i < seriesList.size(); i++) {
                                    if (1 == seriesList.get(i).getMediaType()) {
                                        VideoInfoData item = new VideoInfoData();
                                        item.setmParentId(historyVideo.getmParentId());
                                        item.setmParentName(historyVideo.getmParentName());
                                        item.setmVideoId(seriesList.get(i).getId());
                                        item.setmVideoName(seriesList.get(i).getName());
                                        item.setmCompilationId(historyVideo.getmCompilationId());
                                        item.setmCompilationName(historyVideo.getmCompilationName());
                                        item.setmCompilationImage(historyVideo.getmImageUrl());
                                        item.setmType(2);
                                        item.setmMediaType(seriesList.get(i).getMediaType());
                                        item.setmDetailUrl(historyVideo.getmDetailUrl());
                                        item.setmPlayCount(seriesList.get(i).getPlaycount());
                                        item.setmTerminalStateUrl(seriesList.get(i).getTerminalStateUrl());
                                        item.setmDuration(seriesList.get(i).getDuration());
                                        // An entry without its own image uses the history item's
                                        // image.
                                        if (TextUtils.isEmpty(seriesList.get(i).getImage()) || null == seriesList.get(i).getImage()) {
                                            // 没有自己的图片就用父级的图片
                                            item.setmImageUrl(historyVideo.getmImageUrl());
                                        } else {
                                            item.setmImageUrl(seriesList.get(i).getImage());
                                        }
                                        historyList.add(item);
                                        if (-1 == historyPosition) {
                                            if (seriesList.get(i).getId() == historyVideo.getmVideoId()) {
                                                historyPosition = historyList.size() - 1;
                                            }
                                        }
                                    }
                                }
                                // The application's list is replaced only if the history item was
                                // found. playGroups is cleared because every new entry is a flat
                                // type 2 item, and both positions point at the history item.
                                if (-1 != historyPosition) {
                                    if (historyList.size() > 0) {
                                        app.playList = historyList;
                                        app.playGroups = null;
                                        app.playPosition = historyPosition;
                                        app.groupPosition = historyPosition;
                                        playList = historyList;
                                        currentIndex = historyPosition;
                                        currentSeriesIndex = historyPosition;
                                        showPopupList();
                                    }
                                }

                            }
                        }
                    }
                    break;
                // 节目列表返回
                case 7:
                    // The refresh spinner is stopped first so it ends whether the page parses or
                    // not.
                    if (gridView != null) {
                        gridView.onRefreshComplete();
                    }
                    boolean popupVisible = false;
                    RequestConfig config = (RequestConfig) msg.obj;
                    String code = config.failureMessage;
                    if ("request_success".equals(code)) {
                        ProgramDatas data = ResponseParser.parseProgram(config.action);
                        if (data != null && data.getList() != null && data.getList().size() > 0) {
                            // totalCount is taken from the response on every non-empty page.
                            totalCount = data.getTotalNum();
                            for (int i = 0; i < data.getList().size(); i++) {
                                // Entries whose mediaType is not 1 are skipped, but loadedCount
                                // still grows by the whole page size. For example, a page of 10
                                // with 2 such entries appends 8 items and adds 10, so loadedCount
                                // follows the server's paging, not the list length.
                                if (data.getList().get(i).getMediaType() == 1) {
                                    VideoInfoData info = null;
                                    if (data.getList().get(i) != null) {
                                        info = new VideoInfoData();
                                        info.setmParentId(parentId);
                                        info.setmParentName(parentName);
                                        info.setmVideoId(data.getList().get(i).getId());
                                        info.setmVideoName(data.getList().get(i).getName());
                                        info.setmType(data.getList().get(i).getType());
                                        info.setmMediaType(data.getList().get(i).getMediaType());
                                        // Items without an image URL use the program list logo
                                        // when one was passed in; otherwise the image stays unset.
                                        if (data.getList().get(i).getImageUrl() != null && !TextUtils.isEmpty(data.getList().get(i).getImageUrl())) {
                                            info.setmImageUrl(data.getList().get(i).getImageUrl());
                                        } else if (programListInfo != null) {
                                            info.setmImageUrl(programListInfo.getLogo());
                                        }
                                        info.setmPlayReserve(data.getList().get(i).getPlayReserve());
                                        info.setmPlayReserverUrl(data.getList().get(i).getPlayReserverUrl());
                                        info.setmProgramListUrl(data.getList().get(i).getProgramListUrl());
                                        info.setmDetailUrl(data.getList().get(i).getDetailUrl());
                                        // Only the first charge entry supplies the free flag,
                                        // product id and price.
                                        if (data.getList().get(i).getCharge() != null && data.getList().get(i).getCharge().size() > 0) {
                                            info.setmFree(data.getList().get(i).getCharge().get(0).getFree());
                                            info.setmProductid(data.getList().get(i).getCharge().get(0).getProductid());
                                            info.setmProductprice(data.getList().get(i).getCharge().get(0).getProductprice());
                                        }
                                        info.setmTerminalStateUrl(data.getList().get(i).getTerminalStateUrl());
                                        info.setmHistoryTime(0);
                                        info.setmTotalTime(0);
                                        info.setmIsFromHistory(0);
                                        info.setmPlayCount(data.getList().get(i).getPlaycount());
                                        info.setmPlayUrl(null);
                                        info.setmDuration(data.getList().get(i).getDuration());
                                        info.setmCompilationId(-1);
                                        // Compilation data comes from the program list when its
                                        // type is "1"; otherwise type 2 items get id -1 and an
                                        // empty name.
                                        if (programListInfo != null && "1".equals(programListInfo.getType())) {
                                            info.setmCompilationImage(programListInfo.getLogo());
                                            info.setmCompilationId(programListInfo.getId());
                                            info.setmCompilationName(programListInfo.getName());
                                        } else if (data.getList().get(i).getType() == 2) {
                                            info.setmCompilationId(-1);
                                            info.setmCompilationName("");
                                        }
                                    }
                                    if (info != null) {
                                        playList.add(info);
                                    }
                                }
                            }
                            loadedCount += data.getList().size();
                            showNoMoreLabel();
                            popupVisible = true;
                        } else if (data != null && data.getList() != null && data.getList().size() <= 0) {
                            if (gridView != null) {
                                gridView.getLoadingLayoutProxy().setPullLabel(
                                        getResources().getString(R.string.no_more_resource));
                                gridView.getLoadingLayoutProxy().setRefreshingLabel(
                                        getResources().getString(R.string.no_more_resource));
                                gridView.getLoadingLayoutProxy().setReleaseLabel(
                                        getResources().getString(R.string.no_more_resource));
                            }
                        }
                    }
                    // The popup is refreshed only after a non-empty page has been appended.
                    if (popupVisible) {
                        showPopupList();
                    }
                    break;
                // 请求失败
                case 25:
                    if (gridView != null) {
                        gridView.onRefreshComplete();
                    }
                    break;
                // 分享接口返回
                case 31:
                    // A share result without a short URL, or one for which buildShareData returns
                    // null, shows share_failed. Every path clears isSharing and shareVideo so the
                    // share button works again.
                    if (null == shareUtil) {
                        shareUtil = new ShareUtil(AudioPlayActivity.this);
                    }
                    shareUtil.videoInfo = shareVideo;
                    String shortUrl = ShareUtil.parseResult((RequestConfig) msg.obj);
                    if (shortUrl != null) {
                        if (null == shareUtil) {
                            shareUtil = new ShareUtil(getApplicationContext());
                        }
                        shareUtil.videoInfo = shareVideo;
                        ShareDatas shareDatas = shareUtil.buildShareData(shortUrl, shareVideo);
                        if (null != shareDatas) {
                            shareUtil.showShare(shareDatas);
                            isSharing = false;
                            shareVideo = null;
                        } else {
                            isSharing = false;
                            toast.show(getString(R.string.share_failed));
                            shareVideo = null;
                        }
                    } else {
                        isSharing = false;
                        toast.show(getString(R.string.share_failed));
                        shareVideo = null;
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    private boolean checkLoginAndNetwork() {
        // Network is checked first, then the login mode. Mode 1 opens the login screen and returns
        // false, and a missing connection only shows a toast.
        if (NetworkUtils.isNetworkConnected(this)) {
            if (PreferenceUtil.getInt(this, "loginWay", 1) != 1) {
                return true;
            } else {
                CommonUtils.navigateToLogin(this, this);
                return false;
            }
        } else {
            toast.show(getResources().getString(R.string.network_invalid));
            return false;
        }
    }

    private void downloadVideo(VideoInfoData info) {
        // The item is kept in downloadingVideo because finishDownload may run later, from the
        // permission callback. An already stored id only shows download_exist. The mobile-data
        // switch is checked before login and network, and on Android M and above permission
        // request 8 must succeed before finishDownload runs.
        if (null != info) {
            downloadingVideo = info;
            if (null == downloadDb) {
                downloadDb = new DownloadDb(this, "AudioDownloads");
            }
            if (downloadDb.isExistById(info.getmVideoId())) {
                toast.show(R.string.download_exist);
            } else {
                if (NetworkUtils.checkMobileNetSwitch(this) && checkLoginAndNetwork()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionUtil.requestPermission(this, 8, permissionCallback);
                    } else {
                        finishDownload();
                    }
                }
            }
        }
    }

    /**
     * Depends on downloadingVideo and popup both being set, which downloadVideo and onCreate
     * ensure before this runs.
     */
    private void finishDownload() {
        // 更新列表中的下载标记
        int videoId = downloadingVideo.getmVideoId();
        // The new download is marked in whichever list is visible: the child list when it is
        // shown, otherwise the group list.
        if (popup.childLayout.isShown()) {
            if (popup.childAdapter != null) {
                popup.childAdapter.selectedVideoId = videoId;
                popup.childAdapter.notifyDataSetChanged();
            }
        } else if (popup.groupAdapter != null) {
            popup.groupAdapter.selectedVideoId = videoId;
            popup.groupAdapter.notifyDataSetChanged();
        }
        // The file path is appPath from PathConstants plus the item name plus ".mp3", for example
        // appPath + "Song.mp3". The record is inserted before the download starts.
        downloadingVideo.setmFilePath(appPath + downloadingVideo.getmVideoName() + ".mp3");
        downloadDb.insertDatas(downloadingVideo);
        toast.show(R.string.download_success);
        DownloadUtils.startDownload(this, downloadingVideo);
        // The toolbar icon changes only when the downloaded item is the one currently on screen.
        if (null != currentVideo) {
            if (currentVideo.getmVideoId() == downloadingVideo.getmVideoId()) {
                downloadButton.setImageResource(R.mipmap.icon_downloaded);
            }
        }
    }

    private void openAddAlbum(VideoInfoData videoInfoData) {
        // Requires login and network; a null item is ignored with no message.
        if (checkLoginAndNetwork()) {
            if (null != videoInfoData) {
                Intent intent = new Intent(this, AddAlbumActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("fromCompilation", false);
                bundle.putSerializable("audioInfoKey", videoInfoData);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        // Clicks within 300 ms of the last accepted click are ignored, and only accepted clicks
        // move lastClickTime. For example, clicks at 1000, 1200 and 1400 ms run at 1000 and 1400
        // only.
        if (currentTime - lastClickTime > 300) {
            lastClickTime = currentTime;
            switch (view.getId()) {
                case R.id.iv_share:
                    // isSharing stops a second share request while one is pending; message 31 or
                    // any failure branch clears it.
                    if (!isSharing) {
                        isSharing = true;
                        toast.show(R.string.share_waiting);
                        // currentVideo is set only by message 114 or by the download and
                        // collection buttons, so the share falls back to the application's current
                        // item.
                        shareVideo = currentVideo;
                        if (null == shareVideo) {
                            shareVideo = getCurrentVideo();
                        }
                        if (null != shareVideo) {
                            final String shareRequestBaseUrl = new IndexDB(AudioPlayActivity.this).getValue("sharePageUrl");
                            if (null != shareRequestBaseUrl) {
                                // Sends the background style as 1 to 4, one more than posterIndex.
                                int bgStyle = posterIndex + 1;

                                String categoryName = shareVideo.getmVideoName();
                                /**
                                 * 处理带空格的categoryName
                                 * */
                                if (categoryName.contains(" ")) {
                                    try {
                                        String space = URLEncoder.encode(" ", "UTF-8");
                                        if (categoryName.contains(space)) {
                                            categoryName = categoryName.replace(space, "<replace_space_char>");
                                        }
                                        categoryName = categoryName.replace(" ", URLEncoder.encode(" ", "UTF-8"));
                                        categoryName = categoryName.replace(space, "%20");
                                        categoryName = categoryName.replace("<replace_space_char>", space);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                                /**
                                 * 判断是否包含中文
                                 * */
                                if (CommonUtils.containsChinese(categoryName)) {
                                    try {
                                        categoryName = URLEncoder.encode(shareVideo.getmVideoName(), "UTF-8").replace("+", "%20");
                                    } catch (UnsupportedEncodingException e) {
                                        isSharing = false;
                                        break;
                                    }
                                }

                                /**
                                 * Append params to shareRequestBaseUrl
                                 * */
                                String cpspid = new IndexDB(this).getValue("cpspid");
                                if (null != cpspid) {
                                    // The base URL's percent signs are doubled before formatting.
                                    // The program type is 1, broadcastType is 4, and the usertoken
                                    // slot keeps a literal "%s"; the reply comes back as message
                                    // 31.
                                    String weixinUrl = String.format(
                                            CommonUtils.appendUrlParam(shareRequestBaseUrl.replace("%", "%%"),
                                                    "cpspid=%1$s&type=1&title=%2$s&contentImgUrl=%3$s&pid=%4$d" +
                                                            "&programtype=%5$d&categoryName=%6$s&bgStyle=%7$d" +
                                                            "&broadcastType=4&usertoken=%8$s"),
                                            cpspid, null, null, shareVideo.getmVideoId(), 1, categoryName, bgStyle, "%s");
                                    volleyRequest.configure(responseHandler, 31, weixinUrl, TAG);
                                    volleyRequest.execute();
                                } else {
                                    isSharing = false;
                                    toast.show(getString(R.string.share_failed));
                                    shareVideo = null;
                                }
                            } else {
                                isSharing = false;
                                toast.show(getString(R.string.share_failed));
                                shareVideo = null;
                            }
                        } else {
                            isSharing = false;
                            toast.show(getString(R.string.share_failed));
                            shareVideo = null;
                        }
                    } else {
                        toast.show(R.string.share_waiting);
                    }
                    break;
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.iv_set_time:
                    // The sleep-timer popup is created on first use and then shown or hidden on
                    // each click.
                    if (sleepTimerDialog == null) {
                        sleepTimerDialog = new TimingPopup(this, findViewById(R.id.activity_audio_play));
                    }
                    sleepTimerDialog.toggle();
                    break;
                case R.id.iv_download:
                    // The download target is currentVideo, filled from the application's current
                    // item when it is still unset.
                    if (null == currentVideo) {
                        currentVideo = getCurrentVideo();
                    }
                    downloadVideo(currentVideo);
                    break;
                case R.id.iv_collection:
                    // Toggles the collection: an existing id is deleted and a new one inserted.
                    // The database is created from the item's parent name if onCreate found no
                    // item.
                    if (checkLoginAndNetwork()) {
                        if (null == currentVideo) {
                            currentVideo = getCurrentVideo();
                        }
                        if (null != currentVideo) {
                            if (null == collectionDb) {
                                initCollectionDb(currentVideo.getmParentName());
                            }
                            int id = currentVideo.getmVideoId();
                            if (collectionDb.isExistById(id)) {
                                collectionDb.deleteDataById(id);
                                collectionButton.setImageResource(R.mipmap.play_icon_collection);
                                toast.show(getResources().getString(R.string.cancel_collection));
                            } else {
                                collectionButton.setImageResource(R.mipmap.play_icon_collection_sel);
                                collectionDb.insertDatas(currentVideo);
                                toast.show(getResources().getString(R.string.collection_success));
                            }
                        }
                    }
                    break;
                case R.id.iv_add:
                    if (checkLoginAndNetwork()) {
                        VideoInfoData addCurrentVideo = currentVideo;
                        if (null == addCurrentVideo) {
                            addCurrentVideo = getCurrentVideo();
                        }
                        openAddAlbum(addCurrentVideo);
                    }
                    break;
                case R.id.iv_play_model:
                    int playModel = PreferenceUtil.getInt(this, "playModel", 1);
                    // Cycles the mode 1 → 2 → 3 → 1; an unknown stored value is saved again
                    // unchanged. The preference, icon and toast are updated before the service
                    // gets message 122 with the mode in arg1.
                    switch (playModel) {
                        case 1:
                            playModel = 2;
                            break;
                        case 2:
                            playModel = 3;
                            break;
                        case 3:
                            playModel = 1;
                            break;

                        default:
                            break;
                    }
                    PreferenceUtil.putInt(this, "playModel", playModel);
                    updatePlayModelIcon(playModel);
                    switch (playModel) {
                        case 1:
                            toast.show(getResources().getString(R.string.play_in_order));
                            break;
                        case 2:
                            toast.show(getResources().getString(R.string.all_cycle_play));
                            break;
                        case 3:
                            toast.show(getResources().getString(R.string.repeat_play));
                            break;

                        default:
                            break;
                    }

                    if (null != serviceMessenger) {
                        Message msg = Message.obtain();
                        msg.arg1 = playModel;
                        msg.what = 122;
                        try {
                            serviceMessenger.send(msg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.iv_play_previous:
                    // 需要判断此时播放的实体是否有被下载，如果没有，需要进行流量控制
                    VideoInfoData data1 = getCurrentVideo();
                    // A finished download skips the mobile-data check; otherwise
                    // checkMobileNetSwitch must pass. The sleep deadline is set before the request
                    // is sent.
                    if (null != data1 && data1.getmIsFinish() == 1) {
                        recordStopTime();
                        sendPrevious();
                    } else {
                        if (NetworkUtils.checkMobileNetSwitch(this)) {
                            recordStopTime();
                            sendPrevious();
                        }
                    }
                    break;
                case R.id.iv_play_next:
                    // 需要判断此时播放的实体是否有被下载，如果没有，需要进行流量控制
                    VideoInfoData data2 = getCurrentVideo();
                    if (null != data2 && data2.getmIsFinish() == 1) {
                        recordStopTime();
                        sendNext();
                    } else {
                        if (NetworkUtils.checkMobileNetSwitch(this)) {
                            recordStopTime();
                            sendNext();
                        }
                    }
                    break;
                case R.id.iv_play_list:
                    // The popup is shown at the bottom of its anchor, and refreshPopup(true) syncs
                    // its selection even though it may not report as showing yet.
                    if (null != popup && !popup.isShowing()) {
                        if (!popup.isShowing()) {
                            popup.showAtLocation(popup.anchorView, Gravity.BOTTOM, 0, 0);
                        }
                        refreshPopup(true);
                    }
                    break;
                case R.id.iv_play:
                    // 需要判断此时播放的实体是否有被下载，如果没有，需要进行流量控制
                    VideoInfoData data3 = getCurrentVideo();
                    if (null == downloadDb) {
                        downloadDb = new DownloadDb(this, "AudioDownloads");
                    }
                    // The play button uses a stricter test than previous and next: the download
                    // record must be finished and its file must still exist before the mobile-data
                    // check is skipped. Both branches send message 120.
                    VideoInfoData downloadedVideo = null == data3 ? null : downloadDb.queryByVideoId(data3.getmVideoId());
                    if (null != downloadedVideo && downloadedVideo.getmIsFinish() == 1 && FileUtils.isFileExists(downloadedVideo.getmFilePath())) {
                        if (null != serviceMessenger) {
                            recordStopTime();
                            Message msg = Message.obtain();
                            msg.what = 120;
                            try {
                                serviceMessenger.send(msg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (NetworkUtils.checkMobileNetSwitch(this)) {
                            if (null != serviceMessenger) {
                                recordStopTime();
                                Message msg = Message.obtain();
                                msg.what = 120;
                                try {
                                    serviceMessenger.send(msg);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the application's positions on every call, so it reflects track changes made by the
     * service. For example, playPosition 2 on a type 1 entry with id 30 and groupPosition 1
     * returns element 1 of the group list under key 30. Any missed lookup returns null.
     */
    private VideoInfoData getCurrentVideo() {
        VideoInfoData ret = null;
        int psn = app.playPosition;
        int gpn = app.groupPosition;
        List<VideoInfoData> list = app.getPlayList();
        if (null != list && list.size() > psn) {
            if (list.get(psn).getmType() != 1) {
                ret = list.get(psn);
            } else {
                Map<Integer, List<VideoInfoData>> map = app
                        .getPlayGroups();
                if (null != map && map.containsKey(list.get(psn).getmVideoId())) {
                    List<VideoInfoData> groupList = map.get(list.get(psn).getmVideoId());
                    if (null != groupList && groupList.size() > gpn) {
                        ret = groupList.get(gpn);
                    }
                }
            }
        }
        return ret;
    }

    private void refreshPopup(boolean isTransPopup) {
        // With isTransPopup true it updates even a popup that is not showing yet. Otherwise
        // nothing happens unless the popup is visible.
        if (isTransPopup || popup.isShowing()) {
            int playPosition = app.playPosition;
            // Highlights and scrolls to the playing group so the highlight follows track changes.
            if (popup.groupAdapter != null) {
                popup.groupAdapter.selectedPosition = playPosition;
                popup.groupAdapter.notifyDataSetChanged();
                ((GridView) popup.groupGrid.getRefreshableView()).setSelection(playPosition);
            }
            if (isTransPopup || popup.childLayout.isShown()) {
                List<VideoInfoData> list = app.getPlayList();
                if (null != list && playPosition < list.size()) {
                    VideoInfoData info = list.get(playPosition);
                    // A type 1 entry refreshes the child list with its group and selected child. A
                    // non-group entry hides the child panel on a normal refresh; on the opening
                    // refresh it is hidden only for type 2 entries while shown.
                    if (info.getmType() == 1) {
                        int groupPosition = app.groupPosition;
                        Map<Integer, List<VideoInfoData>> map = app
                                .getPlayGroups();
                        if (null != map && map.containsKey(info.getmVideoId())) {
                            List<VideoInfoData> groupList = map.get(info.getmVideoId());
                            if (info != null) {
                                popup.titleText.setText(info.getmVideoName());
                            }
                            popup.updateChildList(groupList, groupPosition);
                        }
                    } else if (!isTransPopup) {
                        popup.hideChildPopup();
                    } else {
                        if (info.getmType() == 2) {
                            if (popup.childLayout.isShown()) {
                                popup.hideChildPopup();
                            }
                        }
                    }
                }
            }
        }
    }

    private void updateProgress(int progress, int totalTime) {
        // The percentage uses integer division. For example, 45000 of 180000 gives 25, and with a
        // bar width of 600 and left padding 20 the marker moves 25 * 560 / 100 = 140 px. A zero
        // total resets both progress and percent to 0.
        int present = 0;
        if (totalTime == 0) {
            progress = 0;
        } else {
            present = progress * 100 / totalTime;
        }
        seekBar.setProgress(present);
        moveLayout.setX(moveLayout.getLeft()
                + present * (seekBar.getWidth() - seekBar.getPaddingLeft() * 2) / 100);
        startTimeText.setText(AgeUtil.formatTime(progress));
        endTimeText.setText(AgeUtil.formatTime(totalTime));
    }

    /** Shows the buffering percentage, or hides it. */
    private void setPercentText(boolean start, int percent) {
        // Shows the buffering percent; when buffering stops the text is set to "100%" before it is
        // hidden.
        if (start) {
            this.percentText.setVisibility(View.VISIBLE);
            this.percentText.setText(percent + "%");
        } else {
            this.percentText.setText("100%");
            this.percentText.setVisibility(View.GONE);
        }
    }

    private void updatePlayState(int state, int loadingState) {
        // loadingState为2时正在缓冲
        if (loadingState == 2) {
            if (!loadingBar.isShown()) {
                loadingBar.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }
        } else {
            if (loadingBar.isShown()) {
                loadingBar.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }
        }
        // state为1时正在播放
        if (1 == state) {
            if (loadingState == 2) {
                if (loadingBar.isShown()) {
                    loadingBar.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                }
            }
            playButton.setImageResource(R.mipmap.button_play);
            startRotationAnimation(posterView, rotationBase);
        } else {
            playButton.setImageResource(R.mipmap.button_pause);
            if (null != rotationAnimator) {
                rotationAnimator.cancel();
                rotationAnimator = null;
            }
        }
    }

    /**
     * Sends message 127 with the current play and group positions; the item-click handlers call it
     * before overwriting those positions.
     */
    private void sendSeekPosition(int psn, int gpn) {
        if (null != serviceMessenger) {
            Message msg = Message.obtain();
            msg.arg1 = psn;
            msg.arg2 = gpn;
            msg.what = 127;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On connection three messages go out in order: 111 registers replyMessenger with the play
     * mode and enterToPlay, 115 follows only when enterToPlay is false and the list is non-empty,
     * and 135 reports paging state.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            if (null != serviceMessenger) {
                int playModel = PreferenceUtil.getInt(AudioPlayActivity.this,
                        "playModel", 1);
                Message msg = Message.obtain();
                msg.arg1 = playModel;
                msg.obj = enterToPlay;
                msg.replyTo = replyMessenger;
                msg.what = 111;
                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (null != serviceMessenger && !enterToPlay) {
                Message msg = Message.obtain();
                if (playList != null && playList.size() > 0) {
                    msg.what = 115;
                    try {
                        serviceMessenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            // 告知服务是否还有剩余资源可请求
            if (null != serviceMessenger) {
                Message msg = Message.obtain();
                msg.what = 135;
                // Paging info is sent only when more entries remain and the program list has a
                // URL. For example, 20 loaded of 45 sends the list object with arg1 20 and arg2
                // 45; otherwise obj null and both args 0.
                if (loadedCount < totalCount
                        && programListInfo != null && programListInfo.getProgramListUrl() != null) {
                    msg.obj = programListInfo;
                    msg.arg1 = loadedCount;
                    msg.arg2 = totalCount;
                } else {
                    msg.obj = null;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                }
                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Handles the messages sent back by AudioPlayerService.
     */
    static final class MessageHandler extends Handler {
        /**
         * Static handler with a weak reference, so queued service messages do not hold the
         * activity; once the activity is collected, incoming messages are ignored.
         */
        private WeakReference<AudioPlayActivity> activityRef = null;

        public MessageHandler(AudioPlayActivity activity) {
            activityRef = new WeakReference<AudioPlayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioPlayActivity activity = activityRef.get();
            if (null != activity) {
                switch (msg.what) {
                    // 播放列表更新
                    case 136:
                        // Message 136 builds the popup, using the application list as both group
                        // and child list, if it does not exist yet; otherwise it refreshes the
                        // group list at the current play position.
                        if (activity.gridView != null) {
                            activity.gridView.onRefreshComplete();
                        }
                        List<VideoInfoData> list = activity.app.getPlayList();
                        int position = activity.app.playPosition;
                        if (activity.popup == null) {
                            activity.popup = new AudioPlayerListPopup(activity, activity.findViewById(R.id.activity_audio_play),
                                    list, list, position);
                            activity.popup.listener = activity;
                            activity.gridView = activity.popup.groupGrid;
                            if (activity.programListInfo == null) {
                                activity.popup.setPullToRefreshEnabled(false);
                            } else {
                                activity.popup.setPullToRefreshEnabled(true);
                            }
                        } else {
                            activity.popup.updateGroupList(list, position);
                        }
                        break;
                    // 没有更多资源
                    case 138:
                        if (activity.gridView != null) {
                            activity.gridView.getLoadingLayoutProxy().setPullLabel(
                                    activity.getResources().getString(R.string.no_more_resource));
                            activity.gridView.getLoadingLayoutProxy().setRefreshingLabel(
                                    activity.getResources().getString(R.string.no_more_resource));
                            activity.gridView.getLoadingLayoutProxy().setReleaseLabel(
                                    activity.getResources().getString(R.string.no_more_resource));
                        }
                        break;
                    case 139:
                        if (activity.gridView != null) {
                            activity.gridView.onRefreshComplete();
                        }
                        break;
                    // 缓冲百分比
                    case 133:
                        // obj carries whether buffering is in progress and arg1 the percent.
                        activity.setPercentText((Boolean)msg.obj, msg.arg1);
                        break;
                    // 切换了播放的音频
                    case 114:
                        // A track switch refreshes every view from the application's current item:
                        // icons, title, poster, a zeroed progress bar, play state from arg1 and
                        // arg2, the popup and the buffering text.
                        VideoInfoData videoInfoData = activity.getCurrentVideo();
                        activity.updateDownloadIcon(videoInfoData);
                        activity.updateCollectionIcon(videoInfoData);
                        activity.updateTitleAndPoster(videoInfoData);
                        activity.updateProgress(0, 0);
                        activity.updatePlayState(msg.arg1, msg.arg2);
                        activity.refreshPopup(false);
                        activity.setPercentText(false, 0);
                        // The background pair advances 0 → 1 → 2 → 3 → 0 on every track switch.
                        activity.posterIndex += 1;
                        if (activity.posterIndex == 4) {
                            activity.posterIndex = 0;
                        }
                        activity.rootLayout.setBackgroundResource(activity.playBackgrounds[activity.posterIndex]);
                        activity.posterView.setPosterBackground(activity.coverBackgrounds[activity.posterIndex]);
                        // currentVideo is replaced last, so share, download and collection act on
                        // the new item.
                        activity.currentVideo = videoInfoData;
                        break;
                    // 播放状态
                    case 117:
                        activity.updatePlayState(msg.arg1, msg.arg2);
                        break;
                    // 播放进度
                    case 118:
                        activity.playProgress = msg.arg1;
                        activity.duration = msg.arg2;
                        // A progress report is applied only with a non-zero duration and progress
                        // not beyond it, which keeps updateProgress from dividing by zero.
                        if (0 != activity.duration && activity.playProgress <= activity.duration) {
                            activity.updateProgress(activity.playProgress, activity.duration);
                        }
                        break;
                    // 子列表更新
                    case 126:
                        // arg1 is a group video id; -1, an unknown id or an empty group clears the
                        // child list, and a found group is shown with no child selected.
                        if (-1 == msg.arg1) {
                            activity.popup.updateChildList(new ArrayList<VideoInfoData>(), -1);
                        } else {
                            Map<Integer, List<VideoInfoData>> map = activity.app.getPlayGroups();
                            if (null != map && map.containsKey(msg.arg1)) {
                                List<VideoInfoData> groupList = map.get(msg.arg1);
                                if (null != groupList && groupList.size() > 0) {
                                    activity.popup.updateChildList(groupList, -1);
                                } else {
                                    activity.popup.updateChildList(new ArrayList<VideoInfoData>(), -1);
                                }
                            } else {
                                activity.popup.updateChildList(new ArrayList<VideoInfoData>(), -1);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // The base class is called only while the activity is still alive.
                super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbindService
        if (serviceBound) {
            // Unbinds first, then drops pending service messages, stops the rotation and cancels
            // Volley requests tagged with TAG.
            unbindService(serviceConnection);
            serviceBound = false;
        }
        if (null != responseHandler) {
            responseHandler.release();
            responseHandler = null;
        }
        if (null != messageHandler) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (null != rotationAnimator) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }

        if (null != volleyRequest) {
            volleyRequest.cancel(TAG);
        }
        System.gc();
    }

    @Override
    public void onVideoPlay(VideoInfoData info) {
        downloadVideo(info);
    }

    private void sendDownload(int position, VideoInfoData videoInfoData) {
        // Sends message 125 with the group's list position and item, which onChildShow uses when
        // the children of a group are not cached.
        if (null != serviceMessenger) {
            Message msg = Message.obtain();
            msg.arg1 = position;
            msg.obj = videoInfoData;
            msg.what = 125;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onChildShow(int position, VideoInfoData videoInfoData) {
        Map<Integer, List<VideoInfoData>> map = app
                .getPlayGroups();
        // Cached, non-empty children are shown at once, with a child selected only when this group
        // is the playing one and groupPosition fits the list. Uncached or empty groups are
        // requested from the service after the mobile-data check; if that check fails, the child
        // list is cleared with null.
        if (null != map && map.containsKey(videoInfoData.getmVideoId())) {
            // map有videoInfoData的子剧集，直接更新子列表
            if (null != map.get(videoInfoData.getmVideoId())
                    && map.get(videoInfoData.getmVideoId()).size() > 0) {
                popup.updateChildList(map.get(videoInfoData.getmVideoId()), -1);
                VideoInfoData info = getCurrentVideo();
                if (null != info) {
                    int psn = app.playPosition;
                    int gpn = app.groupPosition;
                    List<VideoInfoData> groupList = map.get(videoInfoData.getmVideoId());
                    if (position == psn && gpn < groupList.size()) {
                        popup.updateChildList(groupList, gpn);
                    } else {
                        popup.updateChildList(groupList, -1);
                    }
                }
            } else {
                if (NetworkUtils.checkMobileNetSwitch(this)) {
                    sendDownload(position, videoInfoData);
                } else {
                    popup.updateChildList(null, -1);
                }
            }
        } else {
            // map没有videoInfoData的子剧集，通知播放服务获取
            if (NetworkUtils.checkMobileNetSwitch(this)) {
                sendDownload(position, videoInfoData);
            } else {
                popup.updateChildList(null, -1);
            }
        }
    }

    @Override
    public void onGroupRefresh(PullToRefreshGridView ptrgrigView) {
        // Keeps the grid so later refresh-complete messages reach it, then sends message 137 with
        // true.
        gridView = ptrgrigView;
        if (null != serviceMessenger) {
            Message msg = Message.obtain();
            msg.what = 137;
            msg.obj = true;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onChildItemLongClick(VideoInfoData info) {
        openAddAlbum(info);
    }

    @Override
    public void onChildPlay(VideoInfoData info) {
        openAddAlbum(info);
    }

    @Override
    public void onVideoItemLongClick(VideoInfoData info) {
        downloadVideo(info);
    }

    @Override
    public void onGroupItemClick(int position, VideoInfoData videoInfoData) {
        // Both branches do the same work; a finished download only skips the mobile-data check.
        // The old positions go out through message 127 before both positions are set to the
        // clicked index, and message 116 follows.
        if (null != videoInfoData && videoInfoData.getmIsFinish() == 1) {
            sendSeekPosition(app.playPosition, app.groupPosition);
            currentIndex = position;
            currentSeriesIndex = position;

            app.playPosition = position;
            app.groupPosition = position;

            if (null != serviceMessenger) {
                recordStopTime();
                Message msg = Message.obtain();
                msg.what = 116;
                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (NetworkUtils.checkMobileNetSwitch(this)) {
                sendSeekPosition(app.playPosition, app.groupPosition);
                currentIndex = position;
                currentSeriesIndex = position;

                app.playPosition = position;
                app.groupPosition = position;

                if (null != serviceMessenger) {
                    recordStopTime();
                    Message msg = Message.obtain();
                    msg.what = 116;
                    try {
                        serviceMessenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onChildItemClick(int position, VideoInfoData videoInfoData) {
        // The group is found by looking up the child's compilation id among the play list's video
        // ids; if it is missing, a toast is shown. For example, compilation id 30 at list index 4
        // with child 2 sets playPosition 4 and groupPosition 2 before message 116 is sent.
        if (null != videoInfoData && videoInfoData.getmIsFinish() == 1) {
            if (null == videoInfoData) {
                toast.show(R.string.program_does_not_exist);
            } else {
                int val = indexOfVideo(videoInfoData.getmCompilationId());
                if (val < 0) {
                    toast.show(R.string.program_does_not_exist);
                } else {
                    sendSeekPosition(app.playPosition, app.groupPosition);
                    app.playPosition = val;
                    app.groupPosition = position;

                    if (null != serviceMessenger) {
                        recordStopTime();
                        Message msg = Message.obtain();
                        msg.what = 116;
                        try {
                            serviceMessenger.send(msg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (NetworkUtils.checkMobileNetSwitch(this)) {
            if (null == videoInfoData) {
                toast.show(R.string.program_does_not_exist);
            } else {
                int val = indexOfVideo(videoInfoData.getmCompilationId());
                if (val < 0) {
                    toast.show(R.string.program_does_not_exist);
                } else {
                    sendSeekPosition(app.playPosition, app.groupPosition);
                    app.playPosition = val;
                    app.groupPosition = position;

                    if (null != serviceMessenger) {
                        recordStopTime();
                        Message msg = Message.obtain();
                        msg.what = 116;
                        try {
                            serviceMessenger.send(msg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private int indexOfVideo(int id) {
        // Returns the index of the first entry with the given video id, or -1 for a null list, an
        // empty list or no match.
        int ret = -1;
        List<VideoInfoData> list = app.getPlayList();
        if (null != list && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (id == list.get(i).getmVideoId()) {
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Sends message 124 for previous; nothing is sent before the service is bound.
     */
    private void sendPrevious() {
        if (null != serviceMessenger) {
            Message msg = Message.obtain();
            msg.what = 124;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends message 123 for next; nothing is sent before the service is bound.
     */
    private void sendNext() {
        if (null != serviceMessenger) {
            Message msg = Message.obtain();
            msg.what = 123;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private final class SeekListener implements SeekBar.OnSeekBarChangeListener {
        private WeakReference<AudioPlayActivity> activityRef = null;

        public SeekListener(AudioPlayActivity activity) {
            activityRef = new WeakReference<AudioPlayActivity>(activity);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            AudioPlayActivity activity = activityRef.get();
            // Only user drags count. The elapsed label previews percent * duration / 100 (for
            // example, 40 % of 200000 gives 80000), and the service is told only when the drag
            // ends.
            if (fromUser && null != activity) {
                seekProgress = seekBar.getProgress();
                seekBar.setProgress(seekProgress);
                int progress1 = seekProgress * duration / 100;
                updateProgress(progress1, duration);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Message 134 tells the service that a drag has started.
            if (null != serviceMessenger) {
                Message msg = Message.obtain();
                msg.what = 134;
                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            AudioPlayActivity activity = activityRef.get();
            if (null != activity) {
                // Converts the final percent into a position and sends it as message 119; 0 is
                // replaced by 1000, so dragging to the start sends 1000.
                int progress1 = seekProgress * duration / 100;
                Message msg = Message.obtain();
                msg.what = 119;
                msg.arg1 = progress1 == 0 ? 1000 : progress1;
                try {
                    if (null != serviceMessenger) {
                        serviceMessenger.send(msg);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void recordStopTime() {
        // Runs only when a sleep duration is set and no deadline is stored; it stores now plus
        // that duration and never moves an existing deadline. For example, 1800000 set at time T
        // stores T + 1800000.
        if (PreferenceUtil.getLong(this, "settingAudioPlayTime", 0L) > 0) {
            if (PreferenceUtil.getLong(this, "stopAudioPlayTime", 0L) == 0) {
                PreferenceUtil.putLong(this, "stopAudioPlayTime",
                        System.currentTimeMillis()
                                + PreferenceUtil.getLong(this, "settingAudioPlayTime", 0L));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A horizontal swipe of more than 100 px that starts above the function bar switches
        // tracks: right to left plays next, left to right plays previous. For example, down at x
        // 400 and up at x 250 is 150, so next. Vertical distance is not checked.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchUpX = event.getX();
            if (touchDownX - touchUpX > 100 && touchDownY < functionLayout.getY()) {
                recordStopTime();
                sendNext();
            } else if (touchUpX - touchDownX > 100 && touchDownY < functionLayout.getY()) {
                recordStopTime();
                sendPrevious();
            }
        }
        return super.onTouchEvent(event);
    }

    private void startRotationAnimation(PosterView posterView, float base) {
        // Cancels any running rotation, which also runs its cancel listener, then turns from base
        // to base + 359 degrees every 11 seconds, linearly and without end; for example, base 90
        // turns 90 → 449.
        if (null != rotationAnimator) {
            rotationAnimator.cancel();
        }
        rotationAnimator = ObjectAnimator.ofFloat(posterView, "rotation", base, base + 359);
        rotationAnimator.setDuration(11000);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        LinearInterpolator interpolator = new LinearInterpolator();
        rotationAnimator.setInterpolator(interpolator);
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Stores the angle on every frame so a cancel can save it.
                rotationValue = (Float) animation.getAnimatedValue();
            }
        });
        rotationAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Saves the last angle so the next startRotationAnimation call can continue from
                // it.
                rotationBase = rotationValue;
            }
        });
        rotationAnimator.start();
    }

    /**
     * 权限获取后的回调函数,根据返回的requestCode判断是哪个请求
     */
    private PermissionUtil.PermissionCallback permissionCallback = new PermissionUtil.PermissionCallback() {
        @Override
        public void onPermissionResult(int requestCode) {
            // Request code 8 is the storage request from downloadVideo; success there completes
            // the pending download.
            switch (requestCode) {
                case 8:
                    finishDownload();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes system permission results to PermissionUtil with the same callback, so request 8
        // reaches finishDownload.
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults, permissionCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
