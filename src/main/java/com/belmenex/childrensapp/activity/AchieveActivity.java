/*
 * Shows a logged-in child's achievement screen: a header with points, listened and published
 * counts and an avatar, above a paged grid of gift cards that can be bought with points. onCreate
 * sends an achievement request, and its reply (message 36) fills the header and then asks for the
 * first page of cards (message 37). Pull-to-refresh asks for more pages of 20, each added to
 * pageList. Tapping an unbought card opens an exchange popup whose button sends message 39; on
 * success the points are lowered, the card is marked bought and the popup animates. Every reply
 * comes back through messageCallback, which shares achievement, pageList, totalCount and
 * selectedPage with the click handlers.
 */
package com.belmenex.childrensapp.activity;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.CardGridAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.AchievementDatas;
import com.belmenex.childrensapp.datas.CardPageList;
import com.belmenex.childrensapp.datas.CardPageListDatas;
import com.belmenex.childrensapp.datas.ExchangeDatas;
import com.belmenex.childrensapp.db.CacheDatabase;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.StringCipher;
import com.belmenex.childrensapp.uistytle.CardPopupWindow;
import com.belmenex.childrensapp.uistytle.CircleImageView;
import com.belmenex.childrensapp.uistytle.DrawableTextView;
import com.belmenex.childrensapp.uistytle.ExchangedCardPopupWindow;
import com.belmenex.childrensapp.uistytle.ExchangedCardUpdateListener;
import com.belmenex.childrensapp.uistytle.ExchangedCardAnimatorListener;
import com.belmenex.childrensapp.util.BitmapUtil;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the listener for back clicks, grid taps and pull-to-refresh, so those
 * callbacks and the message callback all read and change the same fields.
 */
public class AchieveActivity extends BaseStatusBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PathConstants, PullToRefreshBase.OnRefreshListener {

