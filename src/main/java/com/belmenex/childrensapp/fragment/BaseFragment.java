/*
 * Abstract base for the app's content fragments: it inflates the subclass layout, runs the
 * subclass hooks in a fixed order, drives an auto-advancing looping ad banner, and sends taps on
 * programs or history entries to the video, audio, compilation or list screens. The banner keeps
 * n+2 image views (last ad, every ad, first ad) in imageViews. The pager adapter, the page
 * listener and the handler loop all share that list, together with currentPosition and
 * releaseTime. Before AudioPlayActivity starts, audio hand-off writes a queue of at most 30 items
 * into the ChildrenApplication singleton. That queue starts up to 5 items before the tapped one.
 */
package com.belmenex.childrensapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.MainActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.AudioPlayActivity;
import com.belmenex.childrensapp.activity.CategoryListActivity;
import com.belmenex.childrensapp.activity.PayCompilationActivity;
import com.belmenex.childrensapp.activity.CompilationHistoryActivity;
import com.belmenex.childrensapp.activity.HistoryActivity;
import com.belmenex.childrensapp.activity.ProgramListActivity;
import com.belmenex.childrensapp.activity.VideoPlayActivity;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.datas.ProgramList;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.HistoryDB;
import com.belmenex.childrensapp.service.ServiceValid;
import com.belmenex.childrensapp.uistytle.BaseViewPager;
import com.belmenex.childrensapp.util.NetworkUtil;
import com.belmenex.childrensapp.util.ViewFactory;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 基础 Fragment 抽象类
 * 
 */
public abstract class BaseFragment extends Fragment implements Constans, ViewPager.OnPageChangeListener {
	
    private static final String TAG = "BaseFragment";
    /**
     * Largest number of items copied into an audio play queue. Together with BEFORE_NUM it bounds
     * the window taken around the tapped item.
     */
    private static final int INIT_PLAY_NUM = 30; // 初始化播放个数
    /**
     * How many items before the tapped one the audio queue starts, so a tap at position 12 starts
     * the queue at item 7.
     */
    private static final int BEFORE_NUM = 5; // 开始位置前移个数
    private static final int CLICK_TIME = 400; // 重复点击事件时间间隔
    
    /**
     * Root view inflated from getLayoutId(). It is set before any subclass hook runs, so initView
     * and the later hooks can look up children in it.
     */
    protected View mParentView = null;
    
    // fragment 关联的 categoryData
    private CategoryDatas mCategoryDatas = null;
    
    // 上次点击时间
    private long mLastClictTime = 0;
    
    // 设置 广告控件
    private BaseViewPager mAdViewPager = null;
    /**
     * Holds one indicator dot per real ad. setData clears it and fills it again each time.
     */
    private LinearLayout mAdIndicatorLayout = null;
    
    /**
     * Indicator dots, one per real ad: the page count minus the two wrap copies when cycling.
     * setIndicator highlights one of them.
     */
    private ImageView[] indicators;
    /**
     * Banner pages in pager order. The adapter, onPageSelected and the handler all treat its size
     * as the page count.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    // 广告 显示图片 列表
    protected List<ProgramList> mADInfoList = null;
    // adapter
    private AdViewPagerAdapter mAdViewPagerAdapter = null;
    
    // duration between each switch
    private int time = 3000;
    
    // 当前位置
    private int currentPosition = 0;
    
    // 当前 AD 是否 turn scroll
    private boolean isScrolling = false;
    // 是否循环
    private boolean isCycle = false;
    
    // whether is wheel or not, default is false
    private boolean isWheel = false;
    
    // touch event time
    private long releaseTime = 0;
    
    /**
     * Message codes for the banner handler. WHEEL advances a page; WHEEL_WAIT only reschedules the
     * check.
     */
    private int WHEEL = 100;
    private int WHEEL_WAIT = 101;
    
