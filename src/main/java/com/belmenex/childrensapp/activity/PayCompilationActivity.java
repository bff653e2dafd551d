/*
 * Shows one paid compilation of audio programs and runs its purchase flow. On creation it reads
 * the compilation from the launching intent, requests its detail, and fills the header and a pair
 * of switchable fragments (detail and program list) from the reply. Every network reply and every
 * payment result arrives as a message on one WeakHandler, whose callback routes it by its `what`
 * code. Buying runs as a chain: product order, then pay order, then an Alipay or WeChat client,
 * then an order-status check. After a successful payment the paid state is copied into the detail
 * data, the shared play groups and the visible layouts. A bound audio service reports play state
 * back through a reply Messenger.
 */
package com.belmenex.childrensapp.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ShareDatas;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.Charge;
import com.belmenex.childrensapp.datas.DetailInfoDatas;
import com.belmenex.childrensapp.datas.SeriesList;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.CollectionDb;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.fragment.ContentFragment;
import com.belmenex.childrensapp.fragment.DetailFragment;
import com.belmenex.childrensapp.pay.PayLoadingDialog;
import com.belmenex.childrensapp.pay.PayOrderResult;
import com.belmenex.childrensapp.pay.alipay.PayResult;
import com.belmenex.childrensapp.request.JsonConverter;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.RequestParamater;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.service.AudioPlayerService;
import com.belmenex.childrensapp.service.ServiceValid;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.UpdateProgramEventBus;
import com.belmenex.childrensapp.tools.WeChatPayEventBus;
import com.belmenex.childrensapp.uistytle.CompilationPayWindow;
import com.belmenex.childrensapp.uistytle.CustomDialog;
import com.belmenex.childrensapp.uistytle.FocusTextView;
import com.belmenex.childrensapp.uistytle.ScrollLayout;
import com.belmenex.childrensapp.util.BlurBitmapUtil;
import com.belmenex.childrensapp.util.CommonUtil;
import com.belmenex.childrensapp.util.DownloadUtils;
import com.belmenex.childrensapp.util.NetworkUtil;
import com.belmenex.childrensapp.util.PermissionUtils;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.belmenex.childrensapp.util.ShareUtil;
import com.belmenex.childrensapp.util.SpTools;
import com.belmenex.childrensapp.util.WeakHandler;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收费合集列表页
 */
