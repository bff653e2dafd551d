/*
 * Plays a picture book as a page-flipping reader that narrates each page. Start-up takes the book
 * from the intent, fetches the recording list and then that recording's page list, turns each page
 * into picture and audio entries and starts a picture download; a page list arriving as
 * MESSAGE_SETUP_PAGE_ADAPTER builds the flip adapter and shows the play button. Tapping it grows
 * the player and plays the page audio; each completion schedules an automatic flip, and
 * onPageChanged starts the next page. Nearly all work runs through playHandler's callback on
 * shared flags; the end page requests points, and onDestroy may post a play log.
 */
package com.belmenex.childrensapp.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ShareDatas;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.BookPageAdapter;
import com.belmenex.childrensapp.common.NetworkType;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.BookDatas;
import com.belmenex.childrensapp.datas.BookLogData;
import com.belmenex.childrensapp.datas.BookPageList;
import com.belmenex.childrensapp.datas.BookPlayDatas;
import com.belmenex.childrensapp.datas.BookPlayList;
import com.belmenex.childrensapp.datas.BookPlayListDatas;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.datas.IntegralDatas;
import com.belmenex.childrensapp.datas.Materials;
import com.belmenex.childrensapp.datas.RecordPageList;
import com.belmenex.childrensapp.datas.RecordProgramListDatas;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.CollectionDb;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.db.VideoInfoCache;
import com.belmenex.childrensapp.downloader.PictureDownloadThread;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.page.flip.FlipPageCard;
import com.belmenex.childrensapp.page.flip.FlipViewController;
import com.belmenex.childrensapp.page.util.StringUtils;
import com.belmenex.childrensapp.receiver.PhoneReceiver;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.TextHolder;
import com.belmenex.childrensapp.uistytle.CircleImageView;
import com.belmenex.childrensapp.uistytle.CustomerImageView;
import com.belmenex.childrensapp.uistytle.IntegralToast;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.FileUtils;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.PermissionUtil;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.belmenex.childrensapp.util.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class BookPlayActivity extends BaseStatusBarActivity
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, View.OnClickListener, BookPageAdapter.BookPageListener,
        NetworkType.NetworkChangeListener, PathConstants, FlipViewController.OnViewFlipListener, PhoneReceiver.CallStateListener {

    /**
     * Serves both as the Volley tag that uploadPlayLog and onNetworkChanged cancel by and as the
     * page name passed to MobclickAgent in onResume and onPause.
     */
    private final static String TAG = BookPlayActivity.class.getSimpleName();

    /**
     * What codes for playHandler. Network replies arrive with their RequestConfig in msg.obj; the
     * codes from 666 up are posted by this class itself. Each value must stay distinct because
     * messageCallback switches on it.
     */
    private static final int MESSAGE_REQUEST_SHARE_URL = 31;
    private static final int MESSAGE_REQUEST_PAGE_LIST = 34;
    private static final int MESSAGE_REQUEST_PAGE_PROGRAM_LIST = 35;
    private static final int MESSAGE_ADD_INTEGRAL = 38;
    private static final int MESSAGE_BOOK_PLAY_LOG = 41;
    private static final int MESSAGE_PLAY_AUDIO = 666;
    private static final int MESSAGE_SEEK_AUDIO = 667;
    private static final int MESSAGE_PAUSE_PLAY_AUDIO = 668;
    private static final int MESSAGE_RESUME_PLAY_AUDIO = 669;
    private static final int MESSAGE_TOGGLE_PLAY_AUDIO = 671;
    private static final int MESSAGE_RESTORE_FROM_TRANSFORM = 672;
    private static final int MESSAGE_SHOW_PLAY_BUTTON = 673;
    private static final int MESSAGE_CONTROL_VISIBILITY = 674;
    private static final int MESSAGE_SETUP_PAGE_ADAPTER = 675;
    private static final int MESSAGE_NETWORK_RECOVERED = 676;
    private static final int MESSAGE_FLIP_PAGE = 677;

    /**
     * Seconds left before MESSAGE_CONTROL_VISIBILITY hides the top and bottom bars. Showing the
     * bars sets 4; writing 0 makes the next pending tick hide them at once, which is how flips,
     * completion and back presses dismiss them.
     */
    private int countdownSeconds = 0;
    private ChildToast toastHelper = null;
    private ChildrenApplication app = null;
    private VolleyRequest volleyRequest = null;
    private BookPageList bookData = null;
    private HomeMenuDatas homeMenu = null;
    /**
     * One player is reused for every page: MESSAGE_PLAY_AUDIO resets it before each new source,
     * and onDestroy stops, releases and nulls it, which the null checks elsewhere rely on.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Once-per-second ticker on the computation scheduler. Its subscriber runs off the main
     * thread, so it only samples the playing position and posts pause requests to playHandler
     * instead of touching views.
     */
    private Observable scheduler = null;
    private Subscriber progressSubscriber = null;
    MessageHandler playHandler = null;
    private AudioManager audioManager = null;
    /**
     * Local mirror of the mute state; toggleMute flips it after changing the system music stream,
     * and the icons are drawn from its value before the flip.
     */
    private boolean volumeOn = true;
    /**
     * Cleared in onCreate and set by onPrepared; together with playerIdle it gates
     * MESSAGE_SEEK_AUDIO so a seek only reaches a player that has been prepared and has not
     * reported an error since.
     */
    private boolean playerPrepared = false;
    /**
     * True until onPrepared and again after onError. onCompletion uses it to tell an error-driven
     * completion, which uploads the play log, from a normal one, which does not.
     */
    private boolean playerIdle = true;
    /**
     * Last playing position in milliseconds, sampled by the ticker. Zero means the current page's
     * audio has not started; MESSAGE_PLAY_AUDIO and page changes reset it, and the toggle, resume,
     * pause, focus and ringing handlers leave the player alone while it is zero.
     */
    int playPosition = 0;
    /**
     * Pages bound to the flip adapter; currentPageIndex indexes into it, and an index at or past
     * its size is treated as the end page after the last narrated one.
     */
    List<BookPlayDatas> bookPlayList = null;
    int currentPageIndex = 0;
    private FlipViewController flipView = null;
    private BookPageAdapter pageAdapter = null;
    private LinearLayout outRootLayout = null;
    private ImageView volumeImage = null;
    private ImageView autoSwitchImage = null;
    private ImageView bookBackImage = null;
    private ImageView bookShareImage = null;
    private ImageView bookCollectionImage = null;
    private CircleImageView pictureImage = null;
    private ImageView playImage = null;
    RelativeLayout playLayout = null;
    private ImageView playBookBackImage = null;
    private ImageView playVolumeImage = null;
    private ImageView playAutoSwitchImage = null;
    private ImageView playPauseImage = null;
    private TextView pageIndexText = null;
    private TextView bookNameText = null;
    private ProgressBar progressBar = null;
    private RelativeLayout topLayout = null;
    private RelativeLayout bottomLayout = null;
    private CustomerImageView customerImage = null;
    private TextView mainPageIndexText = null;
    private LinearLayout centerLayout = null;
    private ImageLoader imageLoader = null;
    private TelephonyManager telephonyManager = null;
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Automatic mode. MESSAGE_FLIP_PAGE is still scheduled in manual mode, but autoFlipToNextPage
     * then does nothing; both modes keep touch flipping enabled.
     */
    private boolean autoFlip = true;
    private PictureDownloadThread audioDownloader = null;
    private VideoInfoCache historyDb = null;
    private CollectionDb collectionDb = null;
    private int loginWay = 1;
    /**
     * Ensures the history entry and the book EventBus post happen on the first play tap only.
     */
    private boolean firstPlay = true;
    /**
     * Set when the points request succeeds, so reaching the end page again does not request points
     * a second time.
     */
    private boolean integralAwarded = false;
    /**
     * Set from the MESSAGE_BOOK_PLAY_LOG reply; once a log has been accepted with result 1,
     * onCompletion no longer uploads.
     */
    private boolean playLogSucceeded = false;
    /**
     * Time of the first play tap in epoch milliseconds, zero until then. uploadPlayLog reports the
     * seconds since it as the play duration.
     */
    private long playStartTime = 0;
    /**
     * Makes onNetworkChanged ignore exactly its first callback and react to every later one.
     */
    private boolean skipNetCallback = true;
    private NetworkType networkType = null;
    /**
     * Keeps the home or recent-apps broadcast from pausing more than once; onResume and onPrepared
     * clear it.
     */
    private boolean leavingForeground = false;
    /**
     * Set when the network is lost. While set, MESSAGE_SETUP_PAGE_ADAPTER builds the adapter only
     * if every page has a picture path, and a later recovery restarts the picture download if the
     * player was never shown.
     */
    private boolean pausedForNet = false;
    /**
     * Pages built from the latest page-list reply, kept so a network recovery can repair their
     * picture paths and download them again.
     */
    private List<BookPlayDatas> picList = null;
    private RecordPageList recordPage = null;
    /**
     * Guards against overlapping share requests; each failing path in shareRecord and every branch
     * of the share reply clears it.
     */
    private boolean shareBusy = false;
    private ShareUtil shareUtil = null;
    /**
     * True once the adapter is built or play has been tapped; after that a network recovery no
     * longer restarts the picture download.
     */
    private boolean showingPlayer = false;
    private PhoneReceiver phoneReceiver = null;
    /**
     * Set when the end page is reached. Once true it stays true for the life of this screen, so
     * onDestroy then skips the interrupted play log.
     */
    private boolean finishedBook = false;
    /**
     * Set by the first onPrepared; onDestroy only logs an interrupted play when some audio was
     * actually prepared.
     */
    private boolean everPrepared = false;
    /**
     * Set while the player is being collapsed so a pending MESSAGE_FLIP_PAGE does not turn pages
     * behind the user; a play tap clears it.
     */
    private boolean exitingPlayer = false;
    /**
     * One-shot gate: onCompletion opens it before scheduling a flip, while MESSAGE_FLIP_PAGE and
     * onPageChanged close it, so one completed page leads to at most one automatic flip.
     */
    private boolean flipEnabled = true;
    private IntegralToast integralToast = null;

    private Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                // A play-log reply only changes playLogSucceeded when the request succeeded and
                // the body parses; otherwise the previous value stays.
                case MESSAGE_BOOK_PLAY_LOG:
                    RequestConfig findLogRequest = (RequestConfig) msg.obj;
                    if ("request_success".equals(findLogRequest.failureMessage)) {
                        BookLogData logResult = ResponseParser.parseBookLog(findLogRequest.action);
                        if (logResult != null) {
                            if (logResult.getResult() == 1) {
                                playLogSucceeded = true;
                            } else {
                                playLogSucceeded = false;
                            }
                        }
                    }
                    break;
                // Record-list reply: picks the first entry whose getOriginalAuthor() is 1. A
                // failed request, a non-zero return code or no such entry leaves recordPage null,
                // replacing any earlier value and ending the loading chain here.
                case MESSAGE_REQUEST_PAGE_LIST:
                    RequestConfig requestPage = (RequestConfig) msg.obj;
                    RecordPageList recordList = null;
                    if ("request_success".equals(requestPage.failureMessage)) {
                        RecordProgramListDatas listData
                                = ResponseParser.parseRecordProgramList(requestPage.action);
                        if (listData != null) {
                            if (listData.getReturnCode().equals("0")) {
                                if (listData != null && listData.getPageList() != null
                                        && listData.getPageList().size() > 0) {
                                    for (int i = 0; i < listData.getPageList().size(); i++) {
                                        if (listData.getPageList().get(i)
                                                .getOriginalAuthor() == 1) {
                                            recordList = listData.getPageList().get(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    recordPage = recordList;
                    if (recordPage != null && recordPage.getRecordPageUrl() != null) {
                        loadRecordPageImages();
                        requestRecordPlayList(recordPage);
                    }
                    break;
                // Page-list reply: builds one BookPlayDatas per server page. picList is cleared
                // first so a failed or empty reply starts no download.
                case MESSAGE_REQUEST_PAGE_PROGRAM_LIST:
                    RequestConfig requestPlayPage = (RequestConfig) msg.obj;
                    picList = null;

                    if ("request_success".equals(requestPlayPage.failureMessage)) {
                        BookPlayListDatas listData
                                = ResponseParser.parseBookPlayList(requestPlayPage.action);

                        if (listData != null) {
                            if (listData.getReturnCode().equals("0")) {
                                if (listData != null && listData.getPageList() != null
                                        && listData.getPageList().size() > 0) {
                                    picList = new ArrayList<BookPlayDatas>();
                                    // Per-book picture folder: the book name with spaces removed,
                                    // or the id when there is no name. For a book named "Little
                                    // Bear" and a picture material with id 57, the file is
                                    // bookPicPath + "LittleBear/57.jpg".
                                    String childPath = "";

                                    String bookName = bookData.getName();
                                    if (bookName != null) {
                                        bookName = bookName.replace(" ", "");
                                        childPath += bookName;
                                    } else {
                                        childPath += bookData.getId();
                                    }
                                    for (int i = 0; i < listData.getPageList().size(); i++) {
                                        BookPlayDatas bookPlayData = new BookPlayDatas();
                                        int id = 0;
                                        int type = 0;
                                        int pageNumber = 0;
                                        String name = null;
                                        String description = null;
                                        BookPlayList data = listData.getPageList().get(i);
                                        String createDate = null;
                                        id = data.getId();
                                        pageNumber = data.getPageNumber();
                                        name = data.getName();
                                        createDate = data.getCreateDate();
                                        description = data.getDescription();
                                        bookPlayData.setId(id);
                                        bookPlayData.setPageNumber(pageNumber);
                                        bookPlayData.setName(name);
                                        bookPlayData.setCreateDate(createDate);
                                        bookPlayData.setDescription(description);

                                        // Materials are sorted by type: 0 fills the picture fields
                                        // and 1 the audio fields; a later material of the same
                                        // type overwrites an earlier one, and other types are
                                        // ignored. The id variable is reused here for the material
                                        // id.
                                        for (int j = 0; j < data.getMaterials().size(); j++) {
                                            Materials materials = data.getMaterials().get(j);
                                            id = materials.getId();
                                            type = materials.getType();
                                            String link = null;
                                            String language = materials.getLanguage();
                                            link = materials.getLinkAddress();

                                            if (type == 0) {
                                                bookPlayData.setPictureId(id);
                                                bookPlayData.setPictureTpye(type);
                                                bookPlayData.setPictureLanguage(language);
                                                // Links containing Chinese characters are encoded
                                                // before storing; the picture's file name and path
                                                // use the material id, not the link.
                                                if (CommonUtils.containsChinese(link)) {
                                                    link = CommonUtils.encodeUrl(link);
                                                }
                                                bookPlayData.setPictureLinkAddress(link);
                                                bookPlayData.setPicName(String.valueOf(id));
                                                String savePath = bookPicPath + childPath + "/";
                                                bookPlayData.setPicSavePath(savePath);
                                                bookPlayData.setPicAbsolutePath(savePath
                                                        + id
                                                        + ".jpg");
                                            }
                                            if (type == 1) {
                                                bookPlayData.setAudioId(id);
                                                bookPlayData.setAudioTpye(type);
                                                bookPlayData.setAudioLanguage(language);
                                                bookPlayData.setAudioLinkAddress(link);
                                            }
                                        }
                                        // A page with no audio material gets the bundled empty.mp3
                                        // asset path, which MESSAGE_PLAY_AUDIO recognises and
                                        // opens from assets, so such a page still goes through
                                        // prepare and completion and can flip automatically.
                                        if (bookPlayData.getAudioLinkAddress() == null) {
                                            bookPlayData.setAudioLinkAddress("assets/audio/empty.mp3");
                                        }
                                        picList.add(bookPlayData);
                                    }
                                }
                            }
                        }
                    }

                    // The picture pages pass the cache-size check in startAudioDownload before the
                    // download thread starts.
                    if (picList != null && picList.size() > 0) {
                        startAudioDownload(picList);
                    }
                    break;
                // Share reply: the share helper is created lazily and given the book info,
                // ShareUtil.parseResult extracts the image URL, and shareBusy is cleared on every
                // branch so the share buttons work again.
                case MESSAGE_REQUEST_SHARE_URL:
                    if (shareUtil == null) {
                        shareUtil = new ShareUtil(BookPlayActivity.this);
                    }
                    shareUtil.videoInfo = buildVideoInfo(bookData);
                    RequestConfig shareRequest = (RequestConfig) msg.obj;
                    String imageUrl = null;

                    imageUrl = ShareUtil.parseResult(shareRequest);

                    if (imageUrl != null) {

                        if (shareUtil == null) {
                            shareUtil = new ShareUtil(BookPlayActivity.this);
                        }
                        shareUtil.videoInfo = buildVideoInfo(bookData);
                        ShareDatas shareDatas = shareUtil.buildShareData(imageUrl, buildVideoInfo(bookData));

                        if (shareDatas != null) {
                            shareUtil.showShare(shareDatas);
                            shareBusy = false;
                        } else {
                            shareBusy = false;
                            toastHelper.show(getString(R.string.share_failed));
                        }
                    } else {
                        shareBusy = false;
                        toastHelper.show(getString(R.string.share_failed));
                    }
                    break;
                // Points reply: only return code "0" with result 1 marks integralAwarded and shows
                // the added score and the new total. If the user is still on the end page,
                // currentPageIndex is past the list, so uploadPlayLog keeps succeeded true with an
                // empty playurl despite its true argument.
                case MESSAGE_ADD_INTEGRAL:
                    RequestConfig addIntegralRequest = (RequestConfig) msg.obj;

                    if ("request_success".equals(addIntegralRequest.failureMessage)) {
                        IntegralDatas integralData = null;
                        integralData = ResponseParser.parseIntegral(addIntegralRequest.action);

                        if (integralData != null && integralData.getReturnCode().equals("0")
                                && integralData.getResult() == 1) {
                            integralAwarded = true;
                            integralToast = new IntegralToast(BookPlayActivity.this);
                            integralToast.show(integralData.getResultObj().getAddScore()
                                            + getResources().
                                            getString(R.string.integral),
                                    getResources().
                                            getString(R.string.integral_text2)
                                            + integralData.getResultObj().getIntegral()
                                            + getResources().
                                            getString(R.string.integral));
                            uploadPlayLog(true);
                        }
                    }


                    break;
                // Delayed flip from onCompletion. It is dropped while the player is collapsing,
                // before an adapter exists, on the adapter's last page, or when the gate was
                // already used; otherwise it closes the gate and replays a swipe.
                case MESSAGE_FLIP_PAGE:
                    if (!exitingPlayer) {
                        if (pageAdapter != null) {
                            if (currentPageIndex < pageAdapter.getCount() - 1) {
                                if (flipEnabled) {
                                    flipEnabled = false;
                                    autoFlipToNextPage();
                                }
                            }
                        }
                    }
                    break;
                // Second half of collapsing a landscape player: sent after the orientation was set
                // back to portrait, it shrinks playLayout from full size to 0.1, and the animation
                // end hides it.
                case MESSAGE_RESTORE_FROM_TRANSFORM:
                    animatePlayerScale(1f, 0.1f);
                    break;
                // Downloaded pages arrive here as msg.obj. Normally the adapter is built at once;
                // after a network loss it is built only when every page has a picture path. In
                // both cases the play button appears one second later.
                case MESSAGE_SETUP_PAGE_ADAPTER:
                    List<BookPlayDatas> playData = (List<BookPlayDatas>) msg.obj;
                    bookPlayList = playData;
                    if (bookPlayList != null && bookPlayList.size() > 0) {
                        if (!pausedForNet) {
                            showingPlayer = true;
                            setupPageAdapter();
                            if (playHandler != null) {
                                playHandler.sendDelayed(MESSAGE_SHOW_PLAY_BUTTON,
                                        1000);
                            }
                        } else {
                            boolean notReady = false;
                            for (int i = 0; i < bookPlayList.size(); i++) {
                                if (bookPlayList.get(i).getPicAbsolutePath() == null) {
                                    notReady = true;
                                    break;
                                }
                            }

                            if (!notReady) {
                                showingPlayer = true;
                                setupPageAdapter();
                                if (playHandler != null) {
                                    playHandler.sendDelayed(MESSAGE_SHOW_PLAY_BUTTON,
                                            1000);
                                }
                            }
                        }
                    }
                    break;
                // Countdown tick. With countdownSeconds 4 and an immediate send, the ticks go 4 to
                // 3, 3 to 2, 2 to 1 and 1 to 0 one second apart, and the fifth tick hides the
                // bars, about four seconds after they appeared.
                case MESSAGE_CONTROL_VISIBILITY:
                    if (countdownSeconds > 0) {
                        countdownSeconds--;
                        if (playHandler != null) {
                            playHandler.sendDelayed(MESSAGE_CONTROL_VISIBILITY,
                                    1000);
                        }
                    } else {
                        setControlsVisible(false);
                    }
                    break;
                // Replaces the loading spinner with the play button, scaling it from 0 to full
                // size over 800 ms; the alpha animation from 1 to 1 keeps it fully opaque
                // throughout.
                case MESSAGE_SHOW_PLAY_BUTTON:
                    progressBar.setVisibility(View.GONE);
                    playImage.setVisibility(View.VISIBLE);
                    ObjectAnimator aniScaleX = ObjectAnimator.ofFloat(playImage,
                            "scaleX", 0f, 1.0f);
                    ObjectAnimator aniScaleY = ObjectAnimator.ofFloat(playImage,
                            "scaleY", 0f, 1.0f);
                    ObjectAnimator aniAlpha = ObjectAnimator.ofFloat(playImage,
                            "alpha", 1f, 1f);
                    AnimatorSet fadeAnimatorSet = new AnimatorSet();
                    fadeAnimatorSet.setDuration(800);
                    fadeAnimatorSet.setInterpolator(new LinearInterpolator());
                    fadeAnimatorSet.playTogether(aniScaleX, aniScaleY, aniAlpha);
                    fadeAnimatorSet.start();


                    break;
                // Starts the current page's audio from the beginning. The labels show one-based
                // pages, so index 2 of a 12-page list reads "3/12". Nothing is prepared without a
                // network connection, even for the bundled asset. prepareAsync returns at once and
                // onPrepared starts playback and swaps in the pause icon; until then the play icon
                // shows.
                case MESSAGE_PLAY_AUDIO:

                    if (bookPlayList != null && bookPlayList.size() > currentPageIndex) {
                        String audioUrl = bookPlayList.get(currentPageIndex).getAudioLinkAddress();
                        playPosition = 0;
                        String pageIndex = (currentPageIndex + 1) + "/" + bookPlayList.size();
                        pageIndexText.setText(pageIndex);
                        mainPageIndexText.setVisibility(View.VISIBLE);
                        mainPageIndexText.setText(pageIndex);
                        playPauseImage.setImageResource(R.mipmap.book_button_play);
                        if (NetworkUtils.isNetworkConnected(BookPlayActivity.this)
                                && mediaPlayer != null) {
                            // reset returns the player to its idle state, which setDataSource
                            // requires when an earlier page already set a source.
                            mediaPlayer.reset();
                            if (audioUrl != null && !TextUtils.isEmpty(audioUrl)) {
                                // Spaces are encoded for every URL and Chinese characters only for
                                // remote ones; the asset path is compared after space encoding,
                                // which leaves it unchanged since it has no spaces.
                                audioUrl = CommonUtils.encodeUrlSpaces(audioUrl);
                                // An IOException while opening the source is caught here, so the
                                // page stays silent with the player reset and onPrepared never
                                // runs for it.
                                try {
                                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    if (audioUrl.equals("assets/audio/empty.mp3")) {

                                        AssetManager am = BookPlayActivity.this.getAssets();
                                        AssetFileDescriptor afd = null;

                                        afd = am.openFd("audio/empty.mp3");
                                        mediaPlayer.setDataSource(
                                                afd.getFileDescriptor(),
                                                afd.getStartOffset(), afd.getLength());
                                    } else {
                                        if (CommonUtils.containsChinese(audioUrl)) {
                                            audioUrl = CommonUtils.encodeUrl(audioUrl);
                                        }
                                        mediaPlayer.setDataSource(getApplicationContext(),
                                                Uri.parse(audioUrl));
                                    }
                                    mediaPlayer.prepareAsync();
                                } catch (IOException e) {
                                }

                            }
                        }
                    }
                    break;
                // Seeks to msg.arg1 milliseconds, only on a prepared player without an error.
                // Playback restarts after the seek when it was playing or the page had already
                // progressed.
                case MESSAGE_SEEK_AUDIO:
                    if (mediaPlayer != null && playerPrepared && !playerIdle) {
                        int seekPosition = msg.arg1;
                        mediaPlayer.seekTo(seekPosition);
                        if (mediaPlayer.isPlaying() || playPosition > 0) {
                            mediaPlayer.start();
                        }
                    }
                    break;
                // Pause button: ignored until the page's audio has progressed. Resuming goes
                // through checkMobileNetSwitch, and only a true result restarts playback and shows
                // the pause icon.
                case MESSAGE_TOGGLE_PLAY_AUDIO:
                    if (mediaPlayer != null && playPosition > 0) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            playPauseImage.setImageResource(R.mipmap.book_button_play);
                        } else {
                            boolean allow = NetworkUtils.checkMobileNetSwitch(BookPlayActivity.this);
                            if (allow) {
                                mediaPlayer.start();
                                playPauseImage.setImageResource(R.mipmap.book_button_pause);
                            }
                        }
                    }
                    break;
                // Resumes only a started page that is paused; a page whose audio has not begun is
                // left to MESSAGE_PLAY_AUDIO.
                case MESSAGE_RESUME_PLAY_AUDIO:
                    if (mediaPlayer != null && playPosition > 0 && !mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        playPauseImage.setImageResource(R.mipmap.book_button_pause);
                    }
                    break;
                // Delayed network recovery. With the player open it clears pausedForNet and
                // resumes a paused page or starts one that had not begun. With the player never
                // shown after a loss, it repairs the picture paths instead.
                case MESSAGE_NETWORK_RECOVERED:
                    if (playLayout.isShown()) {
                        pausedForNet = false;
                        if (mediaPlayer != null) {
                            if (playPosition > 0 && !mediaPlayer.isPlaying()) {
                                playHandler.send(MESSAGE_RESUME_PLAY_AUDIO);
                            } else if (playPosition == 0) {
                                playHandler.send(MESSAGE_PLAY_AUDIO);
                            }
                        }
                    } else if (pausedForNet && !showingPlayer) {
                        pausedForNet = false;
                        if (picList != null && picList.size() > 0) {
                            // restart the picture download when some paths are still missing
                            boolean pathsFixed = false;
                            for (int i = 0; i < picList.size(); i++) {
                                if (picList.get(i).getPicAbsolutePath() == null) {
                                    picList.get(i).setPicAbsolutePath(picList.get(i).getPicSavePath()
                                            + picList.get(i).getPicName() + ".jpg");
                                    pathsFixed = true;
                                }
                            }
                            if (pathsFixed) {
                                // Every page of a book shares one save folder, so deleting the
                                // first page's folder removes all partial pictures before the
                                // download restarts.
                                FileUtils.deleteRecursively(picList.get(0).getPicSavePath());
                                startAudioDownload(picList);
                            }
                        }
                    }
                    break;
                // Pause only acts on audio that is playing and has progressed; the play icon then
                // shows the resumable state.
                case MESSAGE_PAUSE_PLAY_AUDIO:
                    if (mediaPlayer != null && playPosition > 0 && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playPauseImage.setImageResource(R.mipmap.book_button_play);
                    }
                    break;
                default:
                    break;
            }


            return false;
        }
    };
    /**
     * Kept so a new scale animation or onDestroy can cancel the one still running.
     */
    private AnimatorSet scaleAnimator = null;

    /**
     * Placeholders are set before the URLs so loading and failed loads both show a local image.
     * The content image falls back to the book cover when the record has none.
     */
    private void loadRecordPageImages() {
        if (recordPage != null) {
            pictureImage.setDefaultImageResId(R.mipmap.icon_lion);
            pictureImage.setErrorImageResId(R.mipmap.icon_lion);
            String headPic = recordPage.getAvatar();
            if (headPic != null && CommonUtils.containsChinese(headPic)) {
                headPic = CommonUtils.encodeUrl(headPic);
            }
            pictureImage.setImageUrl(headPic, imageLoader);

            customerImage.setDefaultImageResId(R.mipmap.default_icon);
            customerImage.setErrorImageResId(R.mipmap.default_icon);
            if (recordPage.getContentImage() != null
                    && !TextUtils.isEmpty(recordPage.getContentImage())) {
                String image = recordPage.getContentImage();
                if (image != null && CommonUtils.containsChinese(image)) {
                    image = CommonUtils.encodeUrl(image);
                }
                customerImage.setImageUrl(image, imageLoader);
            } else {
                if (bookData != null) {
                    String image = bookData.getImage();
                    if (image != null && CommonUtils.containsChinese(image)) {
                        image = CommonUtils.encodeUrl(image);
                    }
                    customerImage.setImageUrl(image, imageLoader);
                }
            }
        }
    }

    /**
     * Builds the page-list URL with a usertoken slot. Percent signs already in the URL are doubled
     * so String.format keeps them: "q=a%20b" becomes "q=a%%20b" and formats back to "q=a%20b",
     * while usertoken=%1$s turns into the literal usertoken=%s. The reply is handled under
     * MESSAGE_REQUEST_PAGE_PROGRAM_LIST.
     */
    private void requestRecordPlayList(RecordPageList recordPlayList) {
        if (recordPlayList != null && recordPlayList.getRecordPageUrl() != null) {
            String bookInfoQueryUrl = recordPlayList.getRecordPageUrl().replace("%", "%%");
            String bookInfoQueryParam = "usertoken=%1$s&type=AndroidMobile";
            bookInfoQueryUrl = CommonUtils.appendUrlParam(bookInfoQueryUrl, bookInfoQueryParam);
            bookInfoQueryUrl = String.format(bookInfoQueryUrl, "%s");

            volleyRequest.configure(playHandler, MESSAGE_REQUEST_PAGE_PROGRAM_LIST,
                    bookInfoQueryUrl, TAG);
            volleyRequest.execute();
        }
    }

    /**
     * Requires bookData. The screen status goes to the adapter, and the adapter reports page
     * clicks and end-page buttons back through this activity's BookPageListener methods.
     */
    private void setupPageAdapter() {
        pageAdapter = new BookPageAdapter(this, bookPlayList,
                bookData.getScreenStatus());
        pageAdapter.listener = this;
        flipView.setAdapter(pageAdapter);
    }

    /**
     * Turns to the next page by replaying a short swipe from a quarter of the view width.
     */
    private void autoFlipToNextPage() {
        // The drag starts a quarter of the way across the view: with left 0 and right 1080 the
        // distance is 1080, a quarter is 270 and dragPos is 270.
        float startX = flipView.getLeft();
        float endX = flipView.getRight();
        int distance = (int) (endX - startX);
        int distanceDiv = distance / 4;
        float dragPos = startX + distanceDiv;
        // Nothing happens in manual mode, which stops the automatic flip that onCompletion
        // schedules; pages are then turned by touch.
        if (autoFlip) {
            FlipPageCard cards = flipView.cards;
            // Each page spans 180 degrees of accumulated angle, so 360 degrees means page 2; this
            // is the page the fake drag starts from.
            cards.lastPageIndex = (int) cards.accumulatedAngle / 180;
            if (dragPos > 0.0F) {
                cards.lastPosition = dragPos;
            } else {
                // A non-positive start falls back to 300 pixels so the first delta is still
                // measured from a positive position.
                cards.lastPosition = 300.0F;
            }
            // Flips only when the start page is before the last card index, maxIndex - 1.
            if (cards.lastPageIndex < cards.maxIndex - 1) {
                List<Float> positions = new ArrayList<>();
                // Synthesises up to eight touch positions moving left by one touch slop each,
                // stopping once a position would be 20 pixels or less. With dragPos 270 and a slop
                // of 24 this gives 270, 246 and so on down to 102.
                for (int i = 0; i < 8 && dragPos - i * cards.controller.getTouchSlop() > 20.0F; i++) {
                    positions.add(dragPos - i * cards.controller.getTouchSlop());
                }
                for (int i = 0; i < positions.size(); i++) {
                    // From a resting card the first step has delta 0 and does nothing; the second
                    // has a delta equal to the slop, which enters dragging state 1 with forward
                    // true because the positions move left.
                    float delta = cards.lastPosition - positions.get(i);
                    if (Math.abs(delta) >= cards.controller.getTouchSlop()) {
                        cards.setState(1);
                        cards.forward = delta > 0.0F;
                    }
                    if (cards.state == 1) {
                        if (Math.abs(delta) > 4.0F) {
                            cards.forward = delta > 0.0F;
                        }
                        cards.controller.showFlipAnimation();
                        float angleDelta;
                        if (cards.vertical) {
                            // The angle step is 180 degrees times the fraction of the content size
                            // moved, times 1.5, capped at 15 degrees per step. With a width of
                            // 1080 and a delta of 24 that is 180 × 24 / 1080 × 1.5 = 6 degrees.
                            angleDelta = 180.0F * delta / cards.controller.getContentHeight() * 1.5F;
                        } else {
                            angleDelta = 180.0F * delta / cards.controller.getContentWidth() * 1.5F;
                        }
                        if (Math.abs(angleDelta) > 15.0F) {
                            angleDelta = Math.signum(angleDelta) * 15.0F;
                        }
                        // The step is applied only if the angle stays within one page of the start
                        // page, so one fake swipe never skips a page.
                        if (Math.abs((int) (cards.accumulatedAngle + angleDelta) / 180 - cards.lastPageIndex) <= 1) {
                            cards.accumulatedAngle = angleDelta + cards.accumulatedAngle;
                        }
                        // At the last card the angle may pass its page by at most 60 degrees when
                        // over-flip is enabled, otherwise not at all; below zero the same
                        // 60-degree allowance applies.
                        if (cards.frontCards.index == cards.maxIndex - 1
                                && cards.accumulatedAngle > cards.frontCards.index * 180) {
                            cards.accumulatedAngle = Math.min(cards.accumulatedAngle,
                                    cards.controller.overFlipEnabled
                                            ? (float) (cards.frontCards.index * 180 + 60)
                                            : cards.frontCards.index * 180);
                        }
                        if (cards.accumulatedAngle < 0.0F) {
                            cards.accumulatedAngle = Math.max(cards.accumulatedAngle,
                                    cards.controller.overFlipEnabled ? -60.0F : 0.0F);
                        }
                        // Crossing a 180-degree boundary swaps the front and back cards, refills
                        // the other pair with the next neighbour and reports the new page. A jump
                        // of more than one page means the card state is broken, so it throws.
                        int anglePageIndex = (int) cards.accumulatedAngle / 180;
                        if (cards.accumulatedAngle >= 0.0F && anglePageIndex != cards.frontCards.index) {
                            if (anglePageIndex == cards.frontCards.index - 1) {
                                cards.swapCards();
                                cards.frontCards.resetWithIndex(cards.backCards.index - 1);
                                cards.controller.flippedToView(anglePageIndex);
                            } else {
                                if (anglePageIndex != cards.frontCards.index + 1) {
                                    throw new RuntimeException(StringUtils.format("Inconsistent states: anglePageIndex: %d, accumulatedAngle %.1f, frontCards %d, backCards %d",
                                            anglePageIndex, cards.accumulatedAngle,
                                            cards.frontCards.index,
                                            cards.backCards.index));
                                }
                                cards.swapCards();
                                cards.backCards.resetWithIndex(cards.frontCards.index + 1);
                                cards.controller.flippedToView(anglePageIndex);
                            }
                        }
                        // Remembers this position so the next step's delta is measured from it.
                        cards.lastPosition = positions.get(i);
                        cards.controller.getSurfaceView().requestRender();
                    }
                }
                // After the last step the cards are released with state 2; the direction is forced
                // forward below zero and backward past the last page, then a final render is
                // requested.
                if (cards.state == 1) {
                    if (cards.accumulatedAngle < 0.0F) {
                        cards.forward = true;
                    } else if (cards.accumulatedAngle >= cards.frontCards.index * 180
                            && cards.frontCards.index == cards.maxIndex - 1) {
                        cards.forward = false;
                    }
                    cards.setState(2);
                    cards.controller.getSurfaceView().requestRender();
                }
            }
        }
    }

    /**
     * Maps the book to the VideoInfoData used for history, collection and sharing, with media type
     * 1 and the parent menu when one was passed. The screen status is stored in the total-time
     * field. Returns null for a null book.
     */
    private VideoInfoData buildVideoInfo(BookPageList data) {
        VideoInfoData info = null;
        if (data != null) {
            info = new VideoInfoData();
            if (homeMenu != null) {
                info.setmParentId(homeMenu.getmId());
                info.setmParentName(homeMenu.getmName());
            }
            info.setmVideoId(data.getId());
            info.setmVideoName(data.getName());
            info.setmType(data.getType());
            info.setmMediaType(1);
            String imageUrl = data.getImage();
            if (imageUrl != null && CommonUtils.containsChinese(imageUrl)) {
                imageUrl = CommonUtils.encodeUrl(imageUrl);
            }
            info.setmImageUrl(imageUrl);
            info.setmPlayCount(data.getPlayCount());
            info.setmTotalTime(data.getScreenStatus());
            info.setmProgramListUrl(data.getPictureBookRecordUrl());
        }

        return info;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window leaves fullscreen and keeps the screen on while shown; fullscreen is set
        // again only when a landscape player opens.
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_book_play);
        app = ChildrenApplication.getInstance();

        loginWay = PreferenceUtil.getInt(this, "loginWay", 1);
        collectionDb = new CollectionDb(this, "BookCollection");
        if (historyDb == null) {
            historyDb = new VideoInfoCache(this, "BookHistory");
        }
        // The handler is created before any request or the ticker can post to it.
        playHandler = new MessageHandler(messageCallback);
        toastHelper = new ChildToast(this);
        volleyRequest = new VolleyRequest(getApplicationContext());

        VolleyManager.getInstance(getApplicationContext());
        imageLoader = VolleyManager.newImageLoader();

        bookData = (BookPageList) getIntent().getSerializableExtra("bookProgramData");
        homeMenu = (HomeMenuDatas) getIntent().getSerializableExtra("homeIndex");
        // A recorded work (MyWorksActivity, BookPlayDetailActivity) plays its own recording's pages.
        BookDatas work = (BookDatas) getIntent().getSerializableExtra("bookDataIntent");
        // A recorded work replaces any bookProgramData and presets recordPage, so loadRecordPage
        // goes straight to the page list without the record-list request.
        if (work != null) {
            bookData = new BookPageList();
            bookData.setId(work.getId());
            bookData.setName(work.getName());
            bookData.setImage(work.getImage());
            bookData.setPlayLogUrl(work.getPlayLogUrl());
            bookData.setScreenStatus(work.getScreenStatus());
            recordPage = new RecordPageList();
            recordPage.setId(work.getId());
            recordPage.setRecordPageUrl(work.getRecordPageUrl());
            recordPage.setAvatar(work.getAvatar());
            recordPage.setContentImage(work.getContentImage());
        }

        outRootLayout = (LinearLayout) findViewById(R.id.out_root_layout);
        volumeImage = (ImageView) findViewById(R.id.volume_image);
        autoSwitchImage = (ImageView) findViewById(R.id.auto_switch_image);
        flipView = (FlipViewController) findViewById(R.id.flipView);
        flipView.setFlipByTouchEnabled(true);
        bookBackImage = (ImageView) findViewById(R.id.book_back);
        bookShareImage = (ImageView) findViewById(R.id.book_share);
        bookCollectionImage = (ImageView) findViewById(R.id.book_collection);
        pictureImage = (CircleImageView) findViewById(R.id.picture);
        playImage = (ImageView) findViewById(R.id.play_image);
        playLayout = (RelativeLayout) findViewById(R.id.play_layout);
        playBookBackImage = (ImageView) findViewById(R.id.play_book_back);
        playVolumeImage = (ImageView) findViewById(R.id.play_volume_image);
        playAutoSwitchImage = (ImageView) findViewById(R.id.play_auto_switch_image);
        playPauseImage = (ImageView) findViewById(R.id.play_pause_image);
        pageIndexText = (TextView) findViewById(R.id.page_index_txt);
        bookNameText = (TextView) findViewById(R.id.book_name);
        progressBar = (ProgressBar) findViewById(R.id.book_play_progress_bar);
        topLayout = (RelativeLayout) findViewById(R.id.play_top_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.play_buttom_layout);
        customerImage = (CustomerImageView) findViewById(R.id.customerimage);
        mainPageIndexText = (TextView) findViewById(R.id.main_page_index_text);
        centerLayout = (LinearLayout) findViewById(R.id.center_layout);

        // The spinner shows until MESSAGE_SHOW_PLAY_BUTTON swaps in the play button.
        playImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        setControlsVisible(false);
        int statusBarHeight = ScreenUtil.getStatusBarHeight(BookPlayActivity.this);

        // Both layouts are pushed below the status bar; before KitKat the player layout keeps a
        // zero top margin.
        RelativeLayout.LayoutParams menuLayout = (RelativeLayout.LayoutParams) outRootLayout.getLayoutParams();
        menuLayout.topMargin = statusBarHeight;
        outRootLayout.setLayoutParams(menuLayout);

        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT){
            rParams.topMargin = 0;
        }else{
            rParams.topMargin = statusBarHeight;
        }
        playLayout.setLayoutParams(rParams);

        int width = 0;

        // The centre block is five-sixths of the screen width with a 1.4 height ratio: a
        // 1080-pixel screen gives 900 by 1260. A non-positive width falls back to 298 dp.
        width = (int) (ScreenUtil.getScreenWidth(this) / 1.2);
        if (width <= 0) {
            width = DensityUtil.dip2px(this, 298.0F);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
        params.width = width;
        params.height = (int) (params.width * 1.4);
        centerLayout.setLayoutParams(params);

        volumeImage.setOnClickListener(this);
        autoSwitchImage.setOnClickListener(this);
        flipView.setOnViewFlipListener(this);
        bookBackImage.setOnClickListener(this);
        bookShareImage.setOnClickListener(this);
        bookCollectionImage.setOnClickListener(this);
        playImage.setOnClickListener(this);
        playBookBackImage.setOnClickListener(this);
        playVolumeImage.setOnClickListener(this);
        playAutoSwitchImage.setOnClickListener(this);
        playPauseImage.setOnClickListener(this);

        networkType = new NetworkType(getApplicationContext());
        networkType.listener = this;

        if (bookData != null) {
            // Only loginWay 4 looks up the collection table; every other case, and a missing book,
            // shows the unselected icon.
            if (loginWay == 4) {
                if (collectionDb != null) {
                    boolean collected = collectionDb.isExistById(bookData.getId());
                    if (collected) {
                        bookCollectionImage.setImageResource(R.mipmap.book_icon_collection_sel);
                    } else {
                        bookCollectionImage.setImageResource(R.mipmap.book_icon_collection);
                    }
                } else {
                    bookCollectionImage.setImageResource(R.mipmap.book_icon_collection);
                }
            } else {
                bookCollectionImage.setImageResource(R.mipmap.book_icon_collection);
            }
        } else {
            bookCollectionImage.setImageResource(R.mipmap.book_icon_collection);
        }

        if (bookData != null) {
            pictureImage.setDefaultImageResId(R.mipmap.icon_lion);
            pictureImage.setErrorImageResId(R.mipmap.icon_lion);
            // A null URL shows the default image until loadRecordPageImages supplies the real
            // ones.
            pictureImage.setImageUrl(null, imageLoader);
            bookNameText.setText(bookData.getName());

            customerImage.setDefaultImageResId(R.mipmap.default_icon);
            customerImage.setErrorImageResId(R.mipmap.default_icon);
            customerImage.setImageUrl(null, imageLoader);
        }
        if (autoFlip) {
            autoSwitchImage.setImageResource(R.mipmap.book_icon_automatic);
            playAutoSwitchImage.setImageResource(R.mipmap.book_automatic);
        } else {
            autoSwitchImage.setImageResource(R.mipmap.book_icon_manual);
            playAutoSwitchImage.setImageResource(R.mipmap.book_manual);
        }
        if (volumeOn) {
            volumeImage.setImageResource(R.mipmap.book_icon_volume);
            playVolumeImage.setImageResource(R.mipmap.book_volume);
        } else {
            volumeImage.setImageResource(R.mipmap.book_icon_mute);
            playVolumeImage.setImageResource(R.mipmap.book_mute);
        }


        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Listeners are attached once; the same player and listeners serve every page.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnInfoListener(this);
        playerPrepared = false;
        playerIdle = true;
        // Music-stream focus is requested only here, so after a full loss the listener abandons it
        // and hears nothing further.
        if (focusListener != null) {
            audioManager.requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        scheduler = Observable.interval(1, TimeUnit.SECONDS, Schedulers.computation());
        // Runs on the computation thread every second. While playing it stores the position and
        // asks the main thread to pause when the player is hidden or the index has reached the end
        // page.
        progressSubscriber = new Subscriber() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object t) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    playPosition = mediaPlayer.getCurrentPosition();
                    if (!playLayout.isShown()) {
                        if (playHandler != null) {
                            playHandler.send(MESSAGE_PAUSE_PLAY_AUDIO);
                        }
                    } else {
                        if (bookPlayList != null
                                && currentPageIndex == bookPlayList.size()) {
                            if (playHandler != null) {
                                playHandler.send(MESSAGE_PAUSE_PLAY_AUDIO);
                            }
                        }
                    }
                }
            }
        };
        // One subscription for the screen's life; the ticks act only while playing.
        scheduler.subscribe(progressSubscriber);

        // On Android 6 and later loading waits for the permission result with request code 8;
        // earlier versions load at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            PermissionUtil.requestPermission(BookPlayActivity.this,
                    8, permissionCallback);
        } else {
            loadRecordPage();
        }
    }

    /**
     * Scales playLayout between two ratios over 800 ms. A shrink hides the layout at its end. A
     * grow switches a screen-status-0 book to fullscreen landscape, shows the bars for four
     * seconds and resumes or starts the page audio.
     */
    private void animatePlayerScale(final float startRatio, final float endRatio) {
        ObjectAnimator aniScaleX = ObjectAnimator.ofFloat(playLayout,
                "scaleX", startRatio,
                endRatio);
        ObjectAnimator aniScaleY = ObjectAnimator.ofFloat(playLayout,
                "scaleY", startRatio, endRatio);
        ObjectAnimator aniAlpha = ObjectAnimator.ofFloat(playLayout,
                "alpha", 1f, 1f);
        // Cancelling the previous set still runs its onAnimationEnd, so an interrupted grow or
        // shrink performs its end actions before the new one begins.
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        scaleAnimator = new AnimatorSet();
        scaleAnimator.setDuration(800);
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.playTogether(aniScaleX, aniScaleY, aniAlpha);
        scaleAnimator.start();
        scaleAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A start ratio above the end ratio means a shrink, so its end only hides the
                // layout.
                if (startRatio > endRatio) {
                    playLayout.setVisibility(View.GONE);
                } else {
                    if (bookData != null) {
                        if (bookData.getScreenStatus() == 0) {
                            // Only a portrait screen is switched, and the new orientation is
                            // recorded so restoreOrientation can undo it.
                            if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                getWindow().setFlags(
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                RelativeLayout.LayoutParams playLayParams = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.MATCH_PARENT);
                                playLayout.setLayoutParams(playLayParams);
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                                if (!playLayout.isShown()) {
                                    playLayout.setVisibility(View.VISIBLE);
                                }
                                pageAdapter.setOrientation(0);
                            }
                        }
                    }
                    if (bookPlayList != null && bookPlayList.size() > currentPageIndex) {
                        countdownSeconds = 4;
                        setControlsVisible(true);
                        if (playHandler != null) {
                            playHandler.send(MESSAGE_CONTROL_VISIBILITY);
                            if (mediaPlayer != null) {
                                // A page that already progressed resumes; otherwise its audio
                                // starts from the beginning.
                                if (playPosition > 0) {
                                    playHandler.send(MESSAGE_RESUME_PLAY_AUDIO);
                                } else {
                                    playHandler.send(MESSAGE_PLAY_AUDIO);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * Keeps the picture cache within a quarter of the free external space, capped at 250, in the
     * units bytesToMegabytes returns, then starts the download thread with playHandler. With 800
     * free the budget is 200, so a cache of 230 wipes the whole picture folder; with 4000 free it
     * caps at 250. When storage is not mounted the budget is 0 and any non-empty cache is wiped.
     */
    private void startAudioDownload(List<BookPlayDatas> bookList) {
        if (bookList != null && bookList.size() > 0) {
            long picUsed = 0;
            if (FileUtils.isFileExists(bookPicPath)) {
                picUsed = FileUtils.getTotalSize(new File(bookPicPath));
                picUsed = FileUtils.bytesToMegabytes(picUsed);
            }
            long sdWritable = 0;
            long blockSizeLong = 0;
            long blockCountLong = 0;
            long availableBlocksLong = 0;
            long cacheSize = 0;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                blockSizeLong = sf.getBlockSize();
                blockCountLong = sf.getBlockCount();
                availableBlocksLong = sf.getAvailableBlocks();
                sdWritable = availableBlocksLong * blockSizeLong;
                sdWritable = FileUtils.bytesToMegabytes(sdWritable);
            }

            cacheSize = sdWritable / 4;
            cacheSize = cacheSize > 250L ? 250L : cacheSize;

            if (cacheSize < picUsed) {
                FileUtils.deleteRecursively(bookPicPath);
            }
            audioDownloader = new PictureDownloadThread(BookPlayActivity.this, bookList, playHandler);
            audioDownloader.start();
        }
    }

    /**
     * Uses a preset recordPage directly; otherwise requests the book's record list, whose reply
     * under MESSAGE_REQUEST_PAGE_LIST leads to the page list. Without either, nothing is requested
     * and the spinner stays.
     */
    private void loadRecordPage() {
        if (recordPage != null) {
            loadRecordPageImages();
            requestRecordPlayList(recordPage);
        } else if (bookData != null && bookData.getPictureBookRecordUrl() != null) {
            String bookInfoQueryUrl = bookData.getPictureBookRecordUrl().replace("%", "%%");
            String bookInfoQueryParam = "usertoken=%1$s&type=AndroidMobile";
            bookInfoQueryUrl = CommonUtils.appendUrlParam(bookInfoQueryUrl, bookInfoQueryParam);
            bookInfoQueryUrl = String.format(bookInfoQueryUrl, "%s");

            volleyRequest.configure(playHandler, MESSAGE_REQUEST_PAGE_LIST,
                    bookInfoQueryUrl, TAG);
            volleyRequest.execute();
        }
    }

    /**
     * Marks the player prepared and starts it. If the player was collapsed while preparing,
     * playback is paused at once so no audio plays behind the book view.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != null) {
            everPrepared = true;
            playPauseImage.setImageResource(R.mipmap.book_button_pause);
            leavingForeground = false;
            playerPrepared = true;
            playerIdle = false;
            mp.start();

            if (!playLayout.isShown()) {
                if (mp != null && mp.isPlaying()) {
                    playPauseImage.setImageResource(R.mipmap.book_button_play);
                    mp.pause();
                }
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * Returning false makes MediaPlayer call onCompletion after the error, so a failed page still
     * hides the bars, schedules a flip and, with playerIdle true, uploads the play log.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playerIdle = true;
        return false;
    }

    /**
     * A completed page hides the bars, shows the play icon and opens the flip gate for a flip one
     * second later.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        countdownSeconds = 0;
        setControlsVisible(false);
        playPauseImage.setImageResource(R.mipmap.book_button_play);
        if (playHandler != null) {
            flipEnabled = true;
            playHandler.sendDelayed(MESSAGE_FLIP_PAGE, 1000);
        }
        // Only an error-driven completion, with no accepted log yet, uploads here.
        if (playerIdle && !playLogSucceeded) {
            uploadPlayLog(false);
        }
    }

    /**
     * Reports the play to the book's play-log URL and needs recordPage for the record id.
     * interrupted clears the audio URL and sets succeedflag 0, but only while the index is within
     * the page list; otherwise the URL stays empty and the flag 1.
     */
    private void uploadPlayLog(boolean interrupted) {
        IndexDB indexDb = new IndexDB(BookPlayActivity.this);
        String userId = indexDb.getValue("userId");

        if (bookData != null && bookData.getPlayLogUrl() != null) {
            boolean succeeded = true;
            String audioUrl = "";

            if (bookPlayList != null && bookPlayList.size() > currentPageIndex) {
                if (interrupted) {
                    audioUrl = null;
                    succeeded = false;
                } else {
                    audioUrl = bookPlayList.get(currentPageIndex).getAudioLinkAddress();
                    succeeded = true;
                }
            }
            // The name and the audio URL are UTF-8 form-encoded, so spaces become +; an encoding
            // failure keeps the raw text.
            if (audioUrl != null && !TextUtils.isEmpty(audioUrl)) {
                try {
                    audioUrl = URLEncoder.encode(audioUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            String videoName = bookData.getName();
            if (videoName != null && !TextUtils.isEmpty(videoName)) {
                try {
                    videoName = URLEncoder.encode(videoName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            String logPlayUrl = bookData.getPlayLogUrl();
            int videoId = recordPage.getId();
            String playLogUrl = null;
            if (logPlayUrl != null) {
                // Duration in whole seconds since the first play tap: a start 95,400 ms earlier
                // gives 95.
                long playDuration = (System.currentTimeMillis() - playStartTime) / 1000;
                // The seven slots are filled in order, the last with a literal %s as the usertoken
                // value; the log URL's own % signs are doubled first so format keeps them.
                String queryParam = "userid=%1$s&recordId=%2$d&duration=%3$d&name=%4$s&playurl=%5$s&succeedflag=%6$d&usertoken=%7$s";
                playLogUrl = CommonUtils.appendUrlParam(logPlayUrl.replace("%", "%%"), queryParam);
                playLogUrl = String.format(playLogUrl, userId, videoId, playDuration,
                        videoName, audioUrl, succeeded ? 1 : 0, "%s").trim();

                // Every pending request tagged TAG is cancelled first, including a page or share
                // request still in flight.
                volleyRequest.cancel(TAG);
                volleyRequest.configure(null, MESSAGE_BOOK_PLAY_LOG,
                        playLogUrl, TAG);
                volleyRequest.execute();
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Called before toggleMute, so it draws the state after the toggle: with volumeOn true it
     * shows the mute icons.
     */
    private void updateVolumeIcon() {
        if (volumeOn) {
            volumeImage.setImageResource(R.mipmap.book_icon_mute);
            playVolumeImage.setImageResource(R.mipmap.book_mute);
        } else {
            volumeImage.setImageResource(R.mipmap.book_icon_volume);
            playVolumeImage.setImageResource(R.mipmap.book_volume);
        }
    }

    /**
     * Called before autoFlip changes, so it draws the new mode: in automatic mode it shows the
     * manual icons.
     */
    private void updateAutoSwitchIcon() {
        if (autoFlip) {
            autoSwitchImage.setImageResource(R.mipmap.book_icon_manual);
            playAutoSwitchImage.setImageResource(R.mipmap.book_manual);
        } else {
            autoSwitchImage.setImageResource(R.mipmap.book_icon_automatic);
            playAutoSwitchImage.setImageResource(R.mipmap.book_automatic);
        }
    }

    /**
     * Mutes or unmutes the whole music stream through AudioManager rather than only this player,
     * then flips volumeOn to match.
     */
    private void toggleMute() {
        if (volumeOn) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC,
                    true);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC,
                    false);
        }
        volumeOn = !volumeOn;
    }

    private void setControlsVisible(boolean visible) {
        if (visible) {
            topLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests a share link. It needs the book, recordPage and a stored sharePageUrl; each missing
     * piece clears shareBusy and shows the failure toast. The reply is handled under
     * MESSAGE_REQUEST_SHARE_URL.
     */
    private void shareRecord() {
        if (bookData != null) {
            if (recordPage != null) {
                IndexDB indexDb = new IndexDB(this);
                String pageUrl = indexDb.getValue("sharePageUrl");

                if (pageUrl != null) {
                    String pageTitle = bookData.getName();
                    String blankSpace = null;
                    // Spaces become %20 while existing plus signs survive: blankSpace is the
                    // encoded space "+", so "A B+C" becomes "A B" marker "C", then "A+B" marker
                    // "C", then "A%20B" marker "C", and finally "A%20B+C".
                    if (pageTitle.contains(" ")) {
                        try {
                            blankSpace = " ";
                            blankSpace = URLEncoder.encode(blankSpace, "UTF-8");
                            if (pageTitle.contains(blankSpace)) {
                                pageTitle = pageTitle.replace(blankSpace, "<replace_space_char>");
                            }
                            pageTitle = pageTitle.replace(" ",
                                    URLEncoder.encode(" ", "UTF-8"));
                            pageTitle = pageTitle.replace(blankSpace, "%20");
                            pageTitle = pageTitle.replace("<replace_space_char>", blankSpace);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // A title with Chinese is instead re-encoded from the original name with +
                    // turned into %20; an encoding failure ends the share without a toast.
                    if (CommonUtils.containsChinese(pageTitle)) {
                        try {
                            pageTitle = URLEncoder.encode(bookData.getName(), "UTF-8").replace("+", "%20");
                        } catch (UnsupportedEncodingException e) {
                            shareBusy = false;
                            return;
                        }
                    }
                    String cpspid = indexDb.getValue("cpspid");
                    String userId = indexDb.getValue("userId");
                    int id = recordPage.getId();
                    String param = "userid=%1$s&cpspid=%2$s&type=2&title=%3$s&pid=%4$d&usertoken=%5$s";

                    pageUrl = CommonUtils.appendUrlParam(pageUrl.replace("%", "%%"), param);
                    // Fills userid, cpspid, title, record id and a literal %s usertoken; type is
                    // fixed at 2 in the template.
                    pageUrl = String.format(pageUrl, userId, cpspid, pageTitle, id, "%s");
                    volleyRequest.configure(playHandler, MESSAGE_REQUEST_SHARE_URL,
                            pageUrl, TAG);
                    volleyRequest.execute();
                } else {
                    shareBusy = false;
                    toastHelper.show(getString(R.string.share_failed));
                }
            } else {
                shareBusy = false;
                toastHelper.show(getString(R.string.share_failed));
            }
        } else {
            shareBusy = false;
            toastHelper.show(getString(R.string.share_failed));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_image:
                // Opening the player needs the network check to pass and the player to be hidden.
                // The first play time is kept for the log duration.
                boolean allow = false;
                allow = NetworkUtils.checkMobileNetSwitch(BookPlayActivity.this);
                if (allow) {
                    if (!playLayout.isShown()) {
                        exitingPlayer = false;
                        showingPlayer = true;
                        playLayout.setVisibility(View.VISIBLE);
                        animatePlayerScale(0.1f, 1.0f);
                        if (playStartTime == 0) {
                            playStartTime = System.currentTimeMillis();
                        }

                        // First play only: any existing history entry for this book is deleted and
                        // saved anew, and a "book" TextHolder is posted on EventBus.
                        if (firstPlay && bookData != null) {
                            firstPlay = false;
                            BookPageList data = bookData;
                            if (historyDb.hasVideo(data.getId())) {
                                historyDb.deleteVideo(data.getId());
                            }
                            VideoInfoData info = buildVideoInfo(data);
                            historyDb.saveVideoInfo(info);
                            EventBus.getDefault().post(new TextHolder("book"));
                        }
                    }
                }
                break;

            // Same order as play_volume_image: icon first, then the mute toggle.
            case R.id.volume_image:
                updateVolumeIcon();
                toggleMute();
                break;

            case R.id.auto_switch_image:
                // Ignored until the player exists; in both modes touch flipping stays enabled and
                // only autoFlip changes.
                if (mediaPlayer != null) {
                    // 切换自动翻页/手动翻页
                    updateAutoSwitchIcon();
                    if (autoFlip) {
                        autoFlip = false;
                        flipView.setFlipByTouchEnabled(true);
                    } else {
                        autoFlip = true;
                        flipView.setFlipByTouchEnabled(true);
                    }
                }
                break;

            case R.id.book_back:
                finish();
                break;

            case R.id.book_share:
                allow = NetworkUtils.checkMobileNetSwitch(BookPlayActivity.this);
                if (allow) {
                    // A second tap while a share is pending only repeats the waiting toast.
                    if(!shareBusy){
                        shareBusy = true;
                        toastHelper.show(R.string.share_waiting);
                        shareRecord();
                    }else{
                        toastHelper.show(R.string.share_waiting);
                    }
                }
                break;

            // Collecting needs a connection and a login other than loginWay 1, which opens the
            // login screen instead. It then toggles the book in the local collection table and
            // updates the icon; bookData must be set here.
            case R.id.book_collection:
                boolean canCollect = true;
                if (NetworkUtils.isNetworkConnected(this)) {
                    int way = PreferenceUtil.getInt(this,
                            "loginWay", 1);
                    if (way == 1) {
                        CommonUtils.navigateToLogin(BookPlayActivity.this, this);
                        canCollect = false;
                    }
                } else {
                    toastHelper.show(getResources().getString(R.string.network_invalid));
                    canCollect = false;
                }
                if (canCollect) {
                    boolean collected = collectionDb.isExistById(bookData.getId());
                    if (collected) {
                        collectionDb.deleteDataById(bookData.getId());
                        bookCollectionImage.setImageResource(R.mipmap.book_icon_collection);
                        toastHelper.show(getResources().getString(R.string.cancel_collection));
                    } else {
                        bookCollectionImage.setImageResource(R.mipmap.book_icon_collection_sel);
                        VideoInfoData data = buildVideoInfo(bookData);
                        collectionDb.insertDatas(data);
                        toastHelper.show(getResources().getString(R.string.collection_success));
                    }
                }
                break;

            case R.id.play_book_back:
                // Collapses the player, waiting 1200 ms before the shrink for a landscape book.
                scheduleExit(1200);
                break;

            case R.id.play_volume_image:
                updateVolumeIcon();
                toggleMute();
                break;

            case R.id.play_auto_switch_image:
                updateAutoSwitchIcon();
                if (autoFlip) {
                    autoFlip = false;
                    flipView.setFlipByTouchEnabled(true);
                } else {
                    autoFlip = true;
                    flipView.setFlipByTouchEnabled(true);
                }
                break;

            case R.id.play_pause_image:
                if (playHandler != null) {
                    playHandler.send(MESSAGE_TOGGLE_PLAY_AUDIO);
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(BookPlayActivity.this, requestCode, permissions, grantResults,
                permissionCallback);
    }

    /**
     * Result 8 continues loading the pages, 444 closes the screen, and other results change
     * nothing.
     */
    private PermissionUtil.PermissionCallback permissionCallback = new PermissionUtil.PermissionCallback() {
        @Override
        public void onPermissionResult(int state) {
            switch (state) {
                case 8:
                    loadRecordPage();
                    break;
                case 444:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Undoes the landscape fullscreen set when a player grew; a portrait screen is left alone.
     */
    private void restoreOrientation() {
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        leavingForeground = false;
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        flipView.surfaceView.onResume();
        // phoneReceiver marks that both receivers are registered, so only the first onResume
        // registers them.
        if (phoneReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("pauseBookPlay");
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(homeKeyReceiver, filter);
            phoneReceiver = new PhoneReceiver();
            IntentFilter phoneFilter = new IntentFilter();
            phoneFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            phoneReceiver.callback = this;
            registerReceiver(phoneReceiver, phoneFilter);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        // The flip view's GL surface follows the activity's pause and resume.
        flipView.surfaceView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // An interrupted play is logged when audio was prepared at some point and the end page was
        // never reached.
        if (everPrepared && !finishedBook) {
            uploadPlayLog(true);
        }

        if (playHandler != null) {
            // The handler is released and nulled first; the many playHandler null checks then keep
            // late callbacks from posting.
            playHandler.release();
            playHandler = null;
        }

        // The ticker is stopped before the player is released because it reads mediaPlayer from
        // another thread.
        if (progressSubscriber != null) {
            if (!progressSubscriber.isUnsubscribed()) {
                progressSubscriber.unsubscribe();
            }
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (audioDownloader != null) {
            audioDownloader.cancelAll();
        }

        unregisterReceiver(homeKeyReceiver);

        if (phoneReceiver != null) {
            phoneReceiver.stopListening();
            unregisterReceiver(phoneReceiver);
        }

        if (networkType != null) {
            networkType.unregister();
        }

        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        if(integralToast!=null){
            integralToast.cancel();
        }

        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;
        switch (keyCode) {
            // Back while the player is open collapses it instead of leaving: pause, hide the bars,
            // then either restore portrait and shrink after 1200 ms or shrink at once.
            case KeyEvent.KEYCODE_BACK:
                if (playLayout.isShown()) {
                    exitingPlayer = true;
                    countdownSeconds = 0;
                    setControlsVisible(false);
                    if (playHandler != null) {
                        playHandler.send(MESSAGE_PAUSE_PLAY_AUDIO);
                    }

                    if (bookData != null) {
                        if (bookData.getScreenStatus() == 0) {
                            restoreOrientation();
                            pageAdapter.setOrientation(1);
                            if (playHandler != null) {
                                playHandler.sendDelayed(MESSAGE_RESTORE_FROM_TRANSFORM,
                                        1200);
                            }
                        } else {
                            animatePlayerScale(1f, 0.1f);
                        }
                    } else {
                        animatePlayerScale(1f, 0.1f);
                    }

                } else {
                    consumed = super.onKeyDown(keyCode, event);
                }

                break;
            default:
                consumed = super.onKeyDown(keyCode, event);

        }
        return consumed;
    }

    AudioManager.OnAudioFocusChangeListener focusListener
            = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // A transient loss pauses through the handler; a full loss pauses directly and
                // gives the focus up.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (playHandler != null) {
                        playHandler.send(MESSAGE_PAUSE_PLAY_AUDIO);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (mediaPlayer != null && playPosition > 0
                            && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playPauseImage.setImageResource(R.mipmap.book_button_play);
                    }

                    if (focusListener != null) {
                        audioManager.abandonAudioFocus(focusListener);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPageChanged(int newPageIndex) {
        // Repeated reports for the same page are ignored. Any real change closes the flip gate.
        if (currentPageIndex != newPageIndex) {
            flipEnabled = false;
            currentPageIndex = newPageIndex;
            // A narrated page restarts its own audio from the start and updates both labels.
            if (currentPageIndex <= bookPlayList.size() - 1) {
                if (!finishedBook) {
                    finishedBook = false;
                }
                playPosition = 0;
                String pageIndex = (newPageIndex + 1) + "/"
                        + bookPlayList.size();
                pageIndexText.setText(pageIndex);
                mainPageIndexText.setVisibility(View.VISIBLE);
                mainPageIndexText.setText(pageIndex);
                if (playHandler != null) {
                    playHandler.send(MESSAGE_PLAY_AUDIO);
                }
            } else {
                // Past the last narrated page the book counts as finished and the audio pauses;
                // with a connection and a login other than loginWay 1, a points request is sent
                // each time the end page is reached until one succeeds.
                finishedBook = true;
                mainPageIndexText.setVisibility(View.GONE);
                countdownSeconds = 0;
                setControlsVisible(false);
                if (playHandler != null) {
                    playHandler.send(MESSAGE_PAUSE_PLAY_AUDIO);
                }
                boolean networkOk = NetworkUtils.isNetworkConnected(this);
                if (networkOk) {
                    int loginWay = PreferenceUtil.getInt(this,
                            "loginWay", 1);
                    if (loginWay != 1 && !integralAwarded) {
                        IndexDB indexDb = new IndexDB(this);
                        String addIntegralUrl = indexDb.getValue("addMemberPointsUrl");
                        if (bookData != null && addIntegralUrl != null
                                && !TextUtils.isEmpty(addIntegralUrl)) {
                            String desc = getResources().getString(R.string.read_complete);
                            String get_integral = getResources().getString(R.string.get_integral);
                            String videoName = bookData.getName();
                            String queryParam = "bid=%1$d&desc=%2$s&usertoken=%3$s&type=%4$d";
                            try {
                                // The two fixed texts are encoded only when both contain Chinese.
                                // The book name is always encoded.
                                if (CommonUtils.containsChinese(desc) && CommonUtils.containsChinese(get_integral)) {
                                    desc = URLEncoder.encode(desc, "UTF-8");
                                    get_integral = URLEncoder.encode(get_integral, "UTF-8");
                                }
                                if (videoName != null) {
                                    videoName = URLEncoder.encode(videoName, "UTF-8");
                                }
                                videoName = CommonUtils.encodeUrlSpaces(videoName);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // The text sent is desc, then the book name, then get_integral.
                            String content = desc + videoName + get_integral;
                            int bid = bookData.getId();
                            int type = 3;
                            addIntegralUrl = CommonUtils.appendUrlParam(addIntegralUrl.replace("%", "%%"), queryParam);
                            // The arguments fill bid, content, a literal %s usertoken and type 3.
                            // Percent signs inside the encoded content are kept because format
                            // inserts arguments verbatim; only the template needed its % doubled.
                            addIntegralUrl = String.format(addIntegralUrl,
                                    bid, content, "%s", type);
                            volleyRequest.configure(playHandler,
                                    MESSAGE_ADD_INTEGRAL,
                                    addIntegralUrl, TAG);
                            volleyRequest.execute();
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onFlipStart() {
        countdownSeconds = 0;
        setControlsVisible(false);
    }

    /**
     * A tap on a page toggles the bars; showing them starts a fresh four-second countdown.
     */
    @Override
    public void onPageClick() {
        if (topLayout.isShown()) {
            countdownSeconds = 0;
            setControlsVisible(false);
        } else {
            countdownSeconds = 4;
            setControlsVisible(true);
            if (playHandler != null) {
                playHandler.send(MESSAGE_CONTROL_VISIBILITY);
            }
        }
    }

    /**
     * Buttons on the end page: back collapses the player like the back key, share follows the
     * share button, and replay returns to the first page and starts its audio.
     */
    @Override
    public void onCompleteClick(View view) {
        switch (view.getId()) {
            case R.id.play_complete_back:
                if (bookData != null) {
                    if (bookData.getScreenStatus() == 0) {
                        restoreOrientation();
                        pageAdapter.setOrientation(1);
                        if (playHandler != null) {
                            playHandler.sendDelayed(MESSAGE_RESTORE_FROM_TRANSFORM,
                                    1200);
                        }
                    } else {
                        animatePlayerScale(1f, 0.1f);
                    }
                } else {
                    animatePlayerScale(1f, 0.1f);
                }
                break;
            case R.id.complete_share:
                boolean hasNet = NetworkUtils.checkMobileNetSwitch(BookPlayActivity.this);
                if (hasNet) {
                    if(!shareBusy){
                        shareBusy = true;
                        toastHelper.show(R.string.share_waiting);
                        shareRecord();
                    }else{
                        toastHelper.show(R.string.share_waiting);
                    }
                }
                break;
            case R.id.complete_replay:
                boolean connected = NetworkUtils.checkMobileNetSwitch(BookPlayActivity.this);
                if (connected) {
                    if (bookPlayList != null && bookPlayList.size() > 0) {
                        flipView.setSelection(0);
                        currentPageIndex = 0;
                        if (playHandler != null) {
                            playHandler.send(MESSAGE_PLAY_AUDIO);
                        }
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    public final void onNetworkChanged(int type) {
        // The first callback only clears skipNetCallback. Types 0 and 1 both schedule
        // MESSAGE_NETWORK_RECOVERED three seconds later; any other type counts as a loss that
        // stops downloads and requests, shows the no-network toast and pauses an open player.
        if (!skipNetCallback) {
            skipNetCallback = false;

            if (type == 1) {
                if (playHandler != null) {
                    playHandler.sendDelayed(MESSAGE_NETWORK_RECOVERED, 3000);
                }
            } else if (type == 0) {
                if (playHandler != null) {
                    playHandler.sendDelayed(MESSAGE_NETWORK_RECOVERED, 3000);
                }
            } else {
                pausedForNet = true;
                if (audioDownloader != null) {
                    audioDownloader.cancelAll();
                }
                if (volleyRequest != null) {
                    volleyRequest.cancel(TAG);
                }
                toastHelper.show(R.string.no_net);
                if (playLayout.isShown()) {
                    playHandler.send(MESSAGE_PAUSE_PLAY_AUDIO);
                }
            }
        } else {
            skipNetCallback = false;
        }
    }

    /**
     * Collapse path shared by the player's back button and the pauseBookPlay broadcast; delay is
     * the wait between restoring portrait and the shrink.
     */
    private void scheduleExit(int delay){
        if (playLayout.isShown()) {
            exitingPlayer = true;
            countdownSeconds = 0;
            setControlsVisible(false);
            if (playHandler != null) {
                playHandler.send(MESSAGE_PAUSE_PLAY_AUDIO);
            }

            if (bookData != null) {
                if (bookData.getScreenStatus() == 0) {
                    restoreOrientation();
                    pageAdapter.setOrientation(1);
                    if (playHandler != null) {
                        playHandler.sendDelayed(MESSAGE_RESTORE_FROM_TRANSFORM,
                                delay);
                    }
                } else {
                    animatePlayerScale(1f, 0.1f);
                }
            } else {
                animatePlayerScale(1f, 0.1f);
            }
        }
    }

    /**
     * Called through the CallStateListener set on phoneReceiver; pauses audio that has progressed.
     */
    @Override
    public void onRinging() {
        if (mediaPlayer != null && playPosition > 0
                && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playPauseImage.setImageResource(R.mipmap.book_button_play);
        }
    }

    @Override
    public void onOffhook() {}

    /**
     * Pauses progressed audio on a ringing state; with no player it returns before calling the
     * superclass method.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (mediaPlayer != null) {
                        if (playPosition > 0 && mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            playPauseImage.setImageResource(R.mipmap.book_button_play);
                        }
                    } else {
                        return;
                    }
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Handles the broadcasts registered in onResume.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String reasonKey = "reason";
        String homeKeyValue = "homekey";
        String recentAppsValue = "recentapps";
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            // pauseBookPlay collapses the open player with a 600 ms wait before the shrink.
            if (action.equals("pauseBookPlay")) {
                scheduleExit(600);
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);

                // Home and recent-apps presses pause an open player once; leavingForeground blocks
                // repeats until onResume or onPrepared clears it.
                if (TextUtils.equals(reason, homeKeyValue)
                        || TextUtils.equals(reason, recentAppsValue)) {
                    if (!leavingForeground) {
                        leavingForeground = true;
                        if (playLayout.isShown()) {
                            if (mediaPlayer != null && playHandler != null) {
                                setControlsVisible(false);
                                playHandler.send(MESSAGE_PAUSE_PLAY_AUDIO);
                            }
                        }
                    }
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Screen on shows the bars with countdown 0 and posts no tick, so they stay until
                // a pending tick or a tap hides them.
                if (playLayout.isShown()) {
                    countdownSeconds = 0;
                    setControlsVisible(true);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Screen off hides the bars and pauses an open player.
                if (playLayout.isShown()) {
                    countdownSeconds = 0;
                    setControlsVisible(false);
                    if (mediaPlayer != null && playHandler != null) {
                        playHandler.send(MESSAGE_PAUSE_PLAY_AUDIO);
                    }
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {

            }
        }
    };
}
