/*
 * Shows the user's purchased programs in a pull-to-refresh grid that loads one page at a time.
 * Each page request goes out through VolleyRequest, and the reply comes back to the handler
 * callback as message 51. The callback parses the reply, appends it to mOrderLists and refreshes
 * the adapter. A tap on a cell converts the order into a VideoInfoData and opens a video,
 * compilation or audio player. For audio, the shared play list on ChildrenApplication is rebuilt
 * first, so the player finds its data already in place.
 */
package com.belmenex.childrensapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.BoughtInfoAdapter;
import com.belmenex.childrensapp.datas.OrderList;
import com.belmenex.childrensapp.datas.OrderProductDatas;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.request.JsonConverter;
import com.belmenex.childrensapp.request.RequestParamater;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.service.ServiceValid;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.UpdateHistoryBus;
import com.belmenex.childrensapp.util.CommonUtil;
import com.belmenex.childrensapp.util.NetworkUtil;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.belmenex.childrensapp.util.WeakHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 已购页面
 */
public class BoughtActivity extends BaseStatusBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,DialogNetSetActivity.AllowOneceListener,PullToRefreshBase.OnRefreshListener {
    private static final String TAG = BoughtActivity.class.getSimpleName();
    /**
     * Only ORDER is sent to the server, as the state parameter of each page request.
     */
    private static final int NOT_ORDER = 0;
    private static final int ORDER = 1;
    /**
     * Page size, sent as the total parameter; the start parameter is the number of orders already
     * loaded.
     */
    private static final int PAGE_NUMBER = 20;
    /**
     * Minimum gap in milliseconds between two accepted taps, so a double tap opens only one
     * player.
     */
    private static final int CLICK_TIME = 400;
    /**
     * Total count reported by the server, or the loaded count once the server returns an empty
     * page; onRefresh compares the list size against it.
     */
    private int mTotalNum = 0;
    private long mLastClictTime = 0;
    private WeakHandler mHandler = null;
    private VolleyRequest mVolleyRequest = null;
    private ChildToast mChildToast = null;
    private ImageView mBack = null;
    private PullToRefreshGridView mBoughtGridView = null;
    private List<OrderList> mOrderLists = null;
    private BoughtInfoAdapter mBoughtInfoAdapter = null;
    private LinearLayout mNoResultLayout = null;
    private ChildrenApplication mChildrenApplication = null;
    /**
     * Index of the last tapped cell, kept so onAllowClick can open the same item after the network
     * permission dialog.
     */
    private int mPosition = -1;

    /**
     * Runs on the WeakHandler; the null check makes late replies after onDestroy return false
     * without touching views.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (mHandler == null) {
                return false;
            }
            switch (message.what) {
                // The code 51 matches the one getOrderProductFromService registers with the
                // request, so only order-list replies reach this branch.
                case 51:// 返回订购节目列表
                    // Stops the pull animation before parsing, so it ends whether the page
                    // succeeds or fails.
                    mBoughtGridView.onRefreshComplete();
                    RequestParamater paramater = (RequestParamater) message.obj;
                    if (updateOrderProgramList(paramater)) {// 解析数据成功后，跟新设置
                        // After new items are appended, scrolling one past the last visible cell
                        // brings the start of the new page into view.
                        refreshGridView();
                        ((GridView) mBoughtGridView.getRefreshableView())
                                .smoothScrollToPosition(((GridView) mBoughtGridView.getRefreshableView())
                                        .getLastVisiblePosition() + 1);
                    } else {
                        // 如果列表为空显示“没有结果”
                        if (mOrderLists == null || mOrderLists.size() <= 0) {
                            // The empty view appears only when nothing has been loaded at all; a
                            // failed or empty later page leaves the existing grid shown.
                            mNoResultLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * initView must run before initEvent, because initEvent attaches listeners to the views that
     * initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bought);
        initData();
        initView();
        initEvent();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mBack = (ImageView) findViewById(R.id.img_back);
        // The top margin equals the status bar height and the left margin is 30 pixels, so the
        // back button sits below the status bar.
        int barheight = ScreenUtils.getBarHeight(this);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(30,barheight,0,0);
        mBack.setLayoutParams(layoutParams);
        mBoughtGridView = (PullToRefreshGridView) findViewById(R.id.bought_refresh_gridView);
        mNoResultLayout = (LinearLayout) findViewById(R.id.layout_noresult);
        mNoResultLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The list starts empty here, and getOrderProductFromService reads its size to compute the
        // start offset of the first request, which is 0.
        mOrderLists = new ArrayList<>();
        mHandler = new WeakHandler(mCallback);
        mChildToast = new ChildToast(this);
        mChildrenApplication = ChildrenApplication.getInstance();
        mVolleyRequest = new VolleyRequest(getApplicationContext());
        getOrderProductFromService();
    }

    /**
     * 从服务器获取订购节目列表
     */
    private void getOrderProductFromService() {
        // The endpoint comes from the IndexDB key "getOrdersUrl"; a missing, empty or literal
        // "null" value ends the refresh without sending a request.
        IndexDB mIndexDB = new IndexDB(this);
        String url = mIndexDB.getValue("getOrdersUrl");
        if (url == null || "null".equals(url) || TextUtils.isEmpty(url)) {
            mBoughtGridView.onRefreshComplete();
            return;
        }
        // Paging by offset: with 0 items loaded, start=0&total=20; after one full page,
        // start=20&total=20.
        int mListSize = (mOrderLists == null ? 0 : mOrderLists.size());
        String params = "usertoken=%1$s&start=%2$d&total=%3$d&state=%4$d&iot_client_id=payCleint_3q&type=AndroidMobile";
        // Doubling every % in the stored URL keeps String.format from reading those characters as
        // format specifiers.
        String mBaseUrl = CommonUtil.getBaseFormatUrl(url.replace("%", "%%"), params);
        // The first argument is the literal text "%s", so the usertoken slot keeps a %s
        // placeholder in the URL instead of receiving a value here.
        String mUrl = String.format(mBaseUrl, "%s", mListSize, PAGE_NUMBER, ORDER);
        mVolleyRequest.setRequestParams(mHandler, 51, mUrl, TAG,
                null);
        mVolleyRequest.sendVolleyRequest();
    }