public class PayCompilationActivity extends BaseStatusBarActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener,
        PopupWindow.OnDismissListener, Constans, ContentFragment.ContentFragmentCallBack, DetailFragment.DetailFragmentCallBack
        , CompilationPayWindow.PayResultListener, ScrollLayout.OnGiveUpTouchEventListener, ScrollLayout.OnUpTouchCompleteListener {

    /**
     * Key for the Serializable compilation extra read in initData; onClick reuses the same key
     * when it hands a program list to MyAlbumActivity.
     */
    public static final String INTENT_VIDEO_INFO_KEY = "audioInfoKey";
    public static final String INIT_TYPE_KEY = "initTypeKey";
    private final static String TAG = PayCompilationActivity.class.getSimpleName();
    private static final int PAGE_NUMBER = 20;
    /**
     * Private handler code for WeChat success, picked so it does not clash with the request tags
     * and Alipay codes handled in mCallback.
     */
    private static final int WECHAT_PAY_SUCCESS = 902;
    private TextView mProgramDetail = null;
    private ImageView mIvCollection = null;
    private ImageView mCompilationAlbum = null;
    private LinearLayout mBackgroundImageView = null;
    private TextView mCompilationNumber = null;
    private VideoInfoData mVideoInfoData = null;
    private ChildrenApplication mChildrenApplication = null;
    private VolleyRequest mVolleyRequest = null;
    private DetailInfoDatas mDetailInfoDatas = null;
    private List<SeriesList> mSeriesList = null;
    private List<VideoInfoData> mVideoInfoDataList = null;
    /**
     * Filled from the series total in updateProgramList.
     */
    private int mTotalNum = 0;
    private int mStartNum = 0;
    private ChildToast mChildToast = null;
    private CollectionDb mCollectionDB = null;
    private DownloadDb mDownLoadDB = null;
    private String compilationTypeName = null;
    private TextView mCompilationType = null;
    private SeriesList mCurrentDownloadData = null;
    /**
     * Read by the storage-permission callback to decide between downloading the whole list and
     * downloading only mCurrentDownloadData, so it must be set before a permission request starts.
     */
    public boolean mIsDownloadAll = false;
    public boolean mIsPlayAll = false;
    private DetailInfoDatas.SeriesData seriesDatas = null;
    private ShareUtil mShareUtil = null;
    /**
     * Set while a share request is in flight so that repeated menu taps do not send a second
     * request; each success and failure path sets it back to false.
     */
    private boolean mIsShare = false;
    private LinearLayout mCompilationAdd = null;
    private LinearLayout mCompilationCollection = null;
    private LinearLayout mDownloadAll = null;
    private WeakHandler handler = null;
    private ScrollLayout mScrollLayout = null;
    private Toolbar mToolbar = null;
    private FocusTextView mCompilationName = null;
    /**
     * The fragment now on screen. The tab switching, the touch hand-off and the play-state updates
     * all branch on its runtime type.
     */
    private Fragment mCurrentFragment = null;
    private TextView mMenuText1 = null;
    private TextView mMenuText2 = null;
    private ImageView mTabLine1 = null;
    private ImageView mTabLine2 = null;
    private LinearLayout mDetailLayout = null;
    private LinearLayout mContentLayout = null;
    /**
     * Grid reported by ContentFragment through getContentFragmentView and re-read in
     * giveUpTouchEvent. While it is null, new content fragments are given this activity as their
     * callback.
     */
    private PullToRefreshGridView mRefreshGridView = null;
    private TextView mPrises = null;
    private ImageView mImageViewIsPayed = null;
    private LinearLayout mPayLayout = null;
    private TextView mFreeListen = null;
    private TextView mPayText = null;
    private CompilationPayWindow mCompilationPayWindow = null;
    /**
     * Grid reported by DetailFragment. While it is null, new detail fragments are given this
     * activity as their callback.
     */
    private PullToRefreshGridView mListView = null;
    private LinearLayout mAddDownloadLayout = null;
    private String mDetailImg = null;
    private Messenger mAudioServiceMessenger = null;
    private boolean mIsBound = false;
    /**
     * Payment channel chosen in the pay window. -1 means none, and getPayOrderInfo refuses to
     * continue with it; openPay maps 2 to Alipay and 1 to WeChat.
     */
    private int mPayChannel = -1;
    private PayLoadingDialog mPayLoadingDialog = null;
    /**
     * Record id of the current order. It is cleared when a new product order starts and again once
     * its status has been requested, so each order is checked at most once.
     */
    private String mOrderId = null;
    private boolean mIsEnterPlayActivity = false;
    /**
     * Records whether this instance registered with EventBus, so that onDestroy unregisters only
     * in that case.
     */
    private boolean mIsRegisterEvenBus = false;
    /**
     * Single dispatcher for all asynchronous results. The numeric codes match the tags passed to
     * setRequestParams or configure, plus the payment codes 888, 889, 55 and WECHAT_PAY_SUCCESS
     * posted inside this class.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // onDestroy sets handler to null, so a message still queued after that point is
            // dropped here rather than touching views that are being torn down.
            if (handler != null) {
                switch (msg.what) {
                    // Reply to the pay-order request from getPayOrderInfo. A missing reply, a
                    // missing body or a result other than 1 each end in payFailed, which hides the
                    // loading dialog and leads to the failure dialog.
                    case 53:
                        RequestParamater payOrderParamater = (RequestParamater) msg.obj;
                        if (payOrderParamater != null) {
                            String requestResult = payOrderParamater.getmRequestResult();
                            if (requestResult != null) {
                                PayOrderResult payOrderResult = JsonConverter.getPayOrderResult(requestResult);
                                if (payOrderResult != null && payOrderResult.getResult() == 1) {
                                    openPay(payOrderResult);
                                } else {
                                    payFailed();
                                }
                            } else {
                                payFailed();
                            }
                        } else {
                            payFailed();
                        }
                        break;
                    // Reply to the product-order request. No result check happens here because
                    // getPayOrderInfo itself rejects a null result, a result other than 1 and a
                    // missing record id.
                    case 52:
                        RequestParamater unifiedOrderstatus = (RequestParamater) msg.obj;
                        if (unifiedOrderstatus != null) {
                            String requestResult = unifiedOrderstatus.getmRequestResult();
                            if (requestResult != null) {
                                PayOrderResult payOrderResult = JsonConverter.getPayOrderResult(requestResult);
                                getPayOrderInfo(payOrderResult);
                            } else {
                                payFailed();
                            }
                        } else {
                            payFailed();
                        }
                        break;
                    // Reply to the detail request sent in onCreate. initFragments runs first
                    // because it may raise the free flag to 2 from the charge data, and
                    // loadVideoInfo then reads that flag to decide which layouts to show.
                    case 10:
                        RequestParamater requestParamater = (RequestParamater) msg.obj;
                        if (dealDetailInfoDatas(requestParamater)) {
                            initFragments();
                            loadVideoInfo();
                        }
                        break;
                    // Reply to the share-URL request. The parsed URL is passed on to startShare,
                    // and a null URL clears the in-flight flag so the user can retry.
                    case 31:
                        if (mShareUtil == null) {
                            mShareUtil = new ShareUtil(PayCompilationActivity.this);
                        }
                        mShareUtil.videoInfo = mVideoInfoData;
                        String mShareUrl = ShareUtil.parseResult((RequestConfig) msg.obj);
                        if (mShareUrl != null) {
                            startShare(mShareUrl);
                        } else {
                            mIsShare = false;
                            mChildToast.ShowToast(getString(R.string.share_failed));
                        }
                        break;
                    // Appends a page of series entries. The content fragment gets this activity as
                    // its callback only while its grid has not yet been reported.
                    case 7:
                        RequestParamater paramaterSerie = (RequestParamater) msg.obj;
                        if (updateProgramList(paramaterSerie)) {
                            if (mCurrentFragment instanceof ContentFragment && mRefreshGridView == null) {
                                ((ContentFragment) mCurrentFragment).setContentFragmentCallBack(PayCompilationActivity.this);
                            }
                        }
                        break;
                    // Result of the Alipay SDK call posted by openAliPay. Any resultStatus other
                    // than "9000", including null, shows the failure dialog.
                    case 888: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            paySuccess();
                        } else {
                            dealPayFailed();
                        }
                    }
                    break;
                    // Posted by payFailed and by getUnifiedOrderProductId when an order cannot be
                    // created.
                    case 889:
                        dealPayFailed();
                        break;
                    // Posted by both success paths so that the order status is confirmed with the
                    // server.
                    case 55:
                        checkOrderStatus();
                        break;
                    case WECHAT_PAY_SUCCESS:
                        weChatPaySuccess();
                        break;
                }
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_compilation);
        handler = new WeakHandler(mCallback);
        initData();
        // 初始化收藏与下载数据库
        if (mVideoInfoData != null) {
            initDB(mVideoInfoData.getmParentName());
        }
        initView();
        initUI();
        initEvent();
        registerEventBus();
        // 请求详情数据
        if (mVideoInfoData != null) {
            getDetailInfo();
        }
        startAudioPlayService();
    }

    /**
     * mVideoInfoData stays null when the intent lacks the extra. mSeriesList starts empty so that
     * updateProgramList can append to it before the detail reply has replaced it.
     */
    private void initData() {
        mChildrenApplication = ChildrenApplication.getInstance();
        mChildToast = new ChildToast(this);
        mVolleyRequest = new VolleyRequest(getApplicationContext());
        mVideoInfoData = (VideoInfoData) getIntent().getSerializableExtra(INTENT_VIDEO_INFO_KEY);
        compilationTypeName = getIntent().getStringExtra(INIT_TYPE_KEY);
        mSeriesList = new ArrayList<>();
    }

    /**
     * Only reached from the detail reply, whose request is sent only when mVideoInfoData is
     * non-null. The album image is drawn asynchronously; a failed load leaves the header with the
     * solid color set in initUI.
     */
    private void loadVideoInfo() {
        ImageLoader mLoader = VolleyManager.getInstance(getApplicationContext()).getmImageLoaer();
        if (mVideoInfoData.getmImageUrl() != null) {
            //加载专辑顶部图片
            mLoader.get(mVideoInfoData.getmImageUrl(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                    if (imageContainer != null) {
                        final Bitmap image = imageContainer.getBitmap();
                        if (image != null) {
                            // Corner radius 20 is passed in pixels to getRoundCornerBitmap. The
                            // same source image is also blurred with radius 10 and used as the
                            // header background.
                            mCompilationAlbum.setImageBitmap(getRoundCornerBitmap(image, 20));
                            Bitmap blurBitmap = BlurBitmapUtil.blurBitmap(PayCompilationActivity.this, image, 10);
                            BitmapDrawable drawable = new BitmapDrawable(blurBitmap);
                            mBackgroundImageView.setBackground(drawable);
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
        }
        // The displayed price is the product price after CommonUtil.getRealPrice, with a yen sign
        // in front.
        mPrises.setText("¥ " + CommonUtil.getRealPrice(mVideoInfoData.getmProductprice()));
        // The three visibility checks form one table. With free 0 the paid badge is hidden, the
        // download row is shown and the pay bar is hidden. With free 2 the badge and download row
        // are shown and the pay bar is hidden. Any other value, for example 1, hides the badge and
        // download row and shows the pay bar.
        if (mVideoInfoData.getmFree() == 2) {
            mImageViewIsPayed.setVisibility(View.VISIBLE);
        } else {
            mImageViewIsPayed.setVisibility(View.GONE);
        }
        if (mVideoInfoData.getmFree() == 0 || mVideoInfoData.getmFree() == 2) {
            mAddDownloadLayout.setVisibility(View.VISIBLE);
        } else {
            mAddDownloadLayout.setVisibility(View.GONE);
        }
        if (mVideoInfoData.getmFree() == 0 || mVideoInfoData.getmFree() == 2) {
            mPayLayout.setVisibility(View.GONE);
        } else {
            mPayLayout.setVisibility(View.VISIBLE);
        }
        mProgramDetail.setText(mVideoInfoData.getmVideoName());
    }

    /**
     * 将图片变成圆角
     *
     * @param bitmap 需要修改的图片
     * @param pixels 圆角的弧度
     * @return 圆角图片
     */
    public Bitmap getRoundCornerBitmap(Bitmap bitmap, float pixels) {
        // Builds a transparent ARGB_8888 canvas the size of the source, draws an opaque rounded
        // rectangle with the given corner radius, and then draws the source on top with SRC_IN.
        // Only the pixels inside the rounded shape keep the source color; the corners stay
        // transparent. A new bitmap is returned and the input is left unchanged.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps a source pixel only where the destination (the rounded rectangle drawn
        // above) is opaque, which is what clips the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }


    /**
     * Binds the views. The collection icon is set here only when initDB has already created
     * mCollectionDB, which onCreate does whenever a compilation was passed in.
     */
    private void initView() {
        mBackgroundImageView = (LinearLayout) findViewById(R.id.sticky_header);
        mCompilationAlbum = (ImageView) findViewById(R.id.iv_compilation_album);
        mCompilationAdd = (LinearLayout) findViewById(R.id.ll_compilation_add);
        mCompilationCollection = (LinearLayout) findViewById(R.id.ll_collection_compilation);
        mDownloadAll = (LinearLayout) findViewById(R.id.ll_download_all);
        mIvCollection = (ImageView) findViewById(R.id.iv_collection_compilation);
        mCompilationType = (TextView) findViewById(R.id.type_name);
        mProgramDetail = (TextView) findViewById(R.id.tv_program_detail);
        mProgramDetail.setMovementMethod(ScrollingMovementMethod.getInstance());
        mCompilationNumber = (TextView) findViewById(R.id.compilation_number);
        mCompilationName = (FocusTextView) findViewById(R.id.compilation_name);
        mMenuText1 = (TextView) findViewById(R.id.text_detail);
        mMenuText2 = (TextView) findViewById(R.id.text_content);
        mTabLine1 = (ImageView) findViewById(R.id.tabLine);
        mTabLine2 = (ImageView) findViewById(R.id.tabLine1);
        mDetailLayout = (LinearLayout) findViewById(R.id.layout_detail);
        mContentLayout = (LinearLayout) findViewById(R.id.layout_content);
        mPrises = (TextView) findViewById(R.id.text_prices);
        mImageViewIsPayed = (ImageView) findViewById(R.id.icon_payed);
        mPayLayout = (LinearLayout) findViewById(R.id.pay_layout);
        mFreeListen = (TextView) findViewById(R.id.free_listen);
        mPayText = (TextView) findViewById(R.id.sure_pay);
        mAddDownloadLayout = (LinearLayout) findViewById(R.id.layout_payed_show);

        if (mCollectionDB != null) {
            // The icon reflects whether this compilation's id is already stored in the
            // category-specific collection table.
            if (mCollectionDB.isExistById(mVideoInfoData.getmVideoId())) {
                mIvCollection.setImageResource(R.mipmap.play_icon_collection_sel);
            } else {
                mIvCollection.setImageResource(R.mipmap.play_icon_collection);
            }
        }

        mScrollLayout = (ScrollLayout) findViewById(R.id.sticky_layout);
        // ScrollLayout asks this activity through giveUpTouchEvent and reports the end of its up
        // and down moves through upTouchComplete and downTouchComplete.
        mScrollLayout.setOnGiveUpTouchEventListener(this);
        mScrollLayout.setOnUpTouchCompleteListener(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.return_back);
        mToolbar.setPadding(10, 30, 0, 10);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
    }

    /**
     * Registers for WeChat payment events only when the incoming free flag is 1. For any other
     * value the onEventMainThread handler below never receives events on this instance.
     */
    private void registerEventBus() {
        if (mVideoInfoData != null && mVideoInfoData.getmFree() == 1) {
            mIsRegisterEvenBus = true;
        }
        if (mIsRegisterEvenBus) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * When set to true, the retryPay and listener events are ignored, so the pay window and the
     * fragment switch do not react to them.
     */
    public void setIsEnterPlayActivity(boolean isEnterPlayActivity) {
        this.mIsEnterPlayActivity = isEnterPlayActivity;
    }

    /**
     * Runs once, from the detail reply. It swaps in the series list from the detail data and adds
     * the DetailFragment as the first visible tab. commitAllowingStateLoss lets the transaction go
     * through even if the reply arrives after the state has been saved.
     */
    private void initFragments() {
        if (mDetailInfoDatas != null && mDetailInfoDatas.getSeriesList() != null) {
            mSeriesList = mDetailInfoDatas.getSeriesList().getList();

            // 服务端返回已付费时同步合集的付费属性
            if (mDetailInfoDatas.getCharge() != null && mDetailInfoDatas.getCharge().size() > 0) {
                // Only a charge value of 2 is copied, so a server reply can mark the compilation
                // as paid but never mark it as unpaid.
                if (((Charge) mDetailInfoDatas.getCharge().get(0)).getFree() == 2) {
                    mVideoInfoData.setmFree(((Charge) mDetailInfoDatas.getCharge().get(0)).getFree());
                }
            }
        }
        // mDetailInfoDatas is non-null here, because dealDetailInfoDatas returns true only after
        // parsing a non-null object.
        mDetailImg = mDetailInfoDatas.getImage();

        if (mSeriesList != null && mSeriesList.size() > 0) {
            // The count label is the series_num string followed by the list size, for example that
            // prefix followed by 12 for twelve entries.
            mCompilationNumber.setText(getResources().getString(R.string.series_num) + mSeriesList.size());
        }
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        DetailFragment detailFragment = new DetailFragment();
        detailFragment.initFragmentData(mDetailImg);
        detailFragment.setDetailFragmentCallBack(this);
        mFragmentTransaction.add(R.id.content, detailFragment, DetailFragment.TAG);
        mFragmentTransaction.commitAllowingStateLoss();
        mCurrentFragment = detailFragment;
        // Shown unconditionally here; loadVideoInfo runs right after and hides it again for free
        // values 0 and 2.
        mPayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏或显示Fragment
     *
     * @param tag
     */
    private void addOrHideFragment(String tag) {
        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            if (DetailFragment.TAG.equals(tag)) {
                fragment = new DetailFragment();
                ((DetailFragment) fragment).initFragmentData(mDetailImg);
                if (mListView == null) {
                    ((DetailFragment) fragment).setDetailFragmentCallBack(this);
                }
            } else if (ContentFragment.TAG.equals(tag)) {
                fragment = new ContentFragment();
                ((ContentFragment) fragment).initFragmentData(mVideoInfoData, mDetailInfoDatas, mSeriesList);
                if (mRefreshGridView == null) {
                    ((ContentFragment) fragment).setContentFragmentCallBack(this);
                }
            }
            // mCurrentFragment is non-null here, because initFragments sets it before any tab
            // click can reach this method.
            mTransaction.hide(mCurrentFragment).add(R.id.content, fragment, tag);
            mTransaction.commitAllowingStateLoss();
        } else {
            if (fragment == mCurrentFragment) {
                return;
            } else {
                mTransaction.hide(mCurrentFragment).show(fragment);
                mTransaction.commitAllowingStateLoss();
            }
        }
        mCurrentFragment = fragment;
    }

    /**
     * The instanceof guard makes a repeated tap on the detail tab do nothing, so no duplicate
     * transaction and no tab-color change is applied.
     */
    private void selectDetailFragment() {
        if (mCurrentFragment instanceof ContentFragment) {
            addOrHideFragment(DetailFragment.TAG);
            mTabLine1.setVisibility(View.VISIBLE);
            mTabLine2.setVisibility(View.INVISIBLE);
            mMenuText1.setTextColor(getResources().getColor(R.color.select_textcolor));
            mMenuText2.setTextColor(getResources().getColor(R.color.text_black));
        }
    }

    /**
     * The mirror of selectDetailFragment for the program-list tab, with the tab underline and text
     * colors swapped.
     */
    private void selectContentFragment() {
        if (mCurrentFragment instanceof DetailFragment) {
            addOrHideFragment(ContentFragment.TAG);
            mTabLine2.setVisibility(View.VISIBLE);
            mTabLine1.setVisibility(View.INVISIBLE);
            mMenuText2.setTextColor(getResources().getColor(R.color.select_textcolor));
            mMenuText1.setTextColor(getResources().getColor(R.color.text_black));
        }
    }


    private void initEvent() {
        mCompilationAdd.setOnClickListener(this);
        mCompilationCollection.setOnClickListener(this);
        mDownloadAll.setOnClickListener(this);
        mDetailLayout.setOnClickListener(this);
        mContentLayout.setOnClickListener(this);
        mFreeListen.setOnClickListener(this);
        mPayText.setOnClickListener(this);
    }

    /**
     * Picks the header color from the category name by comparing it with the string resources;
     * cyclopedia and cartoon share one color. An unknown name falls back to the story color.
     */
    private void initUI() {
        int mBgColor = R.color.story_color;
        if (mVideoInfoData != null) {
            String parentName = mVideoInfoData.getmParentName();
            if (getResources().getString(R.string.song).equals(parentName)) {
                mBgColor = R.color.song_color;
            } else if (getResources().getString(R.string.story).equals(parentName)) {
                mBgColor = R.color.story_color;
            } else if (getResources().getString(R.string.cyclopedia).equals(parentName)) {
                mBgColor = R.color.cartoon_color;
            } else if (getResources().getString(R.string.cartoon).equals(parentName)) {
                mBgColor = R.color.cartoon_color;
            }
            mBackgroundImageView.setBackgroundColor(getResources().getColor(mBgColor));
        }

        // The intent's type name wins over the compilation's parent name. With neither available,
        // the label is made invisible but still keeps its space.
        if (compilationTypeName != null) {
            mCompilationType.setText(compilationTypeName);
        } else {
            if (mVideoInfoData != null && mVideoInfoData.getmParentName() != null) {
                mCompilationType.setText(mVideoInfoData.getmParentName());
            } else {
                mCompilationType.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds the detail URL with pagination off and sends it with tag 10, so its reply lands in
     * the case 10 branch.
     */
    private void getDetailInfo() {
        if (mVideoInfoData != null && mVideoInfoData.getmDetailUrl() != null && !TextUtils.isEmpty(mVideoInfoData.getmDetailUrl())) {
            // Every percent sign in the server URL is doubled so that the following String.format
            // keeps it as a literal percent sign. The usertoken slot is filled with the text "%s",
            // which leaves that placeholder in the final URL; isPagination becomes 0.
            String mRequestUrl = CommonUtil.getBaseFormatUrl(mVideoInfoData.getmDetailUrl().replace("%", "%%"), "usertoken=%1$s&isPagination=%2$s&type=AndroidMobile");
            String url = String.format(mRequestUrl, "%s", "0").trim();
            mVolleyRequest.setRequestParams(handler, 10, url, TAG, null);
            mVolleyRequest.sendVolleyRequest();
        }
    }

    /**
     * 处理详情页数据
     *
     * @param requestParamater
     * @return
     */
    private boolean dealDetailInfoDatas(RequestParamater requestParamater) {
        boolean mNeedInitFragment = false;
        if ("request_success".equals(requestParamater.getmRequestStatus())) {
            mDetailInfoDatas = JsonConverter.getDetailInfoData(requestParamater.getmRequestResult());
            if (mDetailInfoDatas != null && (mDetailInfoDatas.getSeriesPageUrl() != null) && !TextUtils.isEmpty(mDetailInfoDatas.getSeriesPageUrl())) {
                mNeedInitFragment = true;
            }
        }
        return mNeedInitFragment;
    }

    /**
     * 解析数据，刷新列表
     */
    private boolean updateProgramList(RequestParamater requestParamater) {
        boolean result = false;
        if ("request_success".equals(requestParamater.getmRequestStatus())) {
            seriesDatas = JsonConverter.getSeriesData(requestParamater.getmRequestResult());
            if (seriesDatas != null && seriesDatas.getList() != null && seriesDatas.getList().size() > 0) {
                result = true;
                mTotalNum = seriesDatas.getTotalNum();
                for (int i = 0; i < seriesDatas.getList().size(); i++) {
                    mSeriesList.add(seriesDatas.getList().get(i));
                }
                if (mSeriesList != null && mSeriesList.size() > 0) {
                    mCompilationNumber.setText(getResources().getString(R.string.series_num) + mSeriesList.size());
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_compilation_add://添加到我的专辑
                // Requires a network connection and a logged-in user. Nothing is started when the
                // compilation has no series entries to convert.
                if (isOnLine()) {
                    Intent intent = new Intent(PayCompilationActivity.this, MyAlbumActivity.class);
                    Bundle bundle = new Bundle();
                    List<VideoInfoData> mAddPrograms = getVideoInfoList();
                    if (mAddPrograms != null && mAddPrograms.size() > 0) {
                        intent.putExtra("enterAlbumType", 2);
                        intent.putExtra("fromCompilation", true);
                        bundle.putSerializable(INTENT_VIDEO_INFO_KEY, (Serializable) mAddPrograms);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.ll_collection_compilation://收藏专辑
                if (isOnLine()) {
                    //添加数据库
                    if (mCollectionDB == null) {
                        initDB(mVideoInfoData.getmParentName());
                    }
                    // Toggles the collection: if the id is stored it is deleted, otherwise the
                    // whole compilation is inserted, and the icon and toast follow the new state.
                    if (mCollectionDB.isExistById(mVideoInfoData.getmVideoId())) {
                        mCollectionDB.deleteDataById(mVideoInfoData.getmVideoId());
                        mIvCollection.setImageResource(R.mipmap.play_icon_collection);
                        mChildToast.ShowToast(getResources().getString(R.string.cancel_collection));
                    } else {
                        mIvCollection.setImageResource(R.mipmap.play_icon_collection_sel);
                        mCollectionDB.insertDatas(mVideoInfoData);
                        mChildToast.ShowToast(getResources().getString(R.string.collection_success));
                    }
                }
                break;
            case R.id.ll_download_all://下载当前集合节目
                if (isOnLine()) {
                    // Sets the flags before the permission request, because onPermissionResult
                    // reads mIsDownloadAll to take the download-all path.
                    mIsDownloadAll = true;
                    mIsPlayAll = false;
                    // Android 6.0 (API 23) and later need a runtime storage permission; request
                    // code 8 is the one the grant callback turns into a download.
                    if (Build.VERSION.SDK_INT >= 23) {
                        PermissionUtils.requestPermission(this, 8, mPermissionGrant);
                    } else {
                        DownloadAllClick();
                    }
                }
                break;
            case R.id.layout_detail:
                selectDetailFragment();
                break;
            case R.id.layout_content:
                selectContentFragment();
                break;
            // Highlights the free-listen button. From the detail tab it only switches to the
            // program list; on the program list it lets the fragment start listening according to
            // the current free flag.
            case R.id.free_listen:
                mFreeListen.setTextColor(getResources().getColor(R.color.white));
                mPayText.setTextColor(getResources().getColor(R.color.text_black));
                mFreeListen.setBackgroundResource(R.color.shop_price_color);
                mPayText.setBackgroundResource(R.color.line_color);
                if (mCurrentFragment instanceof DetailFragment) {
                    selectContentFragment();
                } else if (mCurrentFragment instanceof ContentFragment) {
                    ((ContentFragment) mCurrentFragment).freeListener(mVideoInfoData.getmFree());
                }
                break;
            case R.id.sure_pay:
                // The pay window opens only for a logged-in user with network, a compilation and
                // at least one series entry. Otherwise isOnLogin has already shown the login
                // dialog or the network toast.
                if (isOnLogin() && mVideoInfoData != null && mSeriesList != null && mSeriesList.size() > 0) {
                    mPayText.setTextColor(getResources().getColor(R.color.white));
                    mFreeListen.setTextColor(getResources().getColor(R.color.text_black));
                    mPayText.setBackgroundResource(R.color.shop_price_color);
                    mFreeListen.setBackgroundResource(R.color.white);
                    mFreeListen.setBackgroundResource(R.color.line_color);
                    showPayWindow();
                }
                break;
        }
    }

    /**
     * The download of all entries starts only when NetworkUtil.isAllowAccess reports that access
     * is allowed.
     */
    private void DownloadAllClick() {
        boolean mNetwork = NetworkUtil.isAllowAccess(this);
        if (mNetwork) {
            downloadAll();
        }
    }

    /**
     * 不同类型数据创建不同的数据库
     *
     * @param parentName
     */
    private void initDB(String parentName) {
        if (getResources().getString(R.string.song).equals(parentName)) {
            mCollectionDB = new CollectionDb(this, "SongCollection");
        } else if (getResources().getString(R.string.story).equals(parentName)) {
            mCollectionDB = new CollectionDb(this, "StoryCollection");
        } else if (getResources().getString(R.string.cyclopedia).equals(parentName)) {
            mCollectionDB = new CollectionDb(this, "CyclopediaCollection");
        } else if (getResources().getString(R.string.cartoon).equals(parentName)) {
            mCollectionDB = new CollectionDb(this, "CartoonCollection");
        } else {
            mCollectionDB = new CollectionDb(this, "StoryCollection"); // 默认是故事类的收藏数据库
        }
        if (mDownLoadDB == null) {
            mDownLoadDB = new DownloadDb(this, "AudioDownloads");
        }
    }

    /**
     * 用户登录的判断
     *
     * @return
     */
    private boolean isOnLine() {
        boolean result = true;
        if (NetworkUtil.checkNetState(this)) {
            if (SpTools.getInt(this, "loginWay", 1) == 1) {
                CommonUtil.gotoRegisterAcitivity(this, this);
                result = false;
            }
        } else {
            mChildToast.ShowToast(getResources().getString(R.string.network_invalid));
            result = false;
        }
        return result;
    }


    /**
     * Same checks as isOnLine, but an unlogged user is first asked through a dialog instead of
     * being sent directly to registration.
     */
    private boolean isOnLogin() {
        boolean result = true;
        if (NetworkUtil.checkNetState(this)) {
            if (SpTools.getInt(this, "loginWay", 1) == 1) {
                showLoginDialog();
                result = false;
            }
        } else {
            mChildToast.ShowToast(getResources().getString(R.string.network_invalid));
            result = false;
        }
        return result;
    }

    /**
     * 初始化节目列表
     *
     * @return
     */
    private List<VideoInfoData> getVideoInfoList() {
        if (mVideoInfoDataList == null) {
            mVideoInfoDataList = new ArrayList<>();
        }
        mVideoInfoDataList.clear();
        if (mSeriesList != null) {
            for (int i = 0; i < mSeriesList.size(); i++) {
                VideoInfoData temp = getVideoDatas(mSeriesList.get(i));
                if (temp != null) {
                    mVideoInfoDataList.add(temp);
                }
            }
        }
        return mVideoInfoDataList;
    }

    /**
     * 单体下载
     */
    public void Downloadsingleclick(SeriesList Datas) {
        if (mDownLoadDB == null) {
            mDownLoadDB = new DownloadDb(this, "AudioDownloads");
        }
        boolean status = mDownLoadDB.isExistById(Datas.getId());
        if (status) {
            mChildToast.ShowToast(R.string.download_exist);
        } else {
            mCurrentDownloadData = Datas;
            mIsDownloadAll = false;
            //添加SD卡写权限判断
            if (Build.VERSION.SDK_INT >= 23) {
                PermissionUtils.requestPermission(this, 8, mPermissionGrant);
            } else {
                startDownLoad();
            }
            // The fragment marks the entry by id right away, whether or not the permission is
            // later granted.
            if (mCurrentFragment instanceof ContentFragment) {
                ((ContentFragment) mCurrentFragment).setDownloadSingle(mCurrentDownloadData.getId());
            }
        }
    }

    /**
     * Converts a series entry into a playable item. The compilation-level fields (parent, image,
     * detail URL and compilation id, name and image) come from mVideoInfoData, the per-program
     * fields come from the entry, and the type is set to 2. A null entry gives null.
     */
    private VideoInfoData getVideoDatas(SeriesList temp) {
        VideoInfoData videoInfoData = null;
        if (temp != null) {
            videoInfoData = new VideoInfoData();
            videoInfoData.setmParentId(mVideoInfoData.getmParentId());
            videoInfoData.setmParentName(mVideoInfoData.getmParentName());
            videoInfoData.setmVideoId(temp.getId());
            videoInfoData.setmVideoName(temp.getName());
            videoInfoData.setmType(2);
            videoInfoData.setmMediaType(temp.getMediaType());
            videoInfoData.setmImageUrl(mVideoInfoData.getmImageUrl());
            videoInfoData.setmTerminalStateUrl(temp.getTerminalStateUrl());
            videoInfoData.setmDuration(temp.getDuration());
            videoInfoData.setmPlayCount(temp.getPlaycount());
            videoInfoData.setmDetailUrl(mVideoInfoData.getmDetailUrl());
            videoInfoData.setmCompilationId(mVideoInfoData.getmVideoId());
            videoInfoData.setmCompilationName(mVideoInfoData.getmVideoName());
            videoInfoData.setmCompilationImage(mVideoInfoData.getmImageUrl());
        }
        return videoInfoData;
    }

    /**
     * 下载当前集合节目
     */
    private void downloadAll() {
        if (mDownLoadDB == null) {
            mDownLoadDB = new DownloadDb(this, "AudioDownloads");
        }
        if (mSeriesList != null && mSeriesList.size() > 0) {
            for (int i = 0; i < mSeriesList.size(); i++) {
                boolean status = mDownLoadDB.isExistById(mSeriesList.get(i).getId());
                if (status) {
                    mChildToast.ShowToast(R.string.download_exist);
                } else {
                    mCurrentDownloadData = mSeriesList.get(i);
                    startDownLoad();
                }
                // Runs inside the loop, so the fragment is notified once for every entry.
                if (mCurrentFragment instanceof ContentFragment) {
                    ((ContentFragment) mCurrentFragment).setDownloadall();
                }
            }
        }
    }

    /**
     * Requires mCurrentDownloadData and mDownLoadDB to be set. The row is inserted before the
     * download starts, so a repeated request for the same id is caught by isExistById. An entry
     * named Song, for example, is saved as DOWNLOAD_SAVE_PATH followed by Song.mp3.
     */
    private void startDownLoad() {
        VideoInfoData temp = getVideoDatas(mCurrentDownloadData);
        temp.setmFilePath(DOWNLOAD_SAVE_PATH + temp.getmVideoName() + ".mp3");// 合集音频文件的保存路径
        mDownLoadDB.insertDatas(temp);
        // 下载
        mChildToast.ShowToast(R.string.download_success);
        DownloadUtils.startDownload(this, temp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtils.setScreenBrightness(this);
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    /**
     * Hands the system's answer to PermissionUtils, which reports back through mPermissionGrant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    // 权限申请回调
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 2:
                    mChildToast.ShowToast("Result Permission Grant CODE_READ_PHONE_STATE");
                    break;
                case 3:
                    mChildToast.ShowToast("Result Permission Grant CODE_CALL_PHONE");
                    break;
                case 7:
                    mChildToast.ShowToast("Result Permission Grant CODE_READ_EXTERNAL_STORAGE");
                    break;
                case 8:
                    mChildToast.ShowToast("Result Permission Grant CODE_WRITE_EXTERNAL_STORAGE");
                    break;
            }
        }

        @Override
        public void onPermissionResult(int requestCode) {
            switch (requestCode) {
                case 8:
                    if (mIsDownloadAll) {
                        DownloadAllClick();
                    } else {
                        startDownLoad();
                    }
                    break;
            }
        }
    };

    /**
     * 分享请求
     */
    private void sendRequestToGetShareUrl() {
        if (mVideoInfoData != null) {
            IndexDB indexDB = new IndexDB(this);
            String shareUrl = indexDB.getValue("sharePageUrl");
            String categoryName = null;
            if (shareUrl != null) {
                //将名称中的空格编码为%20
                categoryName = mVideoInfoData.getmVideoName();
                // URLEncoder turns a space into "+". A "+" already in the name is parked behind a
                // marker, the spaces become "+", then "%20", and the marker is turned back into
                // "+". For example, "A B+C" ends up as "A%20B+C".
                if (categoryName.contains(" ")) {
                    try {
                        String space_char = URLEncoder.encode(" ", "UTF-8");
                        if (categoryName.contains(space_char)) {
                            categoryName = categoryName.replace(space_char, "<replace_space_char>");
                        }

                        categoryName = categoryName.replace(" ", URLEncoder.encode(" ", "UTF-8"));
                        categoryName = categoryName.replace(space_char, "%20");
                        categoryName = categoryName.replace("<replace_space_char>", space_char);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }

                //如果包含中文，那么进行URLEncoder
                if (CommonUtil.isContainChinese(categoryName)) {
                    try {
                        categoryName = URLEncoder.encode(mVideoInfoData.getmVideoName(), "UTF-8").replace("+", "%20");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                //获取随机数
                int ran = new Random().nextInt(4) % 4 + 1;
                String cpspid = indexDB.getValue("cpspid");
                if (cpspid != null) {
                    String mRequestUrl = CommonUtil.getBaseFormatUrl(shareUrl.replace("%", "%%"),
                            "cpspid=%1$s&type=1&title=%2$s&contentImgUrl=%3$s&pid=%4$d&programtype=%5$d&categoryName=%6$s&bgStyle=%7$d&broadcastType=4&usertoken=%8$s");
                    // title and contentImgUrl are passed as null, which String.format writes as
                    // the text "null"; the usertoken slot keeps a literal "%s".
                    String url = String.format(mRequestUrl, cpspid, null, null, mVideoInfoData.getmVideoId(), 2, categoryName, ran, "%s");
                    mVolleyRequest.configure(handler, 31, url, TAG);
                    mVolleyRequest.execute();
                } else {
                    mIsShare = false;
                    mChildToast.ShowToast(getString(R.string.share_failed));
                }
            } else {
                mIsShare = false;
                mChildToast.ShowToast(getString(R.string.share_failed));
            }

        } else {
            mIsShare = false;
            mChildToast.ShowToast(getString(R.string.share_failed));
        }
    }

    /**
     * Builds the share data from the returned URL and shows the share panel. mIsShare is cleared
     * in both branches, so a new share can start once the panel is up.
     */
    private void startShare(String mShareUrl) {
        if (mShareUtil == null) {
            mShareUtil = new ShareUtil(this);
        }
        mShareUtil.videoInfo = mVideoInfoData;
        ShareDatas mShareData = mShareUtil.buildShareData(mShareUrl, mVideoInfoData);
        if (mShareData != null) {
            mShareUtil.showShare(mShareData);
            mIsShare = false;
        } else {
            mIsShare = false;
            mChildToast.ShowToast(getString(R.string.share_failed));
        }
    }

    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
        if (mCurrentFragment instanceof ContentFragment) {

            // The grid is looked up in the content fragment's view on every call, which also
            // refreshes mRefreshGridView.
            mRefreshGridView = (PullToRefreshGridView) mCurrentFragment.getView().findViewById(R.id.series_refresh_gridView);
            if (mRefreshGridView == null || ((GridView) mRefreshGridView.getRefreshableView()).getChildAt(0) == null) {
                if (mSeriesList != null && mSeriesList.size() == 0) {
                    return true;
                }
            } else if (((GridView) mRefreshGridView.getRefreshableView()).getFirstVisiblePosition() == 0
                    && ((GridView) mRefreshGridView.getRefreshableView()).getChildAt(0).getTop() == 0) {
                return true;
            }

        } else {

            // The detail tab uses the grid reported through getDetailFragmentView.
            if (mListView == null || ((GridView) mListView.getRefreshableView()).getChildAt(0) == null) {
                if (mDetailImg == null || "".equals(mDetailImg)) {
                    return true;
                }
            } else if (((GridView) mListView.getRefreshableView()).getFirstVisiblePosition() == 0
                    && ((GridView) mListView.getRefreshableView()).getChildAt(0).getTop() == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Home closes the screen. The share item starts a request only when no share is in flight and
     * a compilation is present.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.share_compilation:
                if (!mIsShare) {
                    if (mVideoInfoData != null) {
                        mIsShare = true;
                        mChildToast.ShowToast(R.string.share_waiting);
                        sendRequestToGetShareUrl();
                    } else {
                        mIsShare = false;
                        mChildToast.ShowToast(getResources().getString(R.string.share_failed));
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void upTouchComplete() {
        mCompilationName.setVisibility(View.VISIBLE);
        mCompilationName.setHasFocus(true);
        mCompilationName.setText(mVideoInfoData.getmVideoName());
        AlphaAnimation an = new AlphaAnimation(0.0f, 1.0f);
        an.setDuration(500);
        an.setFillAfter(true);//动画结束后保持在最后一帧的状态
        mCompilationName.startAnimation(an);
    }

    @Override
    public void downTouchComplete() {
        mCompilationName.setVisibility(View.GONE);
        mCompilationName.setHasFocus(false);
        AlphaAnimation an = new AlphaAnimation(1.0f, 0.0f);
        an.setDuration(500);
        an.setFillAfter(true);//动画结束后保持在最后一帧的状态
        mCompilationName.startAnimation(an);
    }

    /**
     * 显示合集付费窗口
     */
    private void showPayWindow() {
        if (mCompilationPayWindow == null) {
            mCompilationPayWindow = new CompilationPayWindow(this, findViewById(R.id.parent_compilation));
            mCompilationPayWindow.setOnPayResultListener(this);
            mCompilationPayWindow.setOnDismissListener(this);
        }
        if (mCompilationPayWindow != null && !mCompilationPayWindow.isShowing()) {
            // 产生阴影
            final WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
            mLayoutParams.alpha = 0.4f;
            getWindow().setAttributes(mLayoutParams);
            // 更新数据源
            mCompilationPayWindow.updateData(mVideoInfoData);
            mCompilationPayWindow.showAudioListWindow();
        }
    }

    @Override
    public void onDismiss() {
        final WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
        mLayoutParams.alpha = 1.0f;
        getWindow().setAttributes(mLayoutParams);
    }

    /**
     * The button labels are swapped against the builder's method names: the positive button is
     * labelled cancel and only closes, and the negative button opens registration.
     */
    private void showLoginDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.dialog_delete_layout);
        builder.setTopBackground(R.mipmap.popup_login_bg);
        builder.setMessage(R.string.login_pay);
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonUtil.gotoRegisterAcitivity(PayCompilationActivity.this, PayCompilationActivity.this);
                dialog.dismiss();
            }
        });
        CustomDialog customDialog = builder.create(false);
        customDialog.show();
    }

    /**
     * The listen-now button switches to the program list, or, if already there, lets the fragment
     * start listening with the now-paid flag.
     */
    private void showPaySuccessDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.dialog_delete_layout);
        builder.setTopBackground(R.mipmap.popup_paid_bg);
        builder.setMessage(R.string.pay_success);
        builder.setPositiveButton(R.string.finish, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.listen_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mCurrentFragment instanceof DetailFragment) {
                    selectContentFragment();
                } else if (mCurrentFragment instanceof ContentFragment) {
                    ((ContentFragment) mCurrentFragment).freeListener(mVideoInfoData.getmFree());
                }
                dialog.dismiss();
            }
        });
        CustomDialog customDialog = builder.create(false);
        customDialog.show();
    }

    /**
     * The retry button reopens the pay window, so the user can pick a channel again and the whole
     * order chain runs anew.
     */
    private void showPayFailDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.dialog_delete_layout);
        builder.setTopBackground(R.mipmap.popup_failure_bg);
        builder.setMessage(R.string.pay_fail);
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.pay_restart, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showPayWindow();
                dialog.dismiss();
            }
        });
        CustomDialog customDialog = builder.create(false);
        customDialog.show();
    }


    @Override
    public void getDetailFragmentView(PullToRefreshGridView listView) {
        mListView = listView;
    }

    @Override
    public void getContentFragmentView(PullToRefreshGridView refreshGridView) {
        mRefreshGridView = refreshGridView;
    }

    /**
     * On connection, sends message 144 with mReplyMessenger as replyTo, so the service can send
     * play-state updates back to this screen. Disconnection is not handled.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mAudioServiceMessenger = new Messenger(service);
            if (mAudioServiceMessenger != null) {
                Message msg = Message.obtain();
                msg.replyTo = mReplyMessenger;
                msg.what = 144;
                try {
                    mAudioServiceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };


    /**
     * mIsBound records the bindService result, and onDestroy unbinds only when it is true.
     */
    public void startAudioPlayService() {
        Intent mServiceIntent = new Intent(this, AudioPlayerService.class);
        mIsBound = bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Sends the same registration message as the connection callback; nothing happens before the
     * service is connected.
     */
    public void refreshAudioService() {
        if (mAudioServiceMessenger != null) {
            Message msg = Message.obtain();
            msg.replyTo = mReplyMessenger;
            msg.what = 144;
            try {
                mAudioServiceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends message 132 to the audio service, again with the reply Messenger attached; it is
     * skipped while unconnected.
     */
    public void playAll() {
        if (mAudioServiceMessenger != null) {
            Message msg = Message.obtain();
            msg.replyTo = mReplyMessenger;
            msg.what = 132;
            try {
                mAudioServiceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the item that is playing in the shared application state. If the group at
     * groupPosition is not type 1, that group entry is the item. If it is type 1, the child list
     * is looked up by the group's video id. For example, group 2 with id 77 and playPosition 3
     * gives playGroups.get(77).get(3). Out-of-range positions give null.
     */
    private VideoInfoData getCurrentPlayData() {
        VideoInfoData videoInfoData = null;
        ChildrenApplication application = ChildrenApplication.getInstance();
        int mGroupPosition = application.groupPosition;
        int mChildPosition = application.playPosition;
        List<VideoInfoData> mSource = application.getPlayList();
        if (mSource != null && mSource.size() > mGroupPosition) {
            if (mSource.get(mGroupPosition).getmType() != 1) {
                videoInfoData = mSource.get(mGroupPosition);
            } else {
                //如果是合集，就取出其对应的数据集合
                Map<Integer, List<VideoInfoData>> tempMap = application.getPlayGroups();
                if (tempMap != null && tempMap.containsKey(mSource.get(mGroupPosition).getmVideoId())) {
                    List<VideoInfoData> temp = tempMap.get(mSource.get(mGroupPosition).getmVideoId());
                    if (temp != null && temp.size() > mChildPosition) {
                        videoInfoData = temp.get(mChildPosition);
                    }
                }
            }
        }
        return videoInfoData;
    }

    /**
     * Receives replies from the audio service. Message 113 carries the player status in arg1, and
     * 1 marks the item returned by getCurrentPlayData as playing in the program list. Updates are
     * dropped while the detail tab is shown.
     */
    Messenger mReplyMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 113:
                        int playerStatus = msg.arg1;
                        VideoInfoData currentPlayInfo = getCurrentPlayData();
                        if (currentPlayInfo != null) {
                            if (playerStatus == 1) { // 开始播放
                                if (mCurrentFragment instanceof ContentFragment) {
                                    ((ContentFragment) mCurrentFragment).setIsPlayStaus(true, currentPlayInfo);
                                }
                            } else {
                                if (mCurrentFragment instanceof ContentFragment) {
                                    ((ContentFragment) mCurrentFragment).setIsPlayStaus(false, currentPlayInfo);
                                }
                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        }
    });

    /**
     * Switches the page to its paid look: the list is marked paid, the download row and paid badge
     * are shown, and the pay bar is hidden.
     */
    public void refreshData() {
        if (mCurrentFragment instanceof ContentFragment) {
            ((ContentFragment) mCurrentFragment).setPayed();
        }
        mAddDownloadLayout.setVisibility(View.VISIBLE);
        mPayLayout.setVisibility(View.GONE);
        mImageViewIsPayed.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新音频服务播放列表集合
     */
    private void refreshChildPlayList() {
        if (mVideoInfoData != null) {
            if (mChildrenApplication == null) {
                mChildrenApplication = ChildrenApplication.getInstance();
            }
            Map<Integer, List<VideoInfoData>> mChildMap = mChildrenApplication.getPlayGroups();
            if (mChildMap != null && mChildMap.containsKey(mVideoInfoData.getmVideoId())) {
                List<VideoInfoData> playList = mChildMap.get(mVideoInfoData.getmVideoId());
                if (playList != null && playList.size() > 0) {
                    for (int i = 0; i < playList.size(); i++) {
                        playList.get(i).setmFree(2);
                    }
                    mChildMap.put(mVideoInfoData.getmVideoId(), playList);
                }
            }
        }
    }

    /**
     * The dialog is created lazily and reused across payments.
     */
    private void showPayLoadingDialog() {
        if (mPayLoadingDialog == null) {
            mPayLoadingDialog = new PayLoadingDialog(this);
        }
        mPayLoadingDialog.showPayLoadingDialog();
    }

    private void hidePayLoadingDialog() {
        if (mPayLoadingDialog != null) {
            mPayLoadingDialog.hideLoadingDialog();
        }
    }

    /**
     * 获取productId
     *
     * @param paymentInfo
     */
    private void getUnifiedOrderProductId(VideoInfoData paymentInfo, int payType) {
        if (paymentInfo != null) {
            IndexDB indexDB = new IndexDB(PayCompilationActivity.this);
            String mUrl = indexDB.getValue("unifiedOrderUrl");
            if (mUrl != null && !"null".equals(mUrl) && !TextUtils.isEmpty(mUrl)) {
                // Clears the id of any earlier order so that a stale id cannot be status-checked
                // for this purchase.
                mOrderId = null;
                showPayLoadingDialog();
                String userid = indexDB.getValue("userId");
                String requestUrl = CommonUtil.getBaseFormatUrl(mUrl.replace("%", "%%"),
                        "userid=%1$s&productid=%2$d&contentid=%3$d&contenttype=%4$d&categoryid=%5$d&usertoken=%6$s");
                String url = String.format(requestUrl, userid, paymentInfo.getmProductid(), paymentInfo.getmVideoId(), 1, paymentInfo.getmParentId(), "%s").trim();
                mVolleyRequest.setRequestParams(handler, 52, url, TAG, null);
                mVolleyRequest.sendVolleyRequest();
            } else {
                if (handler != null) {
                    handler.sendEmptyMessage(889); // 支付失败
                }
            }
        } else {
            if (handler != null) {
                handler.sendEmptyMessage(889);
            }
        }
    }

    /**
     * 根据productId获取订单信息
     *
     * @param payOrderResult
     */
    private void getPayOrderInfo(PayOrderResult payOrderResult) {
        if (mPayChannel != -1 && payOrderResult != null && payOrderResult.getResult() == 1 && payOrderResult.getRecordId() != null) {
            IndexDB indexDB = new IndexDB(PayCompilationActivity.this);
            String mUrl = indexDB.getValue("payOrdersUrl");
            if (mUrl != null && !"null".equals(mUrl) && !TextUtils.isEmpty(mUrl)) {
                String mRequestParams = CommonUtil.getBaseFormatUrl(mUrl.replace("%", "%%"),
                        "orderNums=%1$s&payType=%2$d&serviceType=10002&iot_client_id=YOUR_PAY_CLIENT_ID&usertoken=%3$s");
                mOrderId = payOrderResult.getRecordId();
                // The payType field carries mPayChannel, the value the pay window passed to
                // onSurePay.
                String mRequestUrl = String.format(mRequestParams, mOrderId, mPayChannel, "%s").trim();
                mVolleyRequest.setRequestParams(handler, 53, mRequestUrl, TAG, null);
                mVolleyRequest.sendVolleyRequest();
            } else {
                payFailed();
            }
        } else {
            payFailed();
        }
    }

    /**
     * Asks the server for the status of mOrderId with tag 54, and then clears it, so a second
     * success message cannot check the same order again. Without a stored id or a status URL it
     * does nothing.
     */
    private void checkOrderStatus() {
        if (mOrderId != null && !"null".equals(mOrderId) && !TextUtils.isEmpty(mOrderId)) {
            IndexDB indexDB = new IndexDB(PayCompilationActivity.this);
            String mUrl = indexDB.getValue("getOrderStatusUrl");
            if (mUrl != null && !"null".equals(mUrl) && !TextUtils.isEmpty(mUrl)) {
                String requestUrl = CommonUtil.getBaseFormatUrl(mUrl.replace("%", "%%"), "orderNum=%1$s&usertoken=%2$s");
                String url = String.format(requestUrl, mOrderId, "%s").trim();
                mVolleyRequest.setRequestParams(handler, 54, url, TAG, null);
                mVolleyRequest.sendVolleyRequest();
                mOrderId = null;
            }
        }
    }

    /**
     * greenrobot EventBus calls this on the main thread for WeChat payment events. Success goes
     * through the handler, so it is ignored once the handler has been cleared. The retry and
     * listen events are ignored while the play screen is flagged as entered.
     */
    public void onEventMainThread(WeChatPayEventBus event) {
        if (event != null) {
            switch (event.getType()) {
                case "paySuccess":
                    if (handler != null) {
                        handler.sendEmptyMessage(WECHAT_PAY_SUCCESS);
                    }
                    break;
                case "retryPay":
                    if (!mIsEnterPlayActivity) {
                        showPayWindow();
                    }
                    break;
                case "listener":
                    if (!mIsEnterPlayActivity && mCurrentFragment != null) {
                        if (mCurrentFragment instanceof DetailFragment) {
                            selectContentFragment();
                        } else if (mCurrentFragment instanceof ContentFragment) {
                            ((ContentFragment) mCurrentFragment).freeListener(mVideoInfoData.getmFree());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Alipay success path. It queues the status check, marks the compilation and its first charge
     * as paid, posts UpdateProgramEventBus for other screens, updates this page and the shared
     * play group, and then shows the success dialog.
     */
    private void paySuccess(){
        if (mVideoInfoData != null) {
            if (handler != null) {
                handler.sendEmptyMessage(55);
            }
            mVideoInfoData.setmFree(2);
            // 修改Charge字段free的值
            if (mDetailInfoDatas != null && mDetailInfoDatas.getCharge() != null && mDetailInfoDatas.getCharge().size() > 0) {
                ((Charge) mDetailInfoDatas.getCharge().get(0)).setFree(2);
            }
            // 通知节目付费状态已更新
            EventBus.getDefault().post(new UpdateProgramEventBus(mVideoInfoData));
            // 刷新页面的付费状态
            refreshData();
            //更新播放列表中该合集下的所有节目的free字段
            refreshChildPlayList();
            // 显示支付成功弹窗
            showPaySuccessDialog();
            VideoInfoData tempData = mChildrenApplication.playGroupVideoInfoData;
            // 正在播放的分组是当前合集时清除该分组数据
            if (tempData != null && tempData.getmVideoName() != null && tempData.getmVideoName().equals(mDetailInfoDatas.getName())) {
                mChildrenApplication.playGroupVideoInfoData = null;
            }
        }
    }

    /**
     * WeChat success path. It applies the same paid-state updates as paySuccess but shows no
     * success dialog from here.
     */
    private void weChatPaySuccess(){
        if (handler != null && mVideoInfoData != null) {
            handler.sendEmptyMessage(55);
            mVideoInfoData.setmFree(2);
            // 修改Charge字段free的值
            if (mDetailInfoDatas != null && mDetailInfoDatas.getCharge() != null && mDetailInfoDatas.getCharge().size() > 0) {
                ((Charge) mDetailInfoDatas.getCharge().get(0)).setFree(2);
            }
            // 通知节目付费状态已更新
            EventBus.getDefault().post(new UpdateProgramEventBus(mVideoInfoData));
            // 刷新页面的付费状态
            refreshData();
            //更新播放列表中该合集下的所有节目的free字段
            refreshChildPlayList();
            VideoInfoData tempData = mChildrenApplication.playGroupVideoInfoData;
            // 正在播放的分组是当前合集时清除该分组数据
            if (tempData != null && tempData.getmVideoName() != null && tempData.getmVideoName().equals(mDetailInfoDatas.getName())) {
                mChildrenApplication.playGroupVideoInfoData = null;
            }
        }
    }

    /**
     * Every failure in the order chain ends here: the spinner is hidden, then 889 is posted, and
     * its handler shows the failure dialog.
     */
    private void payFailed(){
        hidePayLoadingDialog();
        if (handler != null) {
            handler.sendEmptyMessage(889);
        }
    }

    private void dealPayFailed(){
        showPayFailDialog();
    }

    @Override
    public void onSurePay(VideoInfoData videoDatas, int type) {
        mPayChannel = type;
        getUnifiedOrderProductId(videoDatas, type);
    }

    /**
     * 打开支付
     *
     * @param payOrderResult
     */
    private void openPay(PayOrderResult payOrderResult) {
        if (mPayChannel == 2) {
            openAliPay(payOrderResult);
        } else if (mPayChannel == 1) {
            openWxPay(payOrderResult);
        }
    }

    /**
     * The record id of the pay-order reply is handed to the Alipay SDK as the order string. payV2
     * blocks until the user finishes, so it runs on a new thread, and its result map comes back as
     * message 888.
     */
    private void openAliPay(PayOrderResult payOrderResult) {
        final String orderInfo = payOrderResult.getRecordId();   // 订单信息

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayCompilationActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 888;
                msg.obj = result;
                // The field is copied into a local so that the null check and the send use the
                // same reference, even if onDestroy clears the field meanwhile on the main thread.
                WeakHandler payHandler = handler;
                if (payHandler != null) {
                    payHandler.sendMessage(msg);
                }
            }
        };

        hidePayLoadingDialog();
        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Here the record id holds a JSON object with the WeChat payment fields. Without app_id, or
     * with any other key missing (getString then throws JSONException), the flow goes to
     * payFailed. The outcome comes back later through WeChatPayEventBus, not through this method.
     */
    private void openWxPay(PayOrderResult payOrderResult) {
        String rawData = payOrderResult.getRecordId();
        if (rawData == null) {
            payFailed();
        } else {
            try {
                JSONObject json = new JSONObject(rawData);
                if (json.has("app_id")) {
                    PayReq req = new PayReq();
                    req.appId = json.getString("app_id");
                    req.partnerId = json.getString("partner_id");
                    req.prepayId = json.getString("prepay_id");
                    req.nonceStr = json.getString("nonce_str");
                    req.timeStamp = json.getString("timestamp");
                    req.packageValue = json.getString("package");
                    req.sign = json.getString("sign");
                    IWXAPI msgApi = WXAPIFactory.createWXAPI(PayCompilationActivity.this, "YOUR_WECHAT_APP_ID");
                    // 发送支付请求到微信
                    msgApi.sendReq(req);
                    hidePayLoadingDialog();
                } else {
                    payFailed();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                payFailed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (ServiceValid.isServiceWork(this, "com.belmenex.childrensapp.service.AudioPlayerService") && mIsBound) {
            unbindService(mServiceConnection);
            mIsBound = false;
        }

        if (mVolleyRequest != null) {
            mVolleyRequest.cancelVolleyRequest(TAG);
        }
        hidePayLoadingDialog();
        if (mIsRegisterEvenBus) {
            EventBus.getDefault().unregister(this);
        }
    }
}