    static final String TAG = AchieveActivity.class.getSimpleName();
    ChildToast toast = null;
    /**
     * Created in onCreate around messageCallback and given to every request, so replies arrive
     * there; onDestroy releases it and sets it to null.
     */
    MessageHandler handler = null;
    private ChildrenApplication application = null;
    VolleyRequest volleyRequest = null;
    private RelativeLayout titleLayout = null;
    private ImageView backButton = null;
    private DrawableTextView achieveText = null;
    private CircleImageView photoImage = null;
    private TextView userNameText = null;
    private DrawableTextView listenedText = null;
    private DrawableTextView myBookText = null;
    private PullToRefreshGridView gridView = null;
    private TextView messageText = null;
    /**
     * Full path of the local avatar file, or null when the user has not logged in with loginWay 4,
     * there is no external storage, or the picture folder could not be made.
     */
    private String avatarPath = null;
    private String avatarName = null;
    private CacheDatabase cacheDatabase = null;
    private CardGridAdapter adapter = null;
    private CardPopupWindow exchangeDialog = null;
    private ExchangeDatas exchangeData = null;
    /**
     * Parsed reply to message 36; stays null until that reply arrives. loadCardList and the
     * exchange code both need it, and case 39 lowers its integral in place after a successful
     * exchange.
     */
    AchievementDatas achievement = null;
    /**
     * The single list behind the grid adapter; pages are appended to it, and its size is the start
     * offset of the next page request.
     */
    private List<CardPageList> pageList = null;
    /**
     * The card whose exchange request is in flight, set when the request is sent so case 39 knows
     * which card to mark bought and how many points to deduct.
     */
    CardPageList selectedPage = null;
    /**
     * Total number of cards the server reported. It stays 0 until the first non-empty page
     * arrives, and onRefresh compares it with pageList.size() to decide whether to ask for more.
     */
    private int totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achieve);
        toast = new ChildToast(getApplicationContext());
        handler = new MessageHandler(messageCallback);
        application = ChildrenApplication.getInstance();
        volleyRequest = new VolleyRequest(this);
        pageList = new ArrayList<CardPageList>();
        titleLayout = (RelativeLayout) findViewById(R.id.top_title);
        backButton = (ImageView) findViewById(R.id.img_back);
        achieveText = (DrawableTextView) findViewById(R.id.text_achieve);
        photoImage = (CircleImageView) findViewById(R.id.photo_circle_imageview);
        userNameText = (TextView) findViewById(R.id.text_user_name);
        messageText = (TextView) findViewById(R.id.text_message);
        listenedText = (DrawableTextView) findViewById(R.id.text_listened);
        myBookText = (DrawableTextView) findViewById(R.id.text_mybook);
        gridView = (PullToRefreshGridView) findViewById(R.id.grid_card);

        // 状态栏高度改
        int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top margin equals the status bar height, so the title row sits below the status bar;
        // the 30 px side margins are fixed pixels, not dp.
        relativeParams.setMargins(30, statusBarHeight, 30, 0);
        titleLayout.setLayoutParams(relativeParams);

        cacheDatabase = new CacheDatabase(this);

        // The name passed in by the caller shows until the achievement reply replaces it.
        String strUserName = getIntent().getStringExtra("namekey");
        if (strUserName != null) {
            userNameText.setText(strUserName);
        }

        // A loginWay of 4 is the only value this class treats as logged in; the default of 1 makes
        // a missing preference count as logged out, so no avatar path is built.
        int loginWay = PreferenceUtil.getInt(this, "loginWay", 1);
        if (loginWay == 4) {
            String encName = PreferenceUtil.getString(this, "userId", "");
            new StringCipher();
            // The stored userId is decoded with the app key, and the result is used only as the
            // avatar file name.
            avatarName = StringCipher.decode(encName, StringCipher.appKey);

            if (CommonUtils.getExternalStoragePath() == null) {
                avatarPath = null;
            } else {
                String rootPath = CommonUtils.getExternalStoragePath();
                avatarPath = rootPath;
            }
            if (null != avatarPath) {
                // For root R and decoded name N the path becomes R + "/ChildrensApp/Picture/" + N
                // + ".jpg". If the folder cannot be ensured the path is reset to null, and
                // loadAvatar then shows the default lion icon.
                avatarPath += "/ChildrensApp/Picture/";
                if (CommonUtils.ensureDirectory(avatarPath)) {
                    // 拼接上文件名和扩展名
                    avatarPath += avatarName + ".jpg";
                } else {
                    avatarPath = null;
                }
            }
        }

        // The adapter wraps the same pageList instance, so later appends to that list show up
        // after notifyDataSetChanged.
        adapter = new CardGridAdapter(this, pageList);
        gridView.setAdapter(adapter);
        backButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setOnRefreshListener(this);
        IndexDB indexDB = new IndexDB(this);
        String getListUrl = indexDB.getValue("getUserAchievementUrl");
        if (getListUrl != null && !TextUtils.isEmpty(getListUrl)) {
            // Percent signs already in the stored URL are doubled so String.format keeps them as
            // they are; for example "a%20b" becomes "a%%20b" and comes back out as "a%20b". The
            // token slot %1$s is filled with the literal text "%s", so the URL still holds a %s
            // placeholder where the user token goes.
            String achieveUrl = CommonUtils.appendUrlParam(getListUrl.replace("%", "%%"), "usertoken=%1$s&type=AndroidMobile");
            achieveUrl = String.format(achieveUrl, "%s");
            // Request code 36 sends the reply to the achievement branch of messageCallback. No
            // request is sent, and the screen keeps its layout defaults, when no achievement URL
            // is stored.
            volleyRequest.configure(handler, 36, achieveUrl, TAG);
            volleyRequest.execute();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Another page is requested while the loaded count does not exceed totalCount. At the
        // first pull both are 0, so 0 > 0 is false and a page is loaded. When the server has no
        // more items, case 37 sets totalCount to the list size, and a later pull still reaches
        // loadCardList.
        if (pageList == null || pageList.size() > totalCount) {
            gridView.onRefreshComplete();
        } else {
            loadCardList();
        }
    }

    /**
     * Falls back to the lion icon when there is no path, no file, the bitmap fails to decode, or
     * scaling throws.
     */
    private void loadAvatar(CircleImageView photoImage) {
        if (null != avatarPath) {
            File destJpgFile = new File(avatarPath);
            Bitmap openPhotoBitmap = null;
            if (destJpgFile.exists()) {
                openPhotoBitmap = BitmapUtil.loadBitmap(avatarPath);

                if (null != openPhotoBitmap) {
                    try {
                        if (CommonUtils.isTextureSizeExceeded(openPhotoBitmap.getWidth(), openPhotoBitmap.getHeight())) {
                            // Large bitmaps are scaled to a width of 512 and keep their aspect
                            // ratio. For example, 4096x3072 gives a height of 3072 * (512 / 4096)
                            // = 384.
                            openPhotoBitmap = Bitmap.createScaledBitmap(openPhotoBitmap, 512, (int) (openPhotoBitmap.getHeight() * (512.0 / openPhotoBitmap.getWidth())), true);
                            photoImage.setImageBitmap(openPhotoBitmap);
                        } else {
                            photoImage.setImageBitmap(openPhotoBitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        photoImage.setImageResource(R.mipmap.icon_lion);
                    }
                } else {
                    photoImage.setImageResource(R.mipmap.icon_lion);
                }
            } else {
                photoImage.setImageResource(R.mipmap.icon_lion);
            }
        } else {
            photoImage.setImageResource(R.mipmap.icon_lion);
        }
    }

    private void loadCardList() {
        // Without a card list URL, which needs the achievement reply, the pull spinner is stopped
        // right away; otherwise it would keep spinning with no request to end it.
        if (achievement == null || achievement.getCardListUrl() == null || TextUtils.isEmpty(achievement.getCardListUrl())) {
            gridView.onRefreshComplete();
            return;
        }
        int start = 0;
        if (pageList != null) {
            // The offset is the number of cards already held. After two full pages, start = 40 and
            // the request asks for 20 more from there.
            start = pageList.size();
        }
        IndexDB indexDB = new IndexDB(this);
        String cpspId = indexDB.getValue("cpspid");
        String requestPrams = "cpspid=%1$s&start=%2$d&total=%3$d&usertoken=%4$s&type=AndroidMobile";
        String cardListUrl = CommonUtils.appendUrlParam(achievement.getCardListUrl().replace("%", "%%"), requestPrams);
        // cpspid and start fill the first two slots and the page size is fixed at 20. The token
        // slot again becomes a literal %s, after percent signs in the base URL were doubled as in
        // onCreate.
        cardListUrl = String.format(cardListUrl, cpspId, start, 20, "%s");
        volleyRequest.configure(handler, 37, cardListUrl, TAG);
        volleyRequest.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                if (gridView != null) {
                    // Ends any pull-to-refresh still running before the activity closes.
                    gridView.onRefreshComplete();
                }
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored until at least one page of cards has loaded.
        if (pageList == null || pageList.size() <= 0) {
            return;
        }
        int loginWay = PreferenceUtil.getInt(this, "loginWay", 1);
        if (loginWay != 4) {
            // Any loginWay other than 4 sends the user to log in instead of opening a card.
            CommonUtils.navigateToLogin(this, this);
        } else {
            // A buyStatus of 1 means the card is already owned and only the display popup opens; a
            // status of 0 opens the exchange popup. Other values do nothing.
            if (pageList.get(position).getBuyStatus() == 1) {
                ExchangedCardPopupWindow exchangedDialog = new ExchangedCardPopupWindow(this, pageList.get(position));
                if (!exchangedDialog.isShowing()) {
                    exchangedDialog.showAtLocation(view, Gravity.CENTER, 0, 0);
                    // 从当前角度开始无限旋转卡片
                    ImageView cardImage = exchangedDialog.cardImage;
                    // The spin starts from the popup's stored angle and goes 359 degrees per
                    // 6-second cycle. A repeat count of -1 makes it repeat forever, and the linear
                    // interpolator keeps the speed even across repeats.
                    float startRotation = exchangedDialog.currentRotation;
                    if (exchangedDialog.rotateAnimator != null) {
                        exchangedDialog.rotateAnimator.cancel();
                    }
                    exchangedDialog.rotateAnimator = ObjectAnimator.ofFloat(cardImage, "rotation", new float[]{startRotation, startRotation + 359.0f});
                    exchangedDialog.rotateAnimator.setDuration(6000L);
                    exchangedDialog.rotateAnimator.setRepeatCount(-1);
                    LinearInterpolator interpolator = new LinearInterpolator();
                    exchangedDialog.rotateAnimator.setInterpolator(interpolator);
                    // These listeners get the popup, presumably so they can keep its
                    // currentRotation up to date and resume from there next time.
                    exchangedDialog.rotateAnimator.addUpdateListener(new ExchangedCardUpdateListener(exchangedDialog));
                    exchangedDialog.rotateAnimator.addListener(new ExchangedCardAnimatorListener(exchangedDialog));
                    exchangedDialog.rotateAnimator.start();
                    exchangedDialog.setWindowAlpha(0.4f);
                } else {
                    exchangedDialog.dismiss();
                }
            } else if (pageList.get(position).getBuyStatus() == 0) {
                // Points are checked before the popup opens; if the card costs more than the
                // current integral, a toast is shown and nothing opens.
                if (achievement.getIntegral() < pageList.get(position).getScores()) {
                    toast.show(R.string.sorry);
                    return;
                }
                // The card is captured as a final local so the listener below uses this tapped
                // card even if pageList changes later.
                final CardPageList list = pageList.get(position);
                exchangeDialog = new CardPopupWindow(this, list);
                if (!exchangeDialog.isShowing()) {
                    exchangeDialog.showAtLocation(view, Gravity.CENTER, 0, 0);
                } else {
                    exchangeDialog.dismiss();
                }
                // The listener is set after the popup is shown. It checks the points again,
                // because integral may have dropped from an earlier exchange since this tap.
                exchangeDialog.changeListener = new CardPopupWindow.CardChangeListener() {
                    @Override
                    public final void onChangeClicked() {
                        if (achievement.getIntegral() >= list.getScores()) {
                            IndexDB indexDB = new IndexDB(AchieveActivity.this);
                            String userId = indexDB.getValue("userId");
                            String exchangeCardUrl = achievement.getCardExchangeUrl();
                            String exchangeUrl = "usertoken=%1$s&cardId=%2$d&userid=%3$s";
                            exchangeUrl = CommonUtils.appendUrlParam(exchangeCardUrl.replace("%", "%%"), exchangeUrl);
                            // The token slot becomes a literal %s, the card id fills %2$d and the
                            // userId from IndexDB fills %3$s.
                            exchangeUrl = String.format(exchangeUrl, "%s", list.getId(), userId);
                            volleyRequest.configure(handler, 39, exchangeUrl, TAG);
                            volleyRequest.execute();
                            // selectedPage is set after execute, but it is read only when the
                            // reply arrives in case 39.
                            selectedPage = list;
                        } else {
                            toast.show(R.string.sorry);
                        }
                    }
                };
            }
        }
    }

    /**
     * Each branch reads the reply from msg.obj as a RequestConfig. A failureMessage of
     * "request_success" marks a transport success, and the body in config.action then goes to the
     * matching parser.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        public final boolean handleMessage(Message msg) {
            RequestConfig config = null;
            switch (msg.what) {
                case 36: // 解析我的成就
                    config = (RequestConfig) msg.obj;
                    boolean isSuccess = false;
                    if ("request_success".equals(config.failureMessage)) {
                        achievement = ResponseParser.parseAchievement(config.action);
                        // A return code of "0", or a reply that parses to null, counts as success.
                        // The null case skips the header update but still calls loadCardList,
                        // which stops at once because achievement is null.
                        if (achievement == null || achievement.getReturnCode().equals("0")) {
                            isSuccess = true;
                        }
                    }
                    if (isSuccess) {

                        if (achievement != null) {
                            // Only a loginWay-4 user gets real figures; anyone else gets the
                            // zeroed header in the else branch below.
                            if (PreferenceUtil.getInt(AchieveActivity.this, "loginWay", 1) == 4) {
                                AchievementDatas achert = achievement;
                                CircleImageView photo = photoImage;
                                // With the "updateicon" extra, a local avatar file wins over the
                                // server URL; without it, the server avatar is always used.
                                if (getIntent().getBooleanExtra("updateicon", false)) {
                                    if (avatarPath != null && new File(avatarPath).exists()) {
                                        loadAvatar(photo);
                                    } else if (achert != null) {
                                        if (achert.getAvatar() != null && !TextUtils.isEmpty(achert.getAvatar())) {
                                            // getInstance is called for its setup with the
                                            // application context before newImageLoader is asked
                                            // for a loader. The lion icon shows while the image
                                            // loads and if loading fails.
                                            VolleyManager.getInstance(getApplicationContext());
                                            ImageLoader loader = VolleyManager.newImageLoader();
                                            photo.setDefaultImageResId(R.mipmap.icon_lion);
                                            photo.setErrorImageResId(R.mipmap.icon_lion);
                                            photo.setImageUrl(achert.getAvatar(), loader);
                                        } else {
                                            photo.setImageResource(R.mipmap.icon_lion);
                                        }
                                        if (achert.getNickname() != null && !TextUtils.isEmpty(achert.getNickname())) {
                                            userNameText.setText(achert.getNickname());
                                        } else {
                                            userNameText.setText("");
                                        }
                                    } else {
                                        userNameText.setText("");
                                        loadAvatar(photo);
                                    }
                                } else {
                                    if (achert.getAvatar() != null && !TextUtils.isEmpty(achert.getAvatar())) {
                                        VolleyManager.getInstance(getApplicationContext());
                                        ImageLoader loader = VolleyManager.newImageLoader();
                                        photo.setDefaultImageResId(R.mipmap.icon_lion);
                                        photo.setErrorImageResId(R.mipmap.icon_lion);
                                        photo.setImageUrl(achert.getAvatar(), loader);
                                    } else {
                                        photo.setImageResource(R.mipmap.icon_lion);
                                    }
                                    if (achert.getNickname() != null && !TextUtils.isEmpty(achert.getNickname())) {
                                        userNameText.setText(achert.getNickname());
                                    } else {
                                        userNameText.setText("");
                                    }
                                }
                                // Numbers are turned into text with + "" so setText gets a string,
                                // not a resource id.
                                achieveText.setText(achievement.getIntegral() + "");
                                myBookText.setText(achievement.getPublishedCount() + "");
                                listenedText.setText(achievement.getListenedCount() + "");
                                messageText.setText(getResources().getString(R.string.achieve_message_first) + achievement.getListenedCount() + getResources().getString(R.string.achieve_message_second) + ",  " + getResources().getString(R.string.achieve_message_third) + achievement.getPublishedCount() + getResources().getString(R.string.achieve_message_forth));
                                // This sets the name once more from the achievement nickname, so
                                // whichever branch ran above, this is the name the user sees.
                                if (achievement.getNickname() != null && !TextUtils.isEmpty(achievement.getNickname())) {
                                    userNameText.setText(achievement.getNickname());
                                } else {
                                    userNameText.setText("");
                                }
                            } else {
                                userNameText.setText("");
                                photoImage.setImageResource(R.mipmap.icon_lion);
                                achieveText.setText("0");
                                myBookText.setText("0");
                                listenedText.setText("0");
                                messageText.setText(getResources().getString(R.string.achieve_message_first) +
                                        "0" + getResources().getString(R.string.achieve_message_second) + ",  " +
                                        getResources().getString(R.string.achieve_message_third) +
                                        "0" + getResources().getString(R.string.achieve_message_forth));
                            }
                        }
                        // The first card page is asked for only after the achievement reply,
                        // because loadCardList needs the card list URL from it.
                        loadCardList();
                    }
                    break;
                case 37: // 解析礼品卡列表数据
                    // The spinner is stopped first, so it ends even when the reply failed or could
                    // not be parsed.
                    gridView.onRefreshComplete();
                    isSuccess = false;
                    config = (RequestConfig) msg.obj;
                    if ("request_success".equals(config.failureMessage)) {
                        CardPageListDatas pageListDatas = ResponseParser.parseCardPageList(config.action);
                        if (pageListDatas == null || pageListDatas.getReturnCode().equals("0")) {
                            if (pageListDatas != null && pageListDatas.getPageList() != null && pageListDatas.getPageList().size() > 0) {
                                // totalCount is taken from the server on each non-empty page. When
                                // the list reaches that size, for example 20 + 20 + 5 = 45 of 45,
                                // every pull label switches to the no-more-resource text.
                                totalCount = pageListDatas.getTotalSize();
                                for (int i = 0; i < pageListDatas.getPageList().size(); i++) {
                                    pageList.add(pageListDatas.getPageList().get(i));
                                }
                                if (pageList.size() == totalCount) {
                                    gridView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.no_more_resource));
                                    gridView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.no_more_resource));
                                    gridView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.no_more_resource));
                                }
                                isSuccess = true;
                            } else if (pageListDatas != null && pageListDatas.getPageList() != null && pageListDatas.getPageList().size() == 0) {
                                totalCount = pageList.size();
                                gridView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.no_more_resource));
                                gridView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.no_more_resource));
                                gridView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.no_more_resource));
                            }
                        }
                    }
                    if (isSuccess) {
                        if (adapter == null) {
                            adapter = new CardGridAdapter(AchieveActivity.this, pageList);
                            gridView.setAdapter(adapter);
                        } else {
                            // The adapter is given the same list again before
                            // notifyDataSetChanged, so it always shows the current pageList.
                            adapter.cards = pageList;
                            adapter.notifyDataSetChanged();
                        }

                        ((GridView) gridView.getRefreshableView()).smoothScrollToPosition(((GridView) gridView.getRefreshableView()).getLastVisiblePosition() + 1);
                    }
                    break;
                case 39: // 兑换礼品卡
                    isSuccess = false;
                    config = (RequestConfig) msg.obj;
                    if ("request_success".equals(config.failureMessage)) {
                        exchangeData = ResponseParser.parseExchange(config.action);
                        if (exchangeData != null) {
                            // Only a result of 1 counts as a successful exchange; a failed request
                            // or any other result leaves points and cards as they were.
                            if (exchangeData.getResult() == 1) {
                                isSuccess = true;
                            }
                        }
                    }
                    if (isSuccess && achievement != null) {
                        // Without a recorded card there is nothing to deduct or mark, so the
                        // branch stops here.
                        if (selectedPage == null) {
                            break;
                        }
                        // 光效旋转，卡片缩放淡入
                        exchangeDialog.lightBg.setVisibility(View.VISIBLE);
                        exchangeDialog.cardImage.setVisibility(View.VISIBLE);
                        View lightView = exchangeDialog.lightBg;
                        // The light background turns twice (720 degrees) over 7 seconds about its
                        // centre. At the same time the card shrinks from double size to normal in
                        // 1 second and fades in over the first 0.5 seconds, both together in one
                        // AnimationSet.
                        exchangeDialog.rotateAnimation = new RotateAnimation(0.0f, 720.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        exchangeDialog.rotateAnimation.setDuration(7000L);
                        lightView.startAnimation(exchangeDialog.rotateAnimation);
                        View cardView = exchangeDialog.cardImage;
                        exchangeDialog.animationSet = new AnimationSet(true);
                        ScaleAnimation scaleAnimation = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation.setDuration(1000L);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation.setDuration(500L);
                        exchangeDialog.animationSet.addAnimation(scaleAnimation);
                        exchangeDialog.animationSet.addAnimation(alphaAnimation);
                        cardView.startAnimation(exchangeDialog.animationSet);
                        exchangeDialog.changeButton.setText(R.string.exchanged);
                        // Points are lowered on the client, not fetched again. For example, 120
                        // points minus a 50-point card leaves 70, which is stored in achievement
                        // and shown in both the popup and the header.
                        int achieveScore = achievement.getIntegral() - selectedPage.getScores();
                        achievement.setIntegral(achieveScore);
                        exchangeDialog.remainText.setVisibility(View.VISIBLE);
                        exchangeDialog.remainText.setText(exchangeDialog.activity.getResources().getString(R.string.remain_text) + achieveScore + exchangeDialog.activity.getResources().getString(R.string.integral));
                        achieveText.setText(achieveScore + "");
                        if (pageList != null) {
                            // Only the first card with the selected id is marked bought (buyStatus
                            // 1), so the next tap on it opens the owned-card popup instead of
                            // another exchange.
                            for (int i = 0; i < pageList.size(); i++) {
                                if (pageList.get(i).getId() == selectedPage.getId()) {
                                    pageList.get(i).setBuyStatus(1);
                                    break;
                                }
                            }
                            if (adapter == null) {
                                adapter = new CardGridAdapter(AchieveActivity.this, pageList);
                                gridView.setAdapter(adapter);
                            } else {
                                adapter.cards = pageList;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // The handler is released and set to null before pending requests with this TAG are
            // cancelled.
            handler.release();
            handler = null;
        }
        volleyRequest.cancel(TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start here and the page end in onPause are logged under the same TAG, so
        // analytics can measure the time spent on this screen.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
