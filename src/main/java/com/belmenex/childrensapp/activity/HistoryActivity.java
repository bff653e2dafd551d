/*
 * Shows the viewing history for the content categories passed in the launching intent, with one
 * ViewPager page and one tab per category, up to four tabs, plus a sliding indicator under the
 * selected tab. onCreate creates one VideoInfoCache for each recognised category name and loads
 * only the first page's list at once; other pages are filled from their cache in onPageSelected
 * while their in-memory list is empty. Tab clicks and page swipes both keep currentIndex,
 * selectedTab and the indicator in step, and edit mode is kept per page index in editModeMap. List
 * changes and edit toggles are sent through messageSender as codes 100, 101 and 102 to
 * messageCallback, which updates the current page's grid adapter or the empty-state layout.
 * Tapping an item opens an album, video, book or audio screen depending on its media type and
 * type; for audio, preparePlayQueue first stores a window of the page list in the application.
 */
package com.belmenex.childrensapp.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.HomePagerAdapter;
import com.belmenex.childrensapp.adapter.VideoGridAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.BookPageList;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.VideoInfoCache;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.TextHolder;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.belmenex.childrensapp.service.ServiceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends BaseStatusBarActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        HomePagerAdapter.OnVideoClickListener, HomePagerAdapter.OnPageRefreshListener, PathConstants {

    /**
     * Used as the page name for the MobclickAgent page start and end calls in onResume and
     * onPause.
     */
    private static final String TAG = HistoryActivity.class.getSimpleName();
    /**
     * 应用程序实例
     */
    private ChildrenApplication app = null;
    private ChildToast toast = null;

    private RelativeLayout topTitleLayout = null;
    // 菜单导航栏
    private RelativeLayout menuLayout = null;
    private TextView titleText = null;
    private TextView tab1 = null;
    private TextView tab2 = null;
    private TextView tab3 = null;
    private TextView tab4 = null;
    /**
     * The tab the indicator moves to. initViews sets it to tab1, and tab clicks and onPageSelected
     * change it.
     */
    private TextView selectedTab = null;
    private ViewPager pager = null;
    private ImageView backButton = null;
    private ImageView editButton = null;
    // 菜单栏下的指示器
    private View selectedIndicator = null;
    /**
     * Window x position of tab1 when the indicator was created. Later translations are measured
     * from this point, because the indicator's left margin was set to it.
     */
    private int indicatorX = 0;
    /**
     * 菜单信息列表
     */
    private List<HomeMenuDatas> menuInfoList = null;
    /**
     * ViewPager适配器
     */
    private HomePagerAdapter adapter = null;
    /**
     * 专辑列表集合
     */
    private Map<String, List<VideoInfoData>> videoListMap = null;
    /**
     * 是否可以删除
     */
    private Map<Integer, Boolean> editModeMap = null;
    /**
     * 根布局
     */
    private LinearLayout rootLayout = null;
    /**
     * 当前pager下标
     */
    private int currentIndex = 0;
    /**
     * One history cache per category. A cache stays null when its category is not in menuInfoList,
     * so findHistoryByName can return null and callers check for that.
     */
    private VideoInfoCache storyHistory = null;
    private VideoInfoCache songHistory = null;
    private VideoInfoCache cartoonHistory = null;
    private VideoInfoCache cyclopediaHistory = null;
    private VideoInfoCache bookHistory = null;
    /**
     * Delivers the codes 100, 101 and 102 to messageCallback. onDestroy releases it and sets it to
     * null, and every sender checks for null first.
     */
    private MessageHandler messageSender = null;
    /**
     * Empty-state view. highlightTab and messages 100 and 101 show or hide it depending on the
     * current page's history.
     */
    private LinearLayout noResultLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // Created before anything else, because the first-page check further down may already send
        // message 101.
        messageSender = new MessageHandler(messageCallback);

        app = ChildrenApplication.getInstance();
        //获取菜单列表
        menuInfoList = (List<HomeMenuDatas>) getIntent().getSerializableExtra("menuInfoKey");

        toast = new ChildToast(this);
        // 专辑列表集合

        videoListMap = new HashMap<String, List<VideoInfoData>>();

        // Keyed by page index, with every index set to false in the loop below. onClick,
        // onPageSelected, onVideoTapped and message 102 unbox these values, so each page index
        // must have an entry.
        editModeMap = new HashMap<Integer, Boolean>();

        // 构建历史记录对象
        if (menuInfoList != null && menuInfoList.size() > 0) {
            String menuName = null;
            // Names are matched against string resources. A name that matches none still gets an
            // edit flag and an empty list but no cache, so its page stays empty.
            for (int i = 0; i < menuInfoList.size(); i++) {
                menuName = menuInfoList.get(i).getmName();
                if (getResources().getString(R.string.song).equals(menuName)) {
                    // 童谣
                    songHistory = new VideoInfoCache(this, "SongHistory");
                } else if (getResources().getString(R.string.story).equals(menuName)) {
                    // 故事
                    storyHistory = new VideoInfoCache(this, "StoryHistory");
                } else if (getResources().getString(R.string.cyclopedia).equals(menuName)) {
                    // 百科
                    cyclopediaHistory = new VideoInfoCache(this, "CyclopediaHistory");
                } else if (getResources().getString(R.string.cartoon).equals(menuName)) {
                    // 动画
                    cartoonHistory = new VideoInfoCache(this, "CartoonHistory");
                } else if (getResources().getString(R.string.book).equals(menuName)) {
                    //绘本
                    bookHistory = new VideoInfoCache(this, "BookHistory");
                }
                editModeMap.put(i, false);
                // Each page starts with an empty placeholder list keyed by its name. Two menus
                // with the same name share one key and one list.
                videoListMap.put(menuInfoList.get(i).getmName(), new ArrayList<VideoInfoData>());
            }
        }
        // Must run after menuInfoList is read, because the tabs are sized and labelled from it,
        // and before the block below, which uses rootLayout.
        initViews();

        // Only the first page's history is read here; the others are loaded lazily in
        // onPageSelected. Each branch uses the cache the loop above created for that same name, so
        // the cache is never null there.
        if (menuInfoList != null && menuInfoList.size() > 0) {
            // 根据第一个菜单标识设置背景
            if (getResources().getString(R.string.song).equals(menuInfoList.get(0).getmName())) {
                // 童谣
                rootLayout.setBackgroundResource(R.mipmap.bg_song);
                // 添加菜单数据到集合中
                if (videoListMap.containsKey(menuInfoList.get(0).getmName())) {
                    videoListMap.remove(menuInfoList.get(0).getmName());
                    videoListMap.put(menuInfoList.get(0).getmName(), songHistory.getAllVideoInfos());
                } else {
                    videoListMap.put(menuInfoList.get(0).getmName(), songHistory.getAllVideoInfos());
                }
            } else if (getResources().getString(R.string.story).equals(menuInfoList.get(0).getmName())) {
                // 故事
                rootLayout.setBackgroundResource(R.mipmap.bg_story);
                // 添加菜单数据到集合中
                if (videoListMap.containsKey(menuInfoList.get(0).getmName())) {
                    videoListMap.remove(menuInfoList.get(0).getmName());
                    videoListMap.put(menuInfoList.get(0).getmName(), storyHistory.getAllVideoInfos());
                } else {
                    videoListMap.put(menuInfoList.get(0).getmName(), storyHistory.getAllVideoInfos());
                }
            } else if (getResources().getString(R.string.cyclopedia).equals(menuInfoList.get(0).getmName())) {
                // 百科
                rootLayout.setBackgroundResource(R.mipmap.bg_baike);
                // 添加菜单数据到集合中
                if (videoListMap.containsKey(menuInfoList.get(0).getmName())) {
                    videoListMap.remove(menuInfoList.get(0).getmName());
                    videoListMap.put(menuInfoList.get(0).getmName(), cyclopediaHistory.getAllVideoInfos());
                } else {
                    videoListMap.put(menuInfoList.get(0).getmName(), cyclopediaHistory.getAllVideoInfos());
                }
            } else if (getResources().getString(R.string.cartoon).equals(menuInfoList.get(0).getmName())) {
                // 卡通
                rootLayout.setBackgroundResource(R.mipmap.bg_cartoon);
                // 添加菜单数据到集合中
                if (videoListMap.containsKey(menuInfoList.get(0).getmName())) {
                    videoListMap.remove(menuInfoList.get(0).getmName());
                    videoListMap.put(menuInfoList.get(0).getmName(), cartoonHistory.getAllVideoInfos());
                } else {
                    videoListMap.put(menuInfoList.get(0).getmName(), cartoonHistory.getAllVideoInfos());
                }
            } else if (getResources().getString(R.string.book).equals(menuInfoList.get(0).getmName())) {
                // 绘本
                rootLayout.setBackgroundResource(R.mipmap.bg_cartoon);
                // 添加菜单数据到集合中
                if (videoListMap.containsKey(menuInfoList.get(0).getmName())) {
                    videoListMap.remove(menuInfoList.get(0).getmName());
                    videoListMap.put(menuInfoList.get(0).getmName(), bookHistory.getAllVideoInfos());
                } else {
                    videoListMap.put(menuInfoList.get(0).getmName(), bookHistory.getAllVideoInfos());
                }
            }

            // An empty or null first list shows the empty-state layout through message 101.
            if (videoListMap.get(menuInfoList.get(0).getmName()) == null || videoListMap.get(menuInfoList.get(0).getmName()).size() <= 0) {
                if (messageSender != null) {
                    messageSender.sendMessage(101);
                }
            }
        }

        // 初始化Pager数据
        if (videoListMap != null && videoListMap.size() > 0) {
            // The adapter is only built when the map has entries, which happens only when
            // menuInfoList was non-empty. This activity receives both page-refresh and item
            // callbacks.
            adapter = new HomePagerAdapter(getApplicationContext(), menuInfoList, videoListMap);
            adapter.refreshListener = this;
            pager.setAdapter(adapter);
            adapter.listener = this;
            pager.addOnPageChangeListener(this);
        }
        // 注册事件监听
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        // The first call only schedules creation of the indicator, because tab1 has no size or
        // position until layout has run.
        updateIndicator();
    }

    /**
     * 根据名称查询对应的历史记录缓存对象
     */
    private VideoInfoCache findHistoryByName(String menuName) {
        // Returns null for a name that matches no category resource, and also when that category's
        // cache was never created.
        if (getResources().getString(R.string.song).equals(menuName)) {
            // 童谣
            return songHistory;
        } else if (getResources().getString(R.string.story).equals(menuName)) {
            // 故事
            return storyHistory;
        } else if (getResources().getString(R.string.cyclopedia).equals(menuName)) {
            // 百科
            return cyclopediaHistory;
        } else if (getResources().getString(R.string.cartoon).equals(menuName)) {
            // 动画
            return cartoonHistory;
        } else if (getResources().getString(R.string.book).equals(menuName)) {
            //绘本
            return bookHistory;
        }
        // Returns null for a name that matches no category resource.
        return null;
    }

    /**
     * 初始化视图组件
     */
    private void initViews() {
        topTitleLayout = (RelativeLayout) findViewById(R.id.top_title);
        noResultLayout = (LinearLayout) findViewById(R.id.layout_noresult);
        noResultLayout.setVisibility(View.GONE);
        rootLayout = (LinearLayout) findViewById(R.id.activity_history);
        menuLayout = (RelativeLayout) findViewById(R.id.menu_relativelayout);
        backButton = (ImageView) findViewById(R.id.img_back);
        editButton = (ImageView) findViewById(R.id.edit_imageView);
        editButton.setImageResource(R.mipmap.nav_icon_delete);
        titleText = (TextView) findViewById(R.id.txt_title);
        tab1 = (TextView) findViewById(R.id.text1);
        tab2 = (TextView) findViewById(R.id.text2);
        tab3 = (TextView) findViewById(R.id.text3);
        tab4 = (TextView) findViewById(R.id.text4);
        pager = (ViewPager) findViewById(R.id.pager);
        selectedTab = tab1;

        // 重设顶部标题栏上边距
        int statusHeight = ScreenUtil.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, statusHeight, 0, 0);
        topTitleLayout.setLayoutParams(layoutParams);

        // With no menu list or a single menu, the tab bar is hidden and the pager is given fixed
        // dp margins instead. An empty list falls into the else branch, where the inner size check
        // skips everything.
        if (menuInfoList == null || (menuInfoList != null && menuInfoList.size() == 1)) {
            // 如果只获取到一个菜单，则隐藏菜单
            menuLayout.setVisibility(View.GONE);
            // 重置ViewPager margins
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.rightMargin = DensityUtil.dip2px(this, 5.0f);
            params.leftMargin = DensityUtil.dip2px(this, 10.0f);
            params.topMargin = DensityUtil.dip2px(this, 10.0f);
            pager.setLayoutParams(params);
        } else {
            if (menuInfoList != null && menuInfoList.size() > 0) {
                if (!menuLayout.isShown()) {
                    menuLayout.setVisibility(View.VISIBLE);
                }

                // Indexes 0 to 2 fill tab1 to tab3. Any index of 3 or more fills tab4 with item 3
                // and stops, so menus after the fourth get no tab even though the adapter still
                // receives the whole list.
                for (int i = 0; i < menuInfoList.size(); i++) {
                    if (i == 0) {
                        tab1.setText(menuInfoList.get(0).getmName());
                        tab1.setVisibility(View.VISIBLE);
                    } else if (i == 1) {
                        tab2.setText(menuInfoList.get(1).getmName());
                        tab2.setVisibility(View.VISIBLE);
                    } else if (i == 2) {
                        tab3.setText(menuInfoList.get(2).getmName());
                        tab3.setVisibility(View.VISIBLE);
                    } else {
                        tab4.setText(menuInfoList.get(3).getmName());
                        tab4.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 更新tab指示器位置
     */
    private void updateIndicator() {
        // The first call defers all work until the next layout pass. The listener removes itself,
        // so the indicator is created only once.
        if (selectedIndicator == null) {
            // 监听当前控件绘制完成事件
            ViewTreeObserver viewTreeObserver = tab1.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 从该视图属性集合中删除自己
                    tab1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // 创建选中框
                    selectedIndicator = new View(HistoryActivity.this);
                    selectedIndicator.setBackgroundColor(getResources().getColor(R.color.nemu_selected_color));
                    RelativeLayout.LayoutParams params =
                            new RelativeLayout.LayoutParams(tab1.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
                    int[] location = new int[2];
                    tab1.getLocationInWindow(location);
                    highlightTab(selectedTab, tab2, tab3, tab4);
                    params.setMargins(location[0], 0, 0, 0);
                    indicatorX = location[0];
                    selectedIndicator.setLayoutParams(params);
                    RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.menu_anim_layout);
                    relativeLayout.addView(selectedIndicator);
                }
            });

        } else {
            int selectedLocation[] = new int[2];
            int currentLocation[] = new int[2];
            selectedIndicator.getLocationInWindow(selectedLocation);
            selectedTab.getLocationInWindow(currentLocation);
            float translate[] = new float[2];
            // Both ends are offsets from indicatorX. The start is where the indicator sits now,
            // including any earlier translation, so a new animation begins from its current spot.
            // For example, with tab1 at x=40 and tab3 at x=280, selecting tab3 from tab1 animates
            // translationX from 0 to 240 over 100 ms.
            translate[0] = selectedLocation[0] - indicatorX;
            translate[1] = currentLocation[0] - indicatorX;
            ObjectAnimator animator = ObjectAnimator.ofFloat(selectedIndicator, "translationX", translate);
            animator.setDuration(100);
            animator.start();
        }
    }

    /**
     * 设置标签选中样式
     */
    private void highlightTab(TextView selectedTab, TextView t2, TextView t3, TextView t4) {
        // The first parameter hides the field of the same name; callers always pass the field
        // itself.
        selectedTab.setTextColor(getResources().getColor(R.color.white));
        t2.setTextColor(getResources().getColor(R.color.text_black));
        t3.setTextColor(getResources().getColor(R.color.text_black));
        t4.setTextColor(getResources().getColor(R.color.text_black));
        // 判断历史记录是否为空
        if (menuInfoList != null) {
            // Also refreshes the empty state from the current page's cache. It re-reads every
            // record each call, so records added elsewhere are reflected. A page with no cache
            // leaves the layout as it was.
            VideoInfoCache cache = findHistoryByName(menuInfoList.get(currentIndex).getmName());
            if (cache != null) {
                if (cache.getAllVideoInfos().size() > 0) {
                    noResultLayout.setVisibility(View.GONE);
                } else {
                    noResultLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // 返回
                finish();
                break;
            case R.id.edit_imageView:
                // 切换可编辑模式
                if (videoListMap.get(menuInfoList.get(currentIndex).getmName()).size() > 0) {
                    if (editModeMap.get(currentIndex).booleanValue()) {
                        editModeMap.put(currentIndex, false);
                        editButton.setImageResource(R.mipmap.nav_icon_delete);
                    } else {
                        editModeMap.put(currentIndex, true);
                        editButton.setImageResource(R.mipmap.nav_button_complete);
                    }
                    if (messageSender != null) {
                        // Message 102 copies the new flag into the current page's grid adapter and
                        // redraws it.
                        messageSender.sendMessage(102);
                    }
                } else {
                    toast.showToast(getResources().getString(R.string.collection_empty));
                }
                break;
            case R.id.text1:
                // Clicking the tab that is already current does nothing.
                if (currentIndex != 0) {
                    currentIndex = 0;
                    selectedTab = (TextView) v;
                    updateIndicator();
                    // setCurrentItem fires onPageSelected, which applies the highlight, the edit
                    // icon and lazy loading. It also calls updateIndicator again toward the same
                    // target.
                    pager.setCurrentItem(currentIndex);
                }
                break;
            case R.id.text2:
                if (currentIndex != 1) {
                    currentIndex = 1;
                    selectedTab = (TextView) v;
                    updateIndicator();
                    pager.setCurrentItem(currentIndex);
                }
                break;
            case R.id.text3:
                if (currentIndex != 2) {
                    currentIndex = 2;
                    selectedTab = (TextView) v;
                    updateIndicator();
                    pager.setCurrentItem(currentIndex);
                }
                break;
            case R.id.text4:
                if (currentIndex != 3) {
                    currentIndex = 3;
                    selectedTab = (TextView) v;
                    updateIndicator();
                    pager.setCurrentItem(currentIndex);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {
        // 翻滚时调用
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentIndex in step for swipes as well as tab clicks. Positions above 3 leave
        // selectedTab unchanged.
        currentIndex = position;
        switch (position) {
            case 0:
                selectedTab = tab1;
                highlightTab(selectedTab, tab2, tab3, tab4);
                break;
            case 1:
                selectedTab = tab2;
                highlightTab(selectedTab, tab1, tab3, tab4);
                break;
            case 2:
                selectedTab = tab3;
                highlightTab(selectedTab, tab1, tab2, tab4);
                break;
            case 3:
                selectedTab = tab4;
                highlightTab(selectedTab, tab1, tab2, tab3);
                break;
        }
        updateIndicator();
        // The edit icon always reflects the flag stored for the newly shown page.
        if (editModeMap.get(currentIndex).booleanValue()) {
            editButton.setImageResource(R.mipmap.nav_button_complete);
        } else {
            editButton.setImageResource(R.mipmap.nav_icon_delete);
        }

        // Lazy load: the cache is re-read only when the page's list is missing or empty. Found
        // records replace the list and are drawn with message 100; an empty result shows the empty
        // state with message 101.
        if (!videoListMap.containsKey(menuInfoList.get(currentIndex).getmName()) || videoListMap.get(menuInfoList.get(currentIndex).getmName()).size() <= 0) {
            VideoInfoCache cache = findHistoryByName(menuInfoList.get(currentIndex).getmName());
            if (cache != null && messageSender != null) {
                List<VideoInfoData> videoList = cache.getAllVideoInfos();
                if (videoList.size() > 0) {
                    videoListMap.remove(menuInfoList.get(currentIndex).getmName());
                    videoListMap.put(menuInfoList.get(currentIndex).getmName(), videoList);
                    messageSender.sendMessage(100);
                } else {
                    messageSender.sendMessage(101);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // 滚动状态改变时调用
    }

    /**
     * ViewPage回调
     */
    @Override
    public final void onVideoTapped(VideoInfoData videoInfo, int position) {
        // Taps are ignored while the current page is in edit mode.
        if (!editModeMap.get(currentIndex).booleanValue()) {
            // Nothing is opened unless NetworkUtils.checkMobileNetSwitch returns true.
            if (NetworkUtils.checkMobileNetSwitch(this)) {
                // The whole current page list; the audio branch uses it to build the play queue.
                List<VideoInfoData> dataList = videoListMap.get(menuInfoList.get(currentIndex).getmName());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Media type 0: type 1 items open the album history screen, and all other types
                // open the video player after stopping background audio.
                if (videoInfo.getmMediaType() == 0) {
                    if (videoInfo.getmType() == 1) {
                        // 打开专辑页面
                        intent.setClass(this, CompilationHistoryActivity.class);
                        bundle.putSerializable("programTypeKey", videoInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        // 点击视频时，如果后台音乐播放器在播放音乐，则停止背景音乐服务
                        if (ServiceUtil.isServiceRunning(HistoryActivity.this, "com.belmenex.childrensapp.service.AudioPlayerService")) {
                            // The stop request goes out over EventBus as a TextHolder command, and
                            // only while the audio service is running.
                            de.greenrobot.event.EventBus.getDefault().post(new TextHolder("stopAudioPlayerService"));
                        }
                        // 跳转到视频播放页面
                        intent.setClass(this, VideoPlayActivity.class);
                        bundle.putSerializable("videoInfoKey", videoInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if (videoInfo.getmMediaType() == 1) {
                    if (getResources().getString(R.string.book).equals(videoInfo.getmParentName())) {
                        // 如果后台音乐播放器在播放音乐，则停止背景音乐服务
                        if (ServiceUtil.isServiceRunning(HistoryActivity.this, "com.belmenex.childrensapp.service.AudioPlayerService")) {
                            de.greenrobot.event.EventBus.getDefault().post(new TextHolder("stopAudioPlayerService"));
                        }
                        // 绘本页
                        Intent item = new Intent();
                        item.setClass(this, BookPlayActivity.class);
                        Bundle bookBundle = new Bundle();
                        BookPageList pageData = null;
                        if (videoInfo != null) {
                            // Copies the history record's fields into the book page model used by
                            // BookPlayActivity; the record's total time is passed as the screen
                            // status.
                            pageData = new BookPageList();
                            pageData.setId(videoInfo.getmVideoId());
                            pageData.setName(videoInfo.getmVideoName());
                            pageData.setType(videoInfo.getmType());
                            pageData.setImage(videoInfo.getmImageUrl());
                            pageData.setPlayCount(videoInfo.getmPlayCount());
                            pageData.setPictureBookRecordUrl(videoInfo.getmProgramListUrl());
                            pageData.setScreenStatus(videoInfo.getmTotalTime());
                        }
                        bookBundle.putSerializable("homeIndex", menuInfoList.get(currentIndex));
                        bookBundle.putSerializable("bookProgramData", pageData);
                        item.putExtras(bookBundle);
                        startActivity(item);

                    } else if (videoInfo.getmType() == 1) {
                        // 跳转到专辑视频列表页面
                        intent.setClass(this, CompilationHistoryActivity.class);
                        bundle.putSerializable("programTypeKey", videoInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (videoInfo.getmType() == 2) {
                        // 点击音频时，判断是否与后台正在播放的音频相同
                        if (ServiceUtil.isServiceRunning(HistoryActivity.this,
                                "com.belmenex.childrensapp.service.AudioPlayerService")) {
                            // Works out what is playing now. playPosition indexes the
                            // application's play list. If that entry is an album (type 1),
                            // groupPosition indexes its group in playGroups, found by the album's
                            // video id.
                            ChildrenApplication application = ChildrenApplication.getInstance();
                            int currentPosition = application.playPosition;
                            int groupPosition = application.groupPosition;
                            List<VideoInfoData> videoList = application.getPlayList();
                            VideoInfoData playingVideo = null;
                            if (videoList != null && videoList.size() > currentPosition) {
                                VideoInfoData tempVideo = videoList.get(currentPosition);
                                if (tempVideo.getmType() == 1) {
                                    Map<Integer, List<VideoInfoData>> allGroups = application.getPlayGroups();
                                    // 表示这是某一专辑下的视频
                                    if (allGroups != null && allGroups.containsKey(videoList.get(currentPosition).getmVideoId())) {
                                        List<VideoInfoData> singleGroup = allGroups.get(videoList.get(currentPosition).getmVideoId());
                                        if (singleGroup != null && singleGroup.size() > groupPosition) {
                                            playingVideo = singleGroup.get(groupPosition);
                                        }
                                    }
                                } else {
                                    playingVideo = videoList.get(currentPosition);
                                }
                            }
                            // "enterToPley" is true only when the tapped item has the same video
                            // id as the item playing now, so the audio screen can carry on instead
                            // of restarting.
                            if (playingVideo != null && videoInfo.getmVideoId() == playingVideo.getmVideoId()) {
                                // 点击是同一个视频，则直接进入播放页
                                bundle.putBoolean("enterToPley", true);
                            } else {
                                bundle.putBoolean("enterToPley", false);
                            }
                        } else {
                            bundle.putBoolean("enterToPley", false);
                        }
                        // 打开后台音乐播放器
                        de.greenrobot.event.EventBus.getDefault().post(new TextHolder("startAudioPlayerService"));
                        // 跳转到语音播放页面
                        preparePlayQueue(dataList, position);
                        intent.setClass(this, AudioPlayActivity.class);
                        // Repeats preparePlayQueue's window arithmetic. With position 10 and 100
                        // items, startPos is 7 and totalNum is 57, the exclusive end of the
                        // window.
                        int startPos = position > 3 ? (position - 3) : 0;
                        int totalNum = 0;
                        if (dataList != null && dataList.size() > 0) {
                            totalNum = dataList.size() > startPos + 50 ? (startPos + 50) : dataList.size();
                        }
                        bundle.putInt("startRequestPositionKey", totalNum);
                        // Size of the queue just stored by preparePlayQueue, which leaves out null
                        // entries.
                        bundle.putInt("groupTotalNumKey", app.getPlayList().size());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                // Applied whenever the network check passes, whichever branch ran.
                overridePendingTransition(R.anim.translate_in_right,
                        R.anim.translate_out_left);
            }
        }
    }

    @Override
    public final void onVideoSelected(int browseType, VideoInfoData videoInfo) {
        if (videoInfo != null && messageSender != null) {
            // browseType is used as the list index of the item to drop. It is removed from the
            // page's history table and the in-memory list, and message 100 redraws the grid.
            if (videoListMap.get(menuInfoList.get(currentIndex).getmName()).size() > browseType) {
                // The cache row is deleted by the item's video id, while the list entry is removed
                // by position, so both must refer to the same item.
                VideoInfoCache cache = findHistoryByName(menuInfoList.get(currentIndex).getmName());
                if (cache != null) {
                    cache.deleteVideo(videoInfo.getmVideoId());
                }
                videoListMap.get(menuInfoList.get(currentIndex).getmName()).remove(browseType);
                messageSender.sendMessage(100);
            }
        }
    }

    /**
     * 准备播放队列
     */
    private static void preparePlayQueue(List<VideoInfoData> playList, int position) {
        // Keeps up to 3 items before the tapped one and at most 50 in all, so the tapped item sits
        // at window index min(position, 3). For example, position 10 with 30 items gives
        // startIndex 7, endIndex 30 and groupPosition 3.
        int groupPosition = position > 3 ? 3 : position;
        int startIndex = position > 3 ? (position - 3) : 0;
        int endIndex = 0;
        if (playList != null && playList.size() > 0) {
            endIndex = playList.size() > startIndex + 50 ? (startIndex + 50) : playList.size();
            List<VideoInfoData> newPlayList = new ArrayList<VideoInfoData>();
            for (int i = startIndex; i < endIndex; i++) {
                VideoInfoData temp = playList.get(i);
                // Null entries are skipped, which shifts the later items down, so groupPosition
                // can then point past the tapped item.
                if (temp != null) {
                    newPlayList.add(temp);
                }
            }
            // The application's play state is only replaced when the window holds at least one
            // item; otherwise the previous queue stays.
            if (newPlayList.size() > 0) {
                ChildrenApplication application = ChildrenApplication.getInstance();
                application.playPosition = groupPosition;
                application.groupPosition = groupPosition;
                application.playList = newPlayList;
                // Cached album groups are dropped once there are more than 100 of them.
                if (application.getPlayGroups() != null && application.getPlayGroups().size() > 100) {
                    application.playGroups = null;
                }
            }
        }
    }

    /**
     * Handler回调
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            // All three codes act on currentIndex as it is when the message is handled. A page
            // whose grid adapter does not exist yet is skipped for 100 and 102.
            switch (msg.what) {
                case 100:
                    // 展示数据
                    VideoGridAdapter tempAapter = adapter.getAdapter(currentIndex);
                    if (tempAapter != null) {
                        List<VideoInfoData> shownList = videoListMap.get(menuInfoList.get(currentIndex).getmName());
                        tempAapter.setData(shownList);
                        // The empty state follows the size of the list just bound, so deleting the
                        // last item reveals it.
                        noResultLayout.setVisibility(shownList != null && shownList.size() > 0 ? View.GONE : View.VISIBLE);
                    }
                    break;
                case 101:
                    noResultLayout.setVisibility(View.VISIBLE);
                    break;
                case 102:
                    tempAapter = adapter.getAdapter(currentIndex);
                    if (tempAapter != null) {
                        tempAapter.editable = editModeMap.get(currentIndex).booleanValue();
                        tempAapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
            // Returning true marks every code, including unknown ones, as handled.
            return true;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released and set to null so that callbacks arriving after destruction skip their sends
        // through the null checks.
        if (messageSender != null) {
            messageSender.release();
            messageSender = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page timing and session tracking, paired with the end calls in onPause.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page timing and session tracking started in onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