    /**
     * Handler bound to the thread that creates the fragment, the main thread, so handleMessage can
     * touch the pager. Both branches repost runnable, which keeps the loop going until its
     * callbacks are removed.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Advances only when no drag is in progress, though the loop re-arms either way. An
            // empty page list stops the loop, because then neither branch reposts.
            if (msg.what == WHEEL && imageViews.size() != 0) {
                if (!isScrolling) {
                    // 切换到下一张广告
                    int allCount = imageViews.size() + 1;
                    // The next page index wraps modulo the page count. With 5 pages and
                    // currentPosition 3 this selects page 4, the copy of the first ad, which
                    // onPageSelected then maps back to page 1.
                    int position = (currentPosition + 1) % imageViews.size();
                    mAdViewPager.setCurrentItem(position, true);
                    if (position == allCount) {
                        mAdViewPager.setCurrentItem(1, false);
                    }
                }
                // Stamping releaseTime here makes the next run wait a full interval before it
                // advances again.
                releaseTime = System.currentTimeMillis();
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, time);
                return;
            }
            // A touch happened too recently, so the check is pushed back one interval without
            // moving the page.
            if (msg.what == WHEEL_WAIT && imageViews.size() != 0) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, time);
            }
        };
    };
    
    /**
     * Periodic check posted with a delay of time. It stops silently once the activity is gone or
     * finishing, or when wheeling is off, because it then sends no message and nothing reposts it.
     */
    final Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if ((getActivity() != null) && !getActivity().isFinishing() && isWheel) {
                // Advances only when more than time - 500 ms have passed since the last release or
                // advance. With time 3000, a drag released 1000 ms ago gives 1000 > 2500, which is
                // false, so it waits another cycle.
                long now = System.currentTimeMillis();
                // Check whether do scroll or not by time interval,
                // scroll rightly
                
                if (now - releaseTime > time - 500) {
                    handler.sendEmptyMessage(WHEEL);
                }
                // wait
                else {
                    handler.sendEmptyMessage(WHEEL_WAIT);
                }
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * 创建视图
     * 
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. Inflation comes first, since the hooks then run in this fixed order: initView,
        // loadADView, initAD, initData, initEvent, sendRequest.
        mParentView = inflater.inflate(getLayoutId(), container, false);
        
        // 设置 ImageLoader 配置信息
        configImageLoader();
        
        // 初始化 控件
        initView();
        
        // 加载 AD 布局
        loadADView();
        
        // 初始化 ADView
        initAD();
        
        // 初始化 数据
        initData();
        
        // 初始化 事件 handler
        initEvent();
        
        // 发送请求
        sendRequest();
        
        return mParentView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated...");
        super.onActivityCreated(savedInstanceState);
        
    }
    
    /**
     * Runs when a fragment transaction hides or shows this fragment. Showing reinstalls the
     * subclass scroll listener before showFragment; hiding only calls hideFragment.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        
        if (hidden) {
            hideFragment();
        } else {
          // 设置滚动事件
          setScrollerListener();

          // 显示 Fragment
          showFragment();
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.support.v4.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        // Drops every pending message and runnable post on the banner handler, so the loop cannot
        // touch the pager after the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
    
    
    /**
     * 返回 ViewId
     * 
     * @return
     */
    protected abstract int getLayoutId();
    
    /**
     * 初始数据
     */
    protected abstract void initData();
    
    /**
     * 初始化 AdView
     */
    protected abstract void initAD();
    
    /**
     * 处理控件
     */
    protected abstract void initView();
    
    /**
     * 设置事件处理
     */
    protected abstract void initEvent();
    
    /**
     * load ADView layout
     */
    protected abstract void loadADView();
    
    /**
     * 发送请求事件
     */
    protected abstract void sendRequest();
    
    /**
     * 推荐 数据点击事件
     * 
     * @param position
     */
    protected abstract void onRecommendClick(ProgramList programList, int position);
    
    /**
     * 更新 AD 信息
     */
    protected abstract void updateAD();
    
    /**
     * 设置 Fragment 滚动监听事件
     */
    protected abstract void setScrollerListener();
    
    /**
     * 隐藏 Fragment
     */
    protected abstract void hideFragment();
    
    /**
     * 显示 Fragment
     */
    protected abstract void showFragment();
    
    // ** ======================下面是对 ImageViewPager 进行的封装操做=============================*/
    // 设置广告控件View
    protected void setAdViewPager(BaseViewPager baseViewPager) {
        // Subclasses must set the pager, the indicator layout and the ad list before calling
        // loadAD. loadAD and setData read all three.
        mAdViewPager = baseViewPager;
    }
    
    protected void setAdIndicatorLayout(LinearLayout adIndicatorLayout) {
        mAdIndicatorLayout = adIndicatorLayout;
    }
    
    protected void setADInfoList(List<ProgramList> adInfoList) {
        mADInfoList = adInfoList;
    }
    
    // 配置 ImageLoader
    private void configImageLoader() {
        
        // Every image shows recommend_default while loading, when the URI is empty and when
        // loading fails. Results are cached both in memory and on disc.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.recommend_default)          // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.recommend_default)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.recommend_default).cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build();
        
        // Global ImageLoader setup: lowered thread priority, one cached size per image in memory,
        // and MD5-hashed disc file names. Loading is last-in-first-out, so the most recently
        // requested images load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        
        // init runs on every onCreateView of every subclass, because the singleton is configured
        // from here.
        ImageLoader.getInstance().init(config);
    }
    
    /**
     * AD View 设置
     */
    protected void loadAD() {
        
        // With no ads there are no pages, no indicators and no wheel loop.
        if (mADInfoList == null || mADInfoList.size() <= 0) {
            return;
        }
        
        // Pages are built as [last ad, ad 0 .. ad n-1, first ad], so three ads give five views.
        // The copies at both ends let the pager wrap from one end to the other.
        List<ImageView> imageViewList = new ArrayList<ImageView>();
        
        String imageUrl = null;
        // 将 最后一张图片放入
        if (mADInfoList.get(mADInfoList.size() - 1).getImageList() != null) {
            // For each ad, the first image of type 4 supplies the URL. If no image has type 4, or
            // its URL is empty, the ad's own imageUrl is used.
            for (int i = 0; i < mADInfoList.get(mADInfoList.size() - 1).getImageList().size(); i++) {
                if (mADInfoList.get(mADInfoList.size() - 1).getImageList().get(i).getType() == 4) {
                    
                    imageUrl = mADInfoList.get(mADInfoList.size() - 1).getImageList().get(i).getFileurl();
                    break;
                }
            }
        }
        
        if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
            imageUrl = mADInfoList.get(mADInfoList.size() - 1).getImageUrl();
        }
        