    /**
     * 更新订购节目列表
     *
     * @param paramater 数据请求结果参数
     * @return true：更新成功；false:更新失败
     */
    private boolean updateOrderProgramList(RequestParamater paramater) {
        // Success adds the page and returns true. An empty page returns false after marking the
        // end of the list. A failed status or unparseable data returns false and changes nothing.
        if ("request_success".equals(paramater.getmRequestStatus())) {
            OrderProductDatas productDatas = JsonConverter.getOrderProductDatas(paramater
                    .getmRequestResult());
            if (productDatas != null && productDatas.getOrderList() != null
                    && productDatas.getOrderList().size() > 0) {
                mTotalNum = productDatas.getTotalNum();
                for (int i = 0; i < productDatas.getOrderList().size(); i++) {
                    mOrderLists.add(productDatas.getOrderList().get(i));
                }
                // The end is reached when the loaded count equals the server total. For example,
                // with a total of 45, pages of 20, 20 and 5 bring the size to 45, and the bottom
                // pull labels switch to the no-more text.
                if (mOrderLists.size() == mTotalNum) {
                    mBoughtGridView.getLoadingLayoutProxy(false, true).setPullLabel(
                            getResources().getString(R.string.no_more_resource));
                    mBoughtGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                            getResources().getString(R.string.no_more_resource));
                    mBoughtGridView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                            getResources().getString(R.string.no_more_resource));
                }
                return true;
            } else if (productDatas != null && productDatas.getOrderList() != null
                    && productDatas.getOrderList().size() == 0) {
                // An empty page means the server has nothing beyond what is loaded, so the loaded
                // count becomes the total.
                mTotalNum = mOrderLists.size();
                mBoughtGridView.getLoadingLayoutProxy(false, true).setPullLabel(
                        getResources().getString(R.string.no_more_resource));
                mBoughtGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                        getResources().getString(R.string.no_more_resource));
                mBoughtGridView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                        getResources().getString(R.string.no_more_resource));
            }
        }
        return false;
    }

    /**
     * 刷新订购节目列表
     */
    private void refreshGridView() {
        // The adapter is created on the first successful page and later receives the same growing
        // list through notifyNewData.
        if (mBoughtInfoAdapter == null) {
            mBoughtInfoAdapter = new BoughtInfoAdapter(this, mOrderLists, R.layout.bought_iem);
            mBoughtGridView.setAdapter(mBoughtInfoAdapter);
        } else {
            mBoughtInfoAdapter.notifyNewData(mOrderLists);
        }
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        // The activity handles back clicks, cell taps and pull-to-refresh events itself.
        mBack.setOnClickListener(this);
        mBoughtGridView.setOnItemClickListener(this);
        mBoughtGridView.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }


    /**
     * mPosition is stored before the network check, because isAllowAccess may defer the action to
     * onAllowClick through the dialog listener passed as the second argument.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        mPosition = position;
        //检测是否允许使用当前网络，如果允许，则执行操作
        if (NetworkUtil.isAllowAccess(this, this)) {
            long currentClick = System.currentTimeMillis();
            if ((currentClick - mLastClictTime) > CLICK_TIME) {
                mLastClictTime = currentClick;
                enterPlayActivity(mOrderLists, mOrderLists.get(position));
            }
        }
    }

    /**
     * 进入播放页面
     * @param mOrderDatas 订购节目列表
     * @param order       当前点击节目
     */
    private void enterPlayActivity(List<OrderList> mOrderDatas, OrderList order) {
        //启动视频／音频界面
        Intent intent = new Intent();
        // The media type picks the branch: 0 opens the video player, and 1 branches again on
        // content type. The page transition runs at the end of every path except the early return
        // for an empty list.
        Bundle bundle = new Bundle();
        VideoInfoData infoData = getVideoDatas(order);
        // Before a video starts, a running audio service is told through EventBus to stop, so
        // audio and video do not play together.
        if (order.getMediaType() == 0) {//视频播放
            //如果音频服务在运行，关闭它
            if (ServiceValid.isServiceWork(BoughtActivity.this,
                    "com.belmenex.childrensapp.service.AudioPlayerService")) {
                UpdateHistoryBus updateHistoryBus = new UpdateHistoryBus(
                        "stopAudioPlayerService");
                EventBus.getDefault().post(updateHistoryBus);
            }
            intent.setClass(BoughtActivity.this, VideoPlayActivity.class);
            bundle.putSerializable("videoInfoKey", infoData);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (order.getMediaType() == 1) {//音频播放
            // Content type 1 opens PayCompilationActivity in both branches of the free check, with
            // the data under "audioInfoKey".
            if (order.getContenttype() == 1) {
                if (infoData.getmFree() == 0) {//直接播放
                    intent.setClass(BoughtActivity.this, PayCompilationActivity.class);
                } else {//收费节目
                    intent.setClass(BoughtActivity.this, PayCompilationActivity.class);
                }
                bundle.putSerializable("audioInfoKey", infoData);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (order.getContenttype() == 2) {
                // The current program is read before setAudioGroupList replaces the shared play
                // state. "enterToPley" is true only when the tapped content id equals the id of
                // what is already playing.
                if (mOrderDatas == null || mOrderDatas.size() <= 0) {
                    return;
                }
                VideoInfoData currentData = getCurrentPlayData();
                if (currentData != null && order.getContentid() == currentData.getmVideoId()) {
                    bundle.putBoolean("enterToPley", true);
                } else {
                    bundle.putBoolean("enterToPley", false);
                }
                // 启动音频后台服务
                UpdateHistoryBus updateHistoryBus = new UpdateHistoryBus(
                        "startAudioPlayerService");
                // The audio service is started through EventBus before the player activity opens.
                EventBus.getDefault().post(updateHistoryBus);
                // 设置好数据源，直接进入播放器
                setAudioGroupList(mOrderDatas, order);
                // The two extras below are read after setAudioGroupList has run, so they describe
                // the newly built audio list, not the previous one.
                intent.setClass(BoughtActivity.this, AudioPlayActivity.class);
                bundle.putInt("startRequestPositionKey", getStartRequestPosition(order));
                bundle.putInt("groupTotalNumKey", mChildrenApplication.getPlayList().size());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
        //页面切换动画
        overridePendingTransition(R.anim.translate_in_right, R.anim.translate_out_left);
    }

    /**
     * 获取当前播放节目
     */
    private VideoInfoData getCurrentPlayData() {
        // If the group entry at groupPosition has a type other than 1, that entry is returned.
        // Otherwise the entry at playPosition is taken from its child list in getPlayGroups, keyed
        // by the group's video id. An out-of-range index or a missing key gives null.
        ChildrenApplication mChildrenApplications = ChildrenApplication.getInstance();
        int mGroupPosition = mChildrenApplications.groupPosition;
        int mChildPosition = mChildrenApplications.playPosition;
        List<VideoInfoData> mGroupData = mChildrenApplications.getPlayList();
        if (mGroupData != null && mGroupData.size() > mGroupPosition) {
            if (mGroupData.get(mGroupPosition).getmType() != 1) {
                return mGroupData.get(mGroupPosition);
            }
            Map<Integer, List<VideoInfoData>> mChildData = mChildrenApplications
                    .getPlayGroups();
            if (mChildData == null
                    || !mChildData.containsKey(mGroupData.get(mGroupPosition).getmVideoId())) {
                return null;
            }
            List<VideoInfoData> childPlayerDatas = mChildData.get(mGroupData.get(mGroupPosition)
                    .getmVideoId());
            if (childPlayerDatas != null && childPlayerDatas.size() > mChildPosition) {
                return childPlayerDatas.get(mChildPosition);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 跟新音频组列表
     *
     * @param mOrderDatas 订购节目列表
     * @param order       当前点击节目
     */
    private void setAudioGroupList(List<OrderList> mOrderDatas, OrderList order) {
        // 获取到当前需要播放的专辑的id
        int mId = order.getContentid();
        // Keeps only orders with media type 1, in list order, and records the index of the tapped
        // id among them. For [video, audio A, video, audio B] with B tapped, the list is [A, B]
        // and the index is 1.
        int mCurrentPosition = 0;
        int count = 0;
        List<VideoInfoData> mData = new ArrayList<VideoInfoData>();
        for (int i = 0; i < mOrderDatas.size(); i++) {
            if (mOrderDatas.get(i).getMediaType() == 1) {
                VideoInfoData itemData = getVideoDatas(mOrderDatas.get(i));
                mData.add(itemData);
                if (itemData.getmVideoId() == mId) {
                    mCurrentPosition = count;
                }
                count++;
            }
        }
        if (mData.size() > 0) {
            // The group and child positions both receive the same index, and the shared play list
            // is replaced only when at least one audio order exists.
            mChildrenApplication.groupPosition = mCurrentPosition;
            mChildrenApplication.playPosition = mCurrentPosition;
            mChildrenApplication.playList = mData;
            // 如果缓存的音频专辑超出缓存的范围，那么缓存失效
            if (mChildrenApplication.getPlayGroups() != null
                    && mChildrenApplication.getPlayGroups().size() > 100) {
                // When more than 100 album groups are cached, the whole cache is dropped.
                mChildrenApplication.playGroups = null;
            }
        }
    }

    /**
     * 获取请求的起始位置
     *
     * @param order 当前点击节目
     * @return 请求起始位置
     */
    private int getStartRequestPosition(OrderList order) {
        // Returns the first index in the shared play list whose video id equals the order's
        // content id. If there is no match or the list is empty, it returns 0.
        int mPosition = 0;
        List<VideoInfoData> mData = mChildrenApplication.getPlayList();
        if (mData == null || mData.size() <= 0) {
            return mPosition;
        }
        for (int i = 0; i < mData.size(); i++) {
            if (order.getContentid() == mData.get(i).getmVideoId()) {
                return i;
            }
        }
        return mPosition;
    }

    /**
     * 封装VideoInfoData
     *
     * @param order 当前点击节目
     * @return VideoInfoData model
     */
    private VideoInfoData getVideoDatas(OrderList order) {
        // Converts an order into the player model. A null order gives null.
        if (order != null) {
            // 封装videoInfoData model
            VideoInfoData videoInfoData = new VideoInfoData();
            videoInfoData.setmParentId(order.getCategoryid());
            videoInfoData.setmParentName(order.getCategoryName());
            videoInfoData.setmVideoId(order.getContentid());
            videoInfoData.setmVideoName(order.getName());
            videoInfoData.setmType(order.getContenttype());
            videoInfoData.setmMediaType(order.getMediaType());
            videoInfoData.setmImageUrl(order.getImageUrl());
            videoInfoData.setmDetailUrl(order.getDetailUrl());
            // Every converted item is marked with free flag 2, whatever the order says.
            videoInfoData.setmFree(2);// 默认为收费节目
            videoInfoData.setmProductprice(order.getPrice());
            // Content type 2 items get compilation id -1 and an empty name. Other types point the
            // compilation fields at the item itself.
            if (order.getContenttype() == 2) {// 子节目
                videoInfoData.setmCompilationId(-1);
                videoInfoData.setmCompilationName("");
            } else {
                videoInfoData.setmCompilationId(order.getContentid());
                videoInfoData.setmCompilationName(order.getName());
            }
            videoInfoData.setmCompilationImage(order.getImageUrl());
            return videoInfoData;
        } else {
            return null;
        }
    }

    /**
     * A pull loads the next page from the current list size. When the list has grown beyond the
     * total, it only ends the refresh animation.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (mOrderLists != null && mOrderLists.size() <= mTotalNum) {
            getOrderProductFromService();
        } else {
            mBoughtGridView.onRefreshComplete();
        }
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
     * Cancels pending requests tagged with TAG and clears the handler, so a reply arriving later
     * is dropped by the callback's null check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVolleyRequest != null) {
            mVolleyRequest.cancelVolleyRequest(TAG);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }


    /**
     * Called when the user allows the current network in the dialog. It opens the item saved in
     * mPosition and does not apply the tap-interval check.
     */
    @Override
    public void onAllowClick(View v) {
        enterPlayActivity(mOrderLists,mOrderLists.get(mPosition));
    }
}