        imageViewList.add(ViewFactory.getImageView(getActivity(), imageUrl));
        
        for (int i = 0; i < mADInfoList.size(); i++) {
            
            // Reset so that a previous ad's URL is never reused when this ad has no type-4 image.
            imageUrl = null;
            if (mADInfoList.get(i).getImageList() != null) {
                for (int j = 0; j < mADInfoList.get(i).getImageList().size(); j++) {
                    if (mADInfoList.get(i).getImageList().get(j).getType() == 4) {
                        
                        imageUrl = mADInfoList.get(i).getImageList().get(j).getFileurl();
                        break;
                    }
                }
            }
            
            if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
                imageUrl = mADInfoList.get(i).getImageUrl();
            }
            
            imageViewList.add(ViewFactory.getImageView(getActivity(), imageUrl));
        }
        
        // 将 第一张图片放入
        imageUrl = null;

        if (mADInfoList.get(0).getImageList() != null) {
            for (int i = 0; i < mADInfoList.get(0).getImageList().size(); i++) {
                if (mADInfoList.get(0).getImageList().get(i).getType() == 4) {

                    imageUrl = mADInfoList.get(0).getImageList().get(i).getFileurl();
                    break;
                }
            }
        }
        
        if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
            imageUrl = mADInfoList.get(0).getImageUrl();
        }

        // Cycling is switched on before setData, because setData sizes the indicators and offsets
        // the first shown page by it. setWheel then posts the first check with the current time
        // value (3000 by default); setTime affects only the later reposts.
        imageViewList.add(ViewFactory.getImageView(getActivity(), imageUrl));
        
        // Set Cycle able
        setCycle(true);
        // 设置 AD 数据
        setData(imageViewList, mADInfoList, 0);
        // Set wheel able
        setWheel(true);
        // Set Time
        setTime(3000);
        // Set Indicator center
        setIndicatorCenter();
        
    }
    
    /**
     * 根据 categoryDatas 进入 ProgramListActivity 或 CategoryListActivity
     * 
     * @param categoryDatas
     * @param menuType
     * @param menuAddLayout
     * @param homeMenuDatas
     */
    protected void gotoProgramListActivity(CategoryDatas categoryDatas, String menuType, int menuAddLayout,
            HomeMenuDatas homeMenuDatas) {
        
        // Both targets get the menu type under parentTypeKey and the home menu under homeIndex.
        // The category goes under a key specific to each target.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        
        // templatecode must be non-null because it is trimmed. Code childrensAppUiStyle2 opens
        // CategoryListActivity; style 1 or any other code opens ProgramListActivity starting at
        // program 0.
        if ("childrensAppUiStyle1".equals(categoryDatas.getTemplatecode().trim())) {
            intent.setClass(getActivity(), ProgramListActivity.class);
            bundle.putInt("programStartNum", 0);
            bundle.putString("parentTypeKey", menuType);
            bundle.putSerializable("PragramListKey", categoryDatas);
            bundle.putSerializable("homeIndex", homeMenuDatas);
        }
        else if ("childrensAppUiStyle2".equals(categoryDatas.getTemplatecode().trim())) {
            intent.setClass(getActivity(), CategoryListActivity.class);
            bundle.putString("parentTypeKey", menuType);
            bundle.putSerializable("CategoryListKey", categoryDatas);
            bundle.putSerializable("homeIndex", homeMenuDatas);
        }
        else {
            intent.setClass(getActivity(), ProgramListActivity.class);
            bundle.putInt("programStartNum", 0);
            bundle.putString("parentTypeKey", menuType);
            bundle.putSerializable("PragramListKey", categoryDatas);
            bundle.putSerializable("homeIndex", homeMenuDatas);
        }
        
        intent.putExtras(bundle);
        startActivity(intent);
        
    }
    
    // 设置 CategoryData ,当 ProgramDatas 点击之后进入 相同 ProgramList 播放播护的操做
    protected void setCategoryDatas(CategoryDatas categoryDatas) {
        
        // Builds a fresh CategoryDatas holding only these twelve fields, which enterPlayActivity
        // later hands to the audio player. Fields that are not copied keep their defaults, and a
        // null argument throws.
        mCategoryDatas = new CategoryDatas();
        
        mCategoryDatas.setId(categoryDatas.getId());
        mCategoryDatas.setName(categoryDatas.getName());
        mCategoryDatas.setType(categoryDatas.getType());
        mCategoryDatas.setPoster(categoryDatas.getPoster());
        mCategoryDatas.setLogo(categoryDatas.getLogo());
        mCategoryDatas.setImgDirection(categoryDatas.getImgDirection());
        mCategoryDatas.setShowtype(categoryDatas.getShowtype());
        mCategoryDatas.setProgramsum(categoryDatas.getProgramsum());
        mCategoryDatas.setSubCategoryUrl(categoryDatas.getSubCategoryUrl());
        mCategoryDatas.setGetMoreUrl(categoryDatas.getGetMoreUrl());
        mCategoryDatas.setProgramListUrl(categoryDatas.getProgramListUrl());
        mCategoryDatas.setProgramsAnDepisodesUrl(categoryDatas.getProgramsAnDepisodesUrl());
    }
    
    /**
     * Builds the stored category from a home menu entry with type "2". A null entry leaves any
     * previous value in place.
     */
    protected void initCategoryDatas(HomeMenuDatas homeMenuDatas) {
        if (homeMenuDatas != null) {
            
            mCategoryDatas = new CategoryDatas();
            mCategoryDatas.setId(homeMenuDatas.getmId());
            mCategoryDatas.setName(homeMenuDatas.getmName());
            mCategoryDatas.setLogo(homeMenuDatas.getmLogo());
            mCategoryDatas.setType(String.valueOf(2));
            mCategoryDatas.setProgramListUrl(homeMenuDatas.getmProgramListUrl());
        }
    }
    
    // 进入 播放界面
    protected void enterPlayActivity(List<ProgramList> programList, String menuName, int parentId, int position,
            int groupTotalNum) {
        // 当本 programList 为空或者点击播放 position 不小于总个数直接返回
        if (programList == null || (programList != null && programList.size() <= position)) {
            return;
        }
        
        // Stops without opening anything when NetworkUtil refuses access for this activity.
        if (!NetworkUtil.isAllowAccess(getActivity())) {
            return;
        }
        
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        
        ProgramList pro = programList.get(position);
        VideoInfoData videoInfoData = null;
        
        // 判断是视频还是音频
        if (pro.getMediaType() == 0) {
            
            // A running audio service is unbound before the video screen opens. The cast assumes
            // the host activity is MainActivity.
            if (ServiceValid.isServiceWork(getActivity(), "com.belmenex.childrensapp.service.AudioPlayerService")) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.unbindAudioService();
            }
            
            videoInfoData = getVideoDatas(pro, menuName, parentId);
            intent.setClass(getActivity(), VideoPlayActivity.class);
            bundle.putSerializable("videoInfoKey", videoInfoData);
            
        }
        else if (pro.getMediaType() == 1) {
            
            // Type 1 opens PayCompilationActivity. The converted data goes under audioInfoKey and
            // the menu name under initTypeKey.
            if (pro.getType() == 1) {
                
                videoInfoData = getVideoDatas(pro, menuName, parentId);
                intent.setClass(getActivity(), PayCompilationActivity.class);
                bundle.putSerializable("audioInfoKey", videoInfoData);
                intent.putExtra("initTypeKey", videoInfoData.getmParentName());
            }
            
            else if (pro.getType() == 2) {
                // Type 2 opens the audio player. enterToPley is true only when the audio service
                // runs and its current item has the tapped id, telling AudioPlayActivity whether
                // the tapped item is the one already playing.
                VideoInfoData playData = null;
                // 判断当前音频服务是否运行
                if (ServiceValid.isServiceWork(getActivity(), "com.belmenex.childrensapp.service.AudioPlayerService")) {
                    // 当前播放的
                    playData = getCurrentPlayData();
                    // getCurrentPlayData reads the queue still held in ChildrenApplication. This
                    // comparison must therefore happen before setAudioGroupList below replaces
                    // that queue.
                    if (playData != null && pro.getId() == playData.getmVideoId()) {
                        bundle.putBoolean("enterToPley", true);
                    }
                    else {
                        bundle.putBoolean("enterToPley", false);
                    }
                }
                // 否则启动
                else {
                    // 没有播放业务启动
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null) {
                        // With no service running, the service is bound here before the player
                        // screen starts.
                        mainActivity.bindAudioService();
                    }
                    
                    bundle.putBoolean("enterToPley", false);
                }
                
                // 获取要设置队列开始结束位置
                int startRequsetPosition;
                
                // For position 12 in a 50-item list the queue spans items 7 to 36, and this value
                // is 37.
                startRequsetPosition = getStartRequestPosition(programList, position);
                
                // 配置 当前播放队列
                setAudioGroupList(programList, menuName, parentId, position);
                intent.setClass(getActivity(), AudioPlayActivity.class);
                // mCategoryDatas comes from setCategoryDatas or initCategoryDatas, and is null if
                // neither has run.
                bundle.putSerializable("programListInfoKey", mCategoryDatas);
                bundle.putInt("startRequestPositionKey", startRequsetPosition);
                // 组的总数
                bundle.putInt("groupTotalNumKey", groupTotalNum);
                
            }
        }
        
        intent.putExtras(bundle);
        startActivity(intent);
        // The slide transition is set right after startActivity so that it applies to the screen
        // just started.
        getActivity().overridePendingTransition(R.anim.translate_in_right, R.anim.translate_out_left);
        
    }
    
    // 获取 开始位置请求位置
    private int getStartRequestPosition(List<ProgramList> programList, int position) {
        // The value returned is the exclusive end of the window that setAudioGroupList copies. The
        // window starts at position - 5, or at 0 when position is 5 or less, and ends 30 items
        // later, capped at the list size. Position 3 in a 10-item list gives 10; a null or empty
        // list gives 0.
        int startPosition;
        
        // 开始位置 -= 当前位置 前移数量
        if (position > BEFORE_NUM) {
            startPosition = position - BEFORE_NUM;
        }
        else {
            startPosition = position - BEFORE_NUM;
            startPosition = 0;
        }
        // 当本 programList 为空时返回 0
        if (programList != null && programList.size() > 0) {
            
            return programList.size() <= startPosition + INIT_PLAY_NUM ? programList.size()
                    : (startPosition + INIT_PLAY_NUM);
        }
        else {
            return 0;
        }
        
    }
    
    // 对 当前 播放队列进行设置
    private void setAudioGroupList(List<ProgramList> programList, String menuName, int parentId, int position) {
        // 开始位置 -= 当前位置 前移数量
        int currentPlayerPosition = position;
        // Copies up to 30 converted items around the tapped one into ChildrenApplication.playList.
        // It then sets groupPosition and playPosition to the tapped item's index inside that copy:
        // position itself when 5 or less, otherwise 5, because the copy starts 5 earlier. Position
        // 12 in a 50-item list copies items 7 to 36 and sets both indices to 5.
        int startPosition;
        if (position > BEFORE_NUM) {
            currentPlayerPosition = BEFORE_NUM;
        }
        if (position > BEFORE_NUM) {
            startPosition = position - BEFORE_NUM;
        }
        else {
            startPosition = position - BEFORE_NUM;
            startPosition = 0;
        }
        
        List<VideoInfoData> groupDataList = null;
        VideoInfoData videoInfoData;
        if (programList != null && programList.size() > 0) {
            int endPos = programList.size() <= startPosition + INIT_PLAY_NUM ? programList.size()
                    : (startPosition + INIT_PLAY_NUM);
            groupDataList = new ArrayList<VideoInfoData>();
            for (int i = startPosition; i < endPos; i++) {
                videoInfoData = getVideoDatas(programList.get(i), menuName, parentId);
                if (videoInfoData != null) {
                    groupDataList.add(videoInfoData);
                }
            }
            
            // The shared queue is replaced only when at least one item converted; otherwise the
            // previous queue stays.
            if (groupDataList != null && groupDataList.size() > 0) {
                
                ChildrenApplication childrenApplication = ChildrenApplication.getInstance();
                childrenApplication.groupPosition = currentPlayerPosition;
                childrenApplication.playPosition = currentPlayerPosition;
                childrenApplication.playList = groupDataList;
                // 判断当前 ChildDataListMap中的数量,防止持久化多张 list列表
                if (childrenApplication.getPlayGroups() != null
                        && childrenApplication.getPlayGroups().size() > 100) {
                    // When playGroups holds more than 100 child lists, the whole map is dropped to
                    // null, which bounds what the application keeps.
                    childrenApplication.playGroups = null;
                }
            }
            
        }
        
    }
    
    // 获取 当前播放的数据
    private VideoInfoData getCurrentPlayData() {

        // Resolves the playing item from ChildrenApplication, where groupPosition indexes
        // playList. A type 1 entry is a group: its children are looked up in playGroups by its
        // video id and indexed by playPosition. Any other type is the item itself. Returns null
        // when an index is out of range or the group has no stored children.
        ChildrenApplication childrenApplication = ChildrenApplication.getInstance();
        int currentPlayGroupPosition = childrenApplication.groupPosition;
        int currentPlayPosition = childrenApplication.playPosition;
        List<VideoInfoData> groupList = childrenApplication.getPlayList();
        VideoInfoData videoInfoData = null;

        if (groupList != null && groupList.size() > currentPlayGroupPosition) {
            if (groupList.get(currentPlayGroupPosition).getmType() == 1) {

                Map<Integer, List<VideoInfoData>> childDataMap = childrenApplication.getPlayGroups();
                if (childDataMap != null
                        && childDataMap.containsKey(groupList.get(currentPlayGroupPosition).getmVideoId())) {
                    List<VideoInfoData> childDataList = childDataMap.get(groupList.get(currentPlayGroupPosition)
                            .getmVideoId());
                    if (childDataList != null && childDataList.size() > currentPlayPosition) {
                        videoInfoData = childDataList.get(currentPlayPosition);
                    }
                }
            } else {
                videoInfoData = groupList.get(currentPlayGroupPosition);
            }
        }
        
        return videoInfoData;
    }

    // 获取 历史播放 开始位置请求位置
    private int getHistoryStartRequestPosition(List<VideoInfoData> videoInfoDatas, int position) {
        // Computes the same window end as getStartRequestPosition, but for a list of history
        // entries.
        int startPosition;
        // 开始位置 -= 当前位置 前移数量
        if (position > BEFORE_NUM) {
            startPosition = position - BEFORE_NUM;
        } else {
            startPosition = position - BEFORE_NUM;
            startPosition = 0;
        }
        if (videoInfoDatas != null && videoInfoDatas.size() > 0) {

            return videoInfoDatas.size() <= startPosition + INIT_PLAY_NUM ? videoInfoDatas.size()
                    : (startPosition + INIT_PLAY_NUM);
        } else {
            return 0;
        }

    }

    // 对 历史 当前 播放队列进行设置
    private void setHistoryAudioGroupList(List<VideoInfoData> videoInfoData, int position) {
        // 开始位置 -= 当前位置 前移数量
        int currentPlayerPosition = position;
        // Uses the same window and indices as setAudioGroupList. History entries are already
        // VideoInfoData, so they are copied as they are, skipping null entries.
        int startPosition;
        if (position > BEFORE_NUM) {
            currentPlayerPosition = BEFORE_NUM;
        }
        if (position > BEFORE_NUM) {
            startPosition = position - BEFORE_NUM;
        } else {
            startPosition = position - BEFORE_NUM;
            startPosition = 0;
        }

        List<VideoInfoData> groupDataList = null;
        VideoInfoData video;
        if (videoInfoData != null && videoInfoData.size() > 0) {
            int endPos = videoInfoData.size() <= startPosition + INIT_PLAY_NUM ? videoInfoData.size()
                    : (startPosition + INIT_PLAY_NUM);
            groupDataList = new ArrayList<VideoInfoData>();
            for (int i = startPosition; i < endPos; i++) {
                video = videoInfoData.get(i);
                if (video != null) {
                    groupDataList.add(video);
                }
            }

            if (groupDataList != null && groupDataList.size() > 0) {

                ChildrenApplication childrenApplication = ChildrenApplication.getInstance();
                childrenApplication.groupPosition = currentPlayerPosition;
                childrenApplication.playPosition = currentPlayerPosition;
                childrenApplication.playList = groupDataList;
                // 判断当前 ChildDataListMap中的数量,防止持久化多张 list列表
                if (childrenApplication.getPlayGroups() != null
                        && childrenApplication.getPlayGroups().size() > 100) {
                    childrenApplication.playGroups = null;
                }
            }

        }

    }
    
    
    // 由 ProgramList 获得VideoInfoData
    private VideoInfoData getVideoDatas(ProgramList programList, String menuName, int parentId) {
        
        // Returns null for a null program. Otherwise it copies the program fields, the pricing of
        // the first charge entry when charges exist, and the compilation data.
        if (programList != null) {
            VideoInfoData videoInfoData = new VideoInfoData();
            
            videoInfoData.setmParentId(parentId);
            videoInfoData.setmParentName(menuName);
            
            videoInfoData.setmVideoId(programList.getId());
            videoInfoData.setmVideoName(programList.getName());
            videoInfoData.setmType(programList.getType());
            videoInfoData.setmMediaType(programList.getMediaType());
            videoInfoData.setmImageUrl(programList.getImageUrl());
            
            videoInfoData.setmPlayReserve(programList.getPlayReserve());
            videoInfoData.setmPlayReserverUrl(programList.getPlayReserverUrl());
            videoInfoData.setmProgramListUrl(programList.getProgramListUrl());
            
            videoInfoData.setmDetailUrl(programList.getDetailUrl());
            videoInfoData.setmTerminalStateUrl(programList.getTerminalStateUrl());
            videoInfoData.setmDuration(programList.getDuration());
            videoInfoData.setmPlayCount(programList.getPlaycount());
            
            // 计费产品等信息
            if (programList.getCharge() != null && programList.getCharge().size() > 0) {
                
                videoInfoData.setmFree(programList.getCharge().get(0).getFree());
                videoInfoData.setmProductid(programList.getCharge().get(0).getProductid());
                videoInfoData.setmProductprice(programList.getCharge().get(0).getProductprice());
            }
            
            // A type 2 program belongs to no compilation, marked by id -1 and an empty name. Any
            // other type is treated as its own compilation, using its own id and name.
            if (programList.getType() == 2) {
                // 所属合辑 ID
                videoInfoData.setmCompilationId(-1);
                videoInfoData.setmCompilationName("");
            }
            else {
                // 所属合辑 ID
                videoInfoData.setmCompilationId(programList.getId());
                videoInfoData.setmCompilationName(programList.getName());
            }
            // The program image becomes the compilation image in both cases.
            videoInfoData.setmCompilationImage(programList.getImageUrl());
            
            return videoInfoData;
        }
        
        return null;
    }
    
    /**
     * 获取HistoryDB
     * 
     * @param menuName
     * @return
     */
    protected HistoryDB getHistoryDB(String menuName) {
        
        // Chooses the history table by matching the menu name to the localized song, story,
        // cyclopedia or cartoon string. Any other name returns null, which callers must handle.
        HistoryDB historyDB = null;
        
        if (getResources().getString(R.string.song).equals(menuName)) {
            historyDB = new HistoryDB(getActivity(), "SongHistory");
            
        }
        else if (getResources().getString(R.string.story).equals(menuName)) {
            historyDB = new HistoryDB(getActivity(), "StoryHistory");
            
        }
        else if (getResources().getString(R.string.cyclopedia).equals(menuName)) {
            historyDB = new HistoryDB(getActivity(), "CyclopediaHistory");
            
        }
        else if (getResources().getString(R.string.cartoon).equals(menuName)) {
            historyDB = new HistoryDB(getActivity(), "CartoonHistory");
        }
        return historyDB;
        
    }

    
    /**
     * 跳转 历史播放页面
     * 
     * @param homeMenuDatas
     */
    protected void gotoHistoryAcitity(HomeMenuDatas homeMenuDatas) {
        
        // HistoryActivity receives the single menu inside a list. The cast holds because ArrayList
        // is Serializable.
        List<HomeMenuDatas> homeMenuDatasList = new ArrayList<>();
        homeMenuDatasList.add(homeMenuDatas);

        Intent finishIntent = new Intent(getActivity(), HistoryActivity.class);
        Bundle bd = new Bundle();
        bd.putSerializable("menuInfoKey", (Serializable) homeMenuDatasList);
        finishIntent.putExtras(bd);
        startActivity(finishIntent);
    }

    /**
     * history Fragment 跳转
     * 
     * @param videoInfoData
     * @param position
     */
    protected void historyGotoPlayActivity(List<VideoInfoData> videoInfoDatas, VideoInfoData videoInfoData, int position) {
        
        // Type 1 entries open the compilation history screen without a network check. A video
        // entry needs network access, and an audio entry needs both type 2 and access; otherwise
        // nothing starts.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        
        if (videoInfoData.getmMediaType() == 0) {
            if (videoInfoData.getmType() == 1) {
                // 转跳 合辑详情
                intent.setClass(getActivity(), CompilationHistoryActivity.class);
                bundle.putSerializable("programTypeKey", videoInfoData);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            else if (NetworkUtil.isAllowAccess(getActivity())) {
                // 转跳播放界面
                
                // 判断是否 需要停止音频播放
                if (ServiceValid.isServiceWork(getContext(), "com.belmenex.childrensapp.service.AudioPlayerService")) {
                    // The cast assumes the host activity is MainActivity, as in enterPlayActivity.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.unbindAudioService();
                }
                
                intent.setClass(getActivity(), VideoPlayActivity.class);
                bundle.putSerializable("videoInfoKey", videoInfoData);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
        else if (videoInfoData.getmMediaType() == 1) {
            
            if (videoInfoData.getmType() == 1) {
                // 转跳 合辑详情
                intent.setClass(getActivity(), CompilationHistoryActivity.class);
                bundle.putSerializable("programTypeKey", videoInfoData);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            else if (videoInfoData.getmType() == 2 && NetworkUtil.isAllowAccess(getActivity())) {
                // 转跳 音频播放
                // 判断当前音频服务是否运行
                VideoInfoData playData = null;
                // As in enterPlayActivity, this comparison reads the existing queue before
                // setHistoryAudioGroupList replaces it.
                if (ServiceValid.isServiceWork(getContext(), "com.belmenex.childrensapp.service.AudioPlayerService")) {
                    // 当前播放的
                    playData = getCurrentPlayData();
                    if (playData != null && videoInfoData.getmVideoId() == playData.getmVideoId()) {
                        bundle.putBoolean("enterToPley", true);
                    }
                    else {
                        bundle.putBoolean("enterToPley", false);
                    }
                }
                // 否则启动
                else {
                    
                    bundle.putBoolean("enterToPley", false);
                }
                
                // 没有播放业务启动
                MainActivity mainActivity = (MainActivity) getActivity();
                // The service is bound here whether or not it was already running.
                mainActivity.bindAudioService();
                
                // 获取要设置队列开始结束位置, 不存在分组
                int startRequsetPosition;

                // Unlike enterPlayActivity, no programListInfoKey is put, and groupTotalNumKey is
                // 0.
                startRequsetPosition = getHistoryStartRequestPosition(videoInfoDatas, position);

                // 播放组合
                setHistoryAudioGroupList(videoInfoDatas, position);
                intent.setClass(getActivity(), AudioPlayActivity.class);
                bundle.putInt("startRequestPositionKey", startRequsetPosition);
                // 组的总数
                bundle.putInt("groupTotalNumKey", 0);
                
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
        // The transition is applied even when no branch started an activity.
        getActivity().overridePendingTransition(R.anim.translate_in_right, R.anim.translate_out_left);
        
    }
    
    /**
     * 设置 touch event
     * 
     * @param ev
     */
    public boolean dealTouchEvent(MotionEvent ev) {
        // By default every touch event is declined; subclasses may override this to consume one.
        return false;
    };
    
    
    /**
     * Copies the pages into imageViews and creates one indicator per real ad: pages minus two when
     * cycling, so five pages give three dots. It then installs a new adapter with this fragment as
     * page listener. Finally it shows showPostion, shifted by one when cycling so that index 0
     * lands on the first real ad rather than the leading copy.
     */
    private void setData(List<ImageView> imageViews, List<ProgramList> list, int showPostion) {
        this.imageViews.clear();
        if (imageViews.size() != 0) {
            
            for (ImageView imageView : imageViews) {
                this.imageViews.add(imageView);
            }
            
            int size = imageViews.size();
            indicators = new ImageView[size];
            if (isCycle) {
                indicators = new ImageView[size - 2];
            }
            
            mAdIndicatorLayout.removeAllViews();
            for (int i = 0; i < indicators.length; i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_indicator, null);
                indicators[i] = (ImageView) view.findViewById(R.id.image_indicator);
                mAdIndicatorLayout.addView(view);
            }
            mAdViewPagerAdapter = new AdViewPagerAdapter();
            setIndicator(0);
            // Keeps up to three pages on each side of the current one instantiated.
            mAdViewPager.setOffscreenPageLimit(3);
            mAdViewPager.setOnPageChangeListener(this);
            mAdViewPager.setAdapter(mAdViewPagerAdapter);
            if (showPostion < 0 || showPostion >= imageViews.size()) {
                showPostion = 0;
            }
            if (isCycle) {
                showPostion = showPostion + 1;
            }
            mAdViewPager.setCurrentItem(showPostion);
        }
    }
    
    private void setIndicatorCenter() {
        
        // These RelativeLayout params assume the indicator layout's parent is a RelativeLayout.
        // They pin the indicators to the bottom center of that parent.
        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mAdIndicatorLayout.setLayoutParams(layoutParams);
    }
    
    private void setTime(int time) {
        this.time = time;
    }
    
    private void setCycle(boolean cycle) {
        this.isCycle = cycle;
    }
    
    private boolean isCycle() {
        return isCycle;
    }
    
    private void setWheel(boolean wheel) {
        this.isWheel = wheel;
        // Turning the wheel on or off always forces cycling on. When the wheel is on, the first
        // check is posted after the current time value.
        isCycle = true;
        if (isWheel) {
            handler.postDelayed(runnable, time);
        }
    }
    
    private boolean isWheel() {
        return isWheel;
    }
    
    /**
     * Every dot gets icon_page2 and the selected one gets icon_page. An index past the end leaves
     * all dots unselected.
     */
    private void setIndicator(int selectedPostion) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(R.mipmap.icon_page2);
        }
        if (indicators.length > selectedPostion) {
            indicators[selectedPostion].setBackgroundResource(R.mipmap.icon_page);
        }
        
    }

    
    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is dragging; while it is set the handler skips advancing.
        if (state == 1) {
            isScrolling = true;
        }
        else {
            if (state == 0) {
                // On idle (state 0), releaseTime delays the next automatic advance. The pager also
                // jumps without animation to currentPosition, which moves it from a wrap copy to
                // the matching real page.
                releaseTime = System.currentTimeMillis();
                mAdViewPager.setCurrentItem(currentPosition, false);
            }
            isScrolling = false;
        }
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    
    @Override
    public void onPageSelected(int position) {
        // Maps wrap copies to real pages. With three ads (five pages, length 4), page 0 becomes 3
        // and page 4 becomes 1. The dot index is currentPosition - 1, so pages 1 to 3 light dots 0
        // to 2.
        int length = imageViews.size() - 1;
        currentPosition = position;
        int indicateNum = position;
        if (isCycle()) {
            if (position == 0) {
                currentPosition = length - 1;
            }
            else if (position == length) {
                currentPosition = 1;
            }
            indicateNum = currentPosition - 1;
        }
        setIndicator(indicateNum);
        
    }
    
    
    private void setScrollable(boolean ifScroll) {
        mAdViewPager.setScrollable(ifScroll);
    }
    
    private int getCurrentPostion() {
        return currentPosition;
    }
    
    
    /**
     * Serves imageViews directly: each page is the stored ImageView itself, added to and removed
     * from the container as the pager asks.
     */
    private class AdViewPagerAdapter extends PagerAdapter {
        
        @Override
        public int getCount() {
            return imageViews.size();
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A tap opens the ad at currentPosition - 1, the real ad behind the current page, not
            // the position this view was created for.
            ImageView view = imageViews.get(position);
            view.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    onRecommendClick(mADInfoList.get(currentPosition - 1), currentPosition - 1);
                    
                }
            });
            container.addView(view);
            return view;
        }
        
        
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager recreate every page whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }
    }
    
}
