/*
 * Shows the sub-categories of one category as a horizontal strip over a ViewPager of
 * pull-to-refresh program grids, and starts playback or album adding from those grids. onCreate
 * requests the sub-category list. Its reply (message 5 in callback) builds the strip, one empty
 * program list per sub-category name, and the pager adapter. loadPrograms then fetches 18 programs
 * at a time for the current sub-category, and replies 7 (first page) and 8 (load more) append to
 * that sub-category's list. Page swipes, strip taps and pull-up refreshes all move
 * currentCategoryIndex, which decides where each program reply is stored. The audio service is
 * bound to learn the play state through a Messenger exchange, and audio taps put a window of up to
 * 30 programs into the shared application play list.
 */
package com.belmenex.childrensapp.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.CategoryPagerAdapter;
import com.belmenex.childrensapp.adapter.CircleCategoryAdapter;
import com.belmenex.childrensapp.adapter.ProgramGridAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.Charge;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.datas.ProgramDatas;
import com.belmenex.childrensapp.datas.ProgramList;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.fragment.CartoonFragment;
import com.belmenex.childrensapp.fragment.CyclopediaFragment;
import com.belmenex.childrensapp.fragment.SongFragment;
import com.belmenex.childrensapp.fragment.StoryFragment;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.service.AudioPlayerService;
import com.belmenex.childrensapp.service.ServiceUtil;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.TextHolder;
import com.belmenex.childrensapp.uistytle.GoTopImage;
import com.belmenex.childrensapp.uistytle.ScrollGridView;
import com.belmenex.childrensapp.uistytle.VolumeView;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.PreferenceUtil;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for pager page changes, view clicks and strip item clicks, and
 * the pager adapter calls it back for program taps and pull-up refreshes.
 */
@TargetApi(Build.VERSION_CODES.M)
public class CategoryListActivity extends BaseStatusBarActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener, CategoryPagerAdapter.ProgramClickListener,
        CategoryPagerAdapter.RefreshListener, PathConstants {

    private static final String TAG = CategoryListActivity.class.getSimpleName();

    private ChildrenApplication app = null;

    /**
     * Read from the launching intent. It sets categoryType, and its id and name are copied as the
     * parent into every VideoInfoData built by toVideoInfo.
     */
    private HomeMenuDatas homeMenuData = null;

    /** 分类菜单 */
    private HorizontalScrollView categoryScrollView = null;
    /**
     * A grid with one column per sub-category, so all items sit in a single row that
     * categoryScrollView scrolls sideways.
     */
    private ScrollGridView categoryGridView = null;

    /** 标题栏 */
    private RelativeLayout titleLayout = null;
    private VolumeView playView = null;
    private ImageView backImageView = null;
    private ImageView addAlbumImage = null;
    private TextView addTextView = null;

    /** 内容栏 */
    private ViewPager viewPager = null;
    private RelativeLayout rootLayout = null;
    private TextView titleTextView = null;
    private TextView typeNameTextView = null;
    /**
     * Stays null until the sub-category reply has been parsed and at least one sub-category
     * exists.
     */
    private CategoryPagerAdapter pagerAdapter = null;

    /** 父类ID */
    private String parentTypeKey = null;
    /** ************************** 数据源 **************************** */

    private CategoryDatas category = null;

    /** 子分类 */
    private List<CategoryDatas> categories = null;

    /** 节目列表 */
    private Map<String, List<ProgramList>> programListsByCategory = null;

    /** 网络操作 */
    private VolleyRequest volleyRequest = null;

    /**
     * The grid whose footer labels and refresh state are updated. onPageSelected and onRefresh set
     * it, and it is null until one of them runs.
     */
    private PullToRefreshGridView pullToRefreshGridView = null;

    private ChildToast toast = null;

    /**
     * Index into categories and key into categoryTotals. Program lists are keyed by the name of
     * the category at this index instead.
     */
    private int currentCategoryIndex = 0;
    /**
     * Strip item whose highlight onPageSelected clears before highlighting the new one.
     */
    private int previousCategoryIndex = 0;

    private GoTopImage goTopImage = null;
    private ScreenUtil goTopHelper = null;
    /**
     * One past the last visible grid position, which is the count of items scrolled into view; it
     * becomes the first number on the page counter.
     */
    private int visibleEndPosition = 0;
    private String countText1 = null;
    private String countText2 = null;

    /** 每个分类的视频总个数 */
    private int totalNum = 0;

    private boolean loadPending = false;

    /**
     * 2 for story, 3 for song, 4 for cartoon, 1 for cyclopedia, chosen by the home menu name; it
     * stays 0 when no extra or no name matches. It is passed to CategoryPagerAdapter.
     */
    private int categoryType = 0;

    /**
     * Time of the last accepted strip tap, used by onItemClick to drop taps that come within 400
     * ms of it.
     */
    private long lastClickTime = 0l;

    /**
     * Server total of programs per sub-category index, filled with 0 for every index when the
     * sub-categories arrive and updated by each non-empty program reply.
     */
    private Map<Integer, Integer> categoryTotals = null;

    /**
     * Receives request replies through callback. It is released and set to null in onDestroy, and
     * onRefresh checks for null before posting to it.
     */
    private MessageHandler requestHandler = null;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);

        // The message ids given to volleyRequest.configure below and in loadPrograms (5, 7, 8) are
        // the cases that callback handles.
        requestHandler = new MessageHandler(callback);
        app = ChildrenApplication.getInstance();
        volleyRequest = new VolleyRequest(getApplicationContext());
        toast = new ChildToast(CategoryListActivity.this);

        // All three extras may be missing. Every use below checks them for null.
        parentTypeKey = getIntent().getStringExtra("parentTypeKey");
        category = (CategoryDatas) getIntent().getSerializableExtra("CategoryListKey");
        homeMenuData = (HomeMenuDatas) getIntent().getSerializableExtra("homeIndex");
        // The menu name is compared with localized string resources, so the mapping follows the
        // current language's strings.
        if (homeMenuData != null) {
            if (getResources().getString(R.string.story).equals(homeMenuData.getmName())) {
                categoryType = 2;
            } else if (getResources().getString(R.string.song).equals(homeMenuData.getmName())) {
                categoryType = 3;
            } else if (getResources().getString(R.string.cartoon).equals(homeMenuData.getmName())) {
                categoryType = 4;
            } else if (getResources().getString(R.string.cyclopedia).equals(homeMenuData.getmName())) {
                categoryType = 1;
            }
        }

        // 标题栏
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        backImageView = (ImageView) findViewById(R.id.back_imageView);
        playView = (VolumeView) findViewById(R.id.play_imageView);
        addAlbumImage = (ImageView) findViewById(R.id.add_album);
        addTextView = (TextView) findViewById(R.id.add_textview);

        rootLayout = (RelativeLayout) findViewById(R.id.activity_category_list);
        titleTextView = (TextView) findViewById(R.id.title_textView);
        typeNameTextView = (TextView) findViewById(R.id.tv_type_name);
        categoryScrollView = (HorizontalScrollView) findViewById(R.id.video_scrollview);
        categoryGridView = (ScrollGridView) findViewById(R.id.video_scroll_gridView);
        viewPager = (ViewPager) findViewById(R.id.video_viewpager);
        goTopImage = (GoTopImage) findViewById(R.id.goto_top);
        goTopHelper = new ScreenUtil();

        // Sets the status bar height as the title bar's top margin so the title sits below the
        // status bar.
        int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, statusBarHeight, 0, 0);
        titleLayout.setLayoutParams(layoutParams);

        if (category != null) {
            titleTextView.setText(category.getName());
        }

        // Story and song share one background. An unmatched key leaves bgId at 0, and
        // setBackgroundResource(0) removes the background.
        if (parentTypeKey != null && !TextUtils.isEmpty(parentTypeKey)) {
            int bgId = 0;
            if (parentTypeKey.equals(StoryFragment.TAG)) {
                bgId = R.mipmap.bg_story;
            } else if (parentTypeKey.equals(CartoonFragment.TAG)) {
                bgId = R.mipmap.bg_cartoon;
            } else if (parentTypeKey.equals(SongFragment.TAG)) {
                bgId = R.mipmap.bg_story;
            } else if (parentTypeKey.equals(CyclopediaFragment.TAG)) {
                bgId = R.mipmap.bg_baike;
            }
            rootLayout.setBackgroundResource(bgId);
        }

        // 请求数据
        if (category != null && category.getSubCategoryUrl() != null && !TextUtils.isEmpty(category.getSubCategoryUrl())) {
            // Each existing percent sign is doubled so String.format keeps it: a path containing
            // a%20b becomes a%%20b here and a%20b again after formatting.
            String path = CommonUtils.appendUrlParam(category.getSubCategoryUrl().replace("%", "%%"), "usertoken=%1$s&type=AndroidMobile");
            // The token slot %1$s is filled with the text %s, so the URL keeps a literal %s
            // placeholder where the user token goes.
            String url = String.format(path, "%s");

            // Reply arrives as message 5, which builds the strip and the pager.
            volleyRequest.configure(requestHandler, 5, url, TAG);
            volleyRequest.execute();
        }

        backImageView.setOnClickListener(this);
        goTopImage.setOnClickListener(this);
        playView.setOnClickListener(this);
        addAlbumImage.setOnClickListener(this);
        addTextView.setOnClickListener(this);

        // When the audio service already runs, binding lets onServiceConnected ask for its play
        // state; otherwise the play icon is shown idle at once.
        if (ServiceUtil.isServiceRunning(CategoryListActivity.this, "com.belmenex.childrensapp.service.AudioPlayerService")) {
            bindPlayerService();
        } else {
            playView.setPlaying(false);
            playView.setVisibility(View.VISIBLE);
        }
    }

    private Messenger serviceMessenger = null;
    /**
     * Holds the result of the latest bindService call. onDestroy unbinds only while this is true
     * and the service is running.
     */
    private boolean serviceBound = false;

    /**
     * Called from onCreate, the play button and audio program taps. Each call starts a new bind
     * with the same connection and overwrites serviceBound.
     */
    private void bindPlayerService() {
        Intent intent = new Intent(CategoryListActivity.this, AudioPlayerService.class);
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Updates the floating go-top image on every touch before the normal dispatch: on down or move
     * it shows the page counter and decides visibility from the scroll depth, and on up it shows
     * the plain top icon again.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (goTopImage != null) {
			/* 按下或滑动时更新页码显示 */
            if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (pagerAdapter != null && pagerAdapter.currentView != null) {
                    // The counter numerator is the number of items seen so far. For example, a
                    // last visible position of 23 gives 24.
                    visibleEndPosition = ((PullToRefreshGridView) pagerAdapter.currentView).getRefreshableView()
                            .getLastVisiblePosition() + 1;
                    View c = ((PullToRefreshGridView) pagerAdapter.currentView).getRefreshableView().getChildAt(0);
                    int scrollY = 0;
                    if (c == null) {
                        scrollY = 0;
                    } else {
                        int firstPosition = ((PullToRefreshGridView) pagerAdapter.currentView).getRefreshableView()
                                .getFirstVisiblePosition();
                        int top = c.getTop();
                        // Estimated scroll depth in pixels: first visible position times the first
                        // child's height, plus the amount that child is scrolled out of view. With
                        // first position 20, child height 200 and top -50, this gives 50 + 4000 =
                        // 4050.
                        scrollY = -top + firstPosition * c.getHeight();
                    }
                    // The go-top button appears only from 3500 px of estimated scroll, so 4050
                    // shows it and 3000 hides it.
                    if (scrollY >= 3500) {
                        goTopImage.setVisibility(View.VISIBLE);
                    } else {
                        goTopImage.setVisibility(View.GONE);
                    }
                }
                goTopImage.setImgResourse(R.mipmap.pagenumber_bg);
                // Counter text rules: below 1000 seen, a total of at least 12 shows the seen
                // count, and a smaller total shows the total itself. From 1000 up, thousands are
                // shown with k. For example, 1500 seen gives 1k, and a total of 2345 gives 2k.
                if (categoryTotals != null && !categoryTotals.isEmpty()) {
                    int totalCount = categoryTotals.get(currentCategoryIndex);
                    if (visibleEndPosition <= 999) {
                        if (totalCount >= 12) {
                            countText1 = String.valueOf(visibleEndPosition);
                        } else {
                            countText1 = String.valueOf(totalCount);
                        }
                    } else {
                        // The field itself is divided here, so it holds thousands until the next
                        // down or move recomputes it from the grid.
                        visibleEndPosition /= 1000;
                        countText1 = String.valueOf(visibleEndPosition) + "k";
                    }
                    if (totalCount <= 999) {
                        countText2 = String.valueOf(totalCount);
                    } else {
                        countText2 = String.valueOf(totalCount / 1000) + "k";
                    }
                    goTopImage.setText1(countText1);
                    goTopImage.setText2(countText2);
                } else {
                    // Before any sub-category has loaded, both counter texts read 0.
                    goTopImage.setText1("0");
                    goTopImage.setText2("0");
                }
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                // On release the counter texts are hidden and the plain top icon returns.
                goTopImage.setImgResourse(R.mipmap.icon_top);
                goTopImage.hideTexts();
            }
        }

        // The event is always passed on, so the counter logic never blocks scrolling or clicks.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 加载节目列表
     * 
     * @param messageId
     *            请求消息ID
     */
    private void loadPrograms(int messageId) {
        // Requests the next page of programs for the current sub-category. The start offset is the
        // number already loaded for that name, and the page size is 18. Nothing is sent when the
        // parent category has no program list URL or the sub-category has none.
        if (category != null && category.getProgramListUrl() != null
                && !TextUtils.isEmpty(category.getProgramListUrl())) {
            // 当前已加载节目个数
            int startIndex = 0;
            if (programListsByCategory != null) {
                // categories is read here unchecked; it is filled whenever programListsByCategory
                // is, because both come from the same reply.
                if (programListsByCategory.containsKey(categories.get(currentCategoryIndex).getName())) {
                    startIndex = programListsByCategory.get(categories.get(currentCategoryIndex).getName()).size();
                }
            }
            String programListUrl = categories.get(currentCategoryIndex).getProgramListUrl();
            if (programListUrl != null) {
                String path = CommonUtils.appendUrlParam(programListUrl.replace("%", "%%"),
                        "usertoken=%1$s&start=%2$d&total=%3$d&type=AndroidMobile");
                // With 36 programs already loaded this fills start=36 and total=18, and again
                // leaves %s for the token, as in onCreate.
                String url = String.format(path, "%s", startIndex, 18);
                // Message 7 is used for the first page of a sub-category and 8 for pull-up
                // loading. Both append to the same list, but 8 also ends the refresh and scrolls.
                volleyRequest.configure(requestHandler, messageId, url, TAG);
                volleyRequest.execute();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = System.currentTimeMillis();
        // Taps closer than 400 ms to the last accepted one are ignored. For example, taps at 1000
        // ms and 1300 ms count only once.
        if (currentTime - lastClickTime > 400) {
            lastClickTime = currentTime;

            switch (parent.getId()) {
            case R.id.video_scroll_gridView:
                // Changing the pager item calls onPageSelected, which does the highlighting,
                // scrolling and loading. Tapping the current item changes nothing.
                if (currentCategoryIndex != position) {
                    currentCategoryIndex = position;
                    viewPager.setCurrentItem(position);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * 当ViewPager 滑动发生时的状态 参数一:当ViewPager发生滑动的时候，左侧页面的页码 参数二:页面偏移百分比(0~1)
     * 参数三:页面的像素位置
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // 当viewpager 的某页面被选中的状态
    @SuppressWarnings("deprecation")
    @Override
    public void onPageSelected(int position) {
        // The page's grid may not exist yet, in which case later label and refresh calls are
        // skipped.
        if (pagerAdapter.gridViews != null && pagerAdapter.gridViews.size() > position) {
            pullToRefreshGridView = pagerAdapter.gridViews.get(position);
        } else {
            pullToRefreshGridView = null;
        }

        // Program replies are stored under whatever index is current when they arrive, so pending
        // requests for the old page are cancelled before the index changes.
        volleyRequest.cancel(TAG);
        typeNameTextView.setText(categories.get(position).getName());
        // Strip item width: two ninths of the screen width in dp minus 20, converted back to
        // pixels. A 380 dp wide screen gives (380 - 20) * 2 / 9 = 80 dp per item.
        int width = DensityUtil.dip2px(CategoryListActivity.this, (DensityUtil.px2dip(CategoryListActivity.this,
                getWindowManager().getDefaultDisplay().getWidth()) - 20) * 2 / 9);
        for (int i = 0; i < categories.size(); i++) {
            if (position == i) {
                if (i > 1) {
                    // From the third item on, the strip scrolls so the selected item sits second
                    // from the left: with 80 dp items, position 3 scrolls to 160 dp. The first two
                    // positions scroll to the start.
                    categoryScrollView.smoothScrollTo((width * i) - width, 0);
                } else {
                    categoryScrollView.smoothScrollTo(0, 0);
                }
            }
        }
        currentCategoryIndex = position;
        // The previous item's frame and circle go back to unchecked, then the new item's circle
        // and frame get the checked look.
        categoryGridView.getChildAt(previousCategoryIndex).setBackgroundResource(R.drawable.gallery_item_unchecked);
        categoryGridView.getChildAt(previousCategoryIndex).findViewById(R.id.ll_image_bg)
                .setBackgroundResource(R.drawable.gallery_item_unchecked);
        categoryGridView.getChildAt(position).findViewById(R.id.ll_image_bg)
                .setBackgroundResource(R.mipmap.cyrcle_bg);
        RelativeLayout rl = (RelativeLayout) categoryGridView.getChildAt(position
                - categoryGridView.getFirstVisiblePosition()).findViewById(R.id.rl_scroll_gridview);
        rl.setBackgroundResource(R.drawable.gallery_item_checked);

        previousCategoryIndex = position;

        if (pullToRefreshGridView != null) {
            pullToRefreshGridView.onRefreshComplete();
        }

        // The footer says no more when something is loaded and the loaded count reaches the server
        // total. For example, 36 of 36 gives no more, while 18 of 36 or an empty list offers
        // pulling.
        if (programListsByCategory != null && categories != null) {
            if ((programListsByCategory.get(categories.get(currentCategoryIndex).getName()).size() > 0)
                    && (programListsByCategory.get(categories.get(currentCategoryIndex).getName()).size() >= categoryTotals
                            .get(currentCategoryIndex))) {
                setLoadingLabels(false);
            } else {
                setLoadingLabels(true);
            }
        }

        // The first page is fetched only for a sub-category with an empty list, so returning to a
        // page that is already loaded sends no request.
        if (!programListsByCategory.containsKey(categories.get(currentCategoryIndex).getName())
                || programListsByCategory.get(categories.get(currentCategoryIndex).getName()).size() <= 0) {
            volleyRequest.cancel(TAG);
            loadPrograms(7);
        }

        // 切换分类时退出选择模式
        inSelectMode = false;
        // Switching pages leaves select mode and restores the add icon. selectedPrograms is kept
        // as it is and is reset only when select mode is entered again.
        addTextView.setVisibility(View.INVISIBLE);
        addAlbumImage.setVisibility(View.VISIBLE);
        addAlbumImage.setImageResource(R.mipmap.icon_add_album);

        pagerAdapter.setSelectMode(false, currentCategoryIndex);
    }

    /**
     * Sets the pull, refreshing and release labels of the grid footer together: the
     * pull-from-bottom texts while more exist, or the no-more text for all three. It does nothing
     * while no grid is current.
     */
    private void setLoadingLabels(boolean hasMore) {
        if (pullToRefreshGridView != null) {
            if (hasMore) {
                pullToRefreshGridView.getLoadingLayoutProxy()
                        .setPullLabel(getResources().getString(R.string.pull_to_refresh_from_bottom_pull_label));
                pullToRefreshGridView.getLoadingLayoutProxy().setRefreshingLabel(
                        getResources().getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
                pullToRefreshGridView.getLoadingLayoutProxy().setReleaseLabel(
                        getResources().getString(R.string.pull_to_refresh_from_bottom_release_label));
            } else {
                pullToRefreshGridView.getLoadingLayoutProxy().setPullLabel(
                        getResources().getString(R.string.no_more_resource));
                pullToRefreshGridView.getLoadingLayoutProxy().setRefreshingLabel(
                        getResources().getString(R.string.no_more_resource));
                pullToRefreshGridView.getLoadingLayoutProxy().setReleaseLabel(
                        getResources().getString(R.string.no_more_resource));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private boolean inSelectMode = false;
    /**
     * Programs ticked in select mode, in tick order. It is null from entering select mode until
     * the first tick.
     */
    List<ProgramList> selectedPrograms = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_imageView:
            // The refresh is ended and requests are cancelled before finishing, so no reply is
            // handled after leaving.
            if (pullToRefreshGridView != null) {
                pullToRefreshGridView.onRefreshComplete();
            }
            volleyRequest.cancel(TAG);
            finish();
            break;
        case R.id.add_album:
            // Select mode starts only when the current sub-category has at least one loaded
            // program.
            if (pagerAdapter != null
                    && programListsByCategory.get(categories.get(currentCategoryIndex).getName()).size() > 0) {
                inSelectMode = true;
                selectedPrograms = null;
                addAlbumImage.setVisibility(View.INVISIBLE);
                addTextView.setVisibility(View.VISIBLE);

                pagerAdapter.setSelectMode(true, currentCategoryIndex);
                pagerAdapter.notifyDataSetChanged();

                // A new listener replaces the previous one each time select mode starts. It
                // records each box's state by grid position in ProgramGridAdapter's shared map and
                // keeps selectedPrograms in step.
                pagerAdapter.checkListener = new CategoryPagerAdapter.CheckBoxListener() {

                    @Override
                    public void onCheck(CheckBox checkBox, int position, ProgramList program) {
                        ProgramGridAdapter.getCheckedStates().put(position, checkBox.isChecked());

                        if (selectedPrograms == null) {
                            selectedPrograms = new ArrayList<>();
                        }

                        if (checkBox.isChecked()) {
                            selectedPrograms.add(program);
                        } else {
                            // Unticking removes the first equal entry from the list.
                            if (selectedPrograms.contains(program)) {
                                selectedPrograms.remove(program);
                            }
                        }
                    }
                };

                toast.show(getResources().getString(R.string.add_single_program));
            }
            break;
        case R.id.play_imageView:
            // Opens the player only when the shared play list has items. The extra tells the
            // player whether the service was already running; if it was not, the service is bound
            // first.
            if (app.getPlayList() != null && app.getPlayList().size() > 0) {
                Intent intent = new Intent(CategoryListActivity.this, AudioPlayActivity.class);
                if (ServiceUtil.isServiceRunning(CategoryListActivity.this, "com.belmenex.childrensapp.service.AudioPlayerService")) {
                    intent.putExtra("enterToPley", true);
                } else {
                    bindPlayerService();
                    intent.putExtra("enterToPley", false);
                }
                // The service start is requested through an EventBus event before the player
                // screen opens.
                EventBus.getDefault().post(new TextHolder("startAudioPlayerService"));
                startActivity(intent);
            } else {
                toast.show(getResources().getString(R.string.empty_playlist));
            }
            break;
        // Confirms the selection: select mode ends and the icons and grid return to normal before
        // the album step, which may still stop at the network or login check.
        case R.id.add_textview:
            inSelectMode = false;
            addTextView.setVisibility(View.INVISIBLE);
            addAlbumImage.setVisibility(View.VISIBLE);
            addAlbumImage.setImageResource(R.mipmap.icon_add_album);

            pagerAdapter.setSelectMode(false, currentCategoryIndex);
            pagerAdapter.notifyDataSetChanged();

            addSelectedToAlbum();
            break;
        // Smooth-scrolls the current grid to the top and plays the go-top animation.
        case R.id.goto_top:
            if (pagerAdapter != null && pagerAdapter.currentView != null) {
                ((PullToRefreshGridView) pagerAdapter.currentView).getRefreshableView().smoothScrollToPosition(0);
            }
            goTopImage.setImgResourse(R.mipmap.icon_top2);
            goTopHelper.animateGoTop(CategoryListActivity.this, goTopImage);
            break;
        default:
            break;
        }
    }

    /**
     * Handles a program tap after the mobile network check. Media type 0 opens the video player;
     * media type 1 with type 1 opens the compilation screen; media type 1 with type 2 builds a
     * play window and opens the audio player.
     */
    @Override
    public final void onProgramClick(final ProgramList list, int position) {
        if (NetworkUtils.checkMobileNetSwitch(this)) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Video playback stops the audio service first, through an EventBus event, when it is
            // running.
            if (list.getMediaType() == 0) {
                if (ServiceUtil.isServiceRunning(CategoryListActivity.this, "com.belmenex.childrensapp.service.AudioPlayerService")) {
                    EventBus.getDefault().post(new TextHolder("stopAudioPlayerService"));
                }

                VideoInfoData videoInfoData = toVideoInfo(list);
                intent.setClass(CategoryListActivity.this, VideoPlayActivity.class);
                bundle.putSerializable("videoInfoKey", videoInfoData);
                intent.putExtras(bundle);
                // Request code 3 is used, and onActivityResult only passes the result to the
                // superclass.
                startActivityForResult(intent, 3);
            } else if (list.getMediaType() == 1) {
                if (list.getType() == 1) {
                    bindPlayerService();
                    VideoInfoData videoInfoData = toVideoInfo(list);
                    intent.setClass(CategoryListActivity.this, PayCompilationActivity.class);
                    bundle.putSerializable("audioInfoKey", videoInfoData);
                    // The compilation screen receives the current sub-category name as its initial
                    // type.
                    intent.putExtra("initTypeKey", categories.get(currentCategoryIndex).getName());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (list.getType() == 2) {
                    List<ProgramList> programLists = null;
                    int total = 0;
                    boolean enterToPley = false;
                    if (ServiceUtil.isServiceRunning(CategoryListActivity.this, "com.belmenex.childrensapp.service.AudioPlayerService")) {
                        // 如果服务在运行
                        ChildrenApplication app = ChildrenApplication.getInstance();
                        int index = app.playPosition;
                        int groupIndex = app.groupPosition;
                        int playId = list.getId();
                        VideoInfoData curVideo = null;
                        List<VideoInfoData> playList = app.getPlayList();
                        if (playList != null && playList.size() > index) {
                            if (playList.get(index).getmType() == 1) {
                                Map<Integer, List<VideoInfoData>> playGroups = app.getPlayGroups();
                                if (playGroups != null && playGroups.containsKey(playList.get(index).getmVideoId())) {
                                    List<VideoInfoData> groupList = playGroups.get(playList.get(index).getmVideoId());
                                    if (groupList != null && groupList.size() > groupIndex) {
                                        curVideo = groupList.get(groupIndex);
                                    }
                                }
                            } else {
                                curVideo = playList.get(index);
                            }
                        }
                        if ((curVideo != null) && (playId == curVideo.getmVideoId())) {
                            enterToPley = true;
                            bundle.putBoolean("enterToPley", enterToPley);
                        } else {
                            enterToPley = false;
                            bundle.putBoolean("enterToPley", enterToPley);
                        }
                    } else {
                        enterToPley = false;
                        bundle.putBoolean("enterToPley", enterToPley);
                    }

                    if (programListsByCategory != null
                            && programListsByCategory.containsKey(categories.get(currentCategoryIndex).getName())) {
                        programLists = programListsByCategory.get(categories.get(currentCategoryIndex).getName());
                    }
                    // With no programs loaded for the current sub-category, the method returns
                    // before starting anything and before the transition animation.
                    if (programLists == null || programLists.size() <= 0) {
                        return;
                    }
                    total = 0;
                    if (categoryTotals != null && categoryTotals.containsKey(currentCategoryIndex)) {
                        total = categoryTotals.get(currentCategoryIndex);
                    }

                    // Order matters: the service is bound and started, and the shared play list is
                    // replaced by cacheProgramsForPlayback, before the player screen opens.
                    bindPlayerService();
                    EventBus.getDefault().post(new TextHolder("startAudioPlayerService"));
                    cacheProgramsForPlayback(programLists, position);
                    intent.setClass(CategoryListActivity.this, AudioPlayActivity.class);

                    // A copy of the current sub-category is passed to the player with its type set
                    // to the string 2. It stays null if the list entry is null.
                    CategoryDatas categoryData = categories.get(currentCategoryIndex);
                    CategoryDatas category = null;
                    if (categoryData != null) {
                        category = new CategoryDatas();
                        category.setId(categoryData.getId());
                        category.setName(categoryData.getName());
                        category.setType("2");
                        category.setPoster(categoryData.getPoster());
                        category.setLogo(categoryData.getLogo());
                        category.setImgDirection(categoryData.getImgDirection());
                        category.setShowtype(categoryData.getShowtype());
                        category.setProgramsum(categoryData.getProgramsum());
                        category.setSubCategoryUrl(categoryData.getSubCategoryUrl());
                        category.setGetMoreUrl(categoryData.getGetMoreUrl());
                        category.setProgramListUrl(categoryData.getProgramListUrl());
                        category.setProgramsAnDepisodesUrl(categoryData.getProgramsAnDepisodesUrl());
                    }

                    bundle.putSerializable("programListInfoKey", category);
                    // The same window as cacheProgramsForPlayback: up to 5 items before the tapped
                    // one and at most 30 items in all. Tapping position 12 of 60 gives start 7 and
                    // an end of 37.
                    int startPosition = 0;
                    if (position > 5) {
                        startPosition = position - 5;
                    }

                    int size = 0;
                    if (programLists != null && programLists.size() > 0) {
                        if (programLists.size() > (startPosition + 30)) {
                            size = startPosition + 30;
                        } else {
                            size = programLists.size();
                        }
                    }

                    // The window end is passed as the position from which the player would request
                    // more; groupTotalNumKey carries the server total for the sub-category.
                    bundle.putInt("startRequestPositionKey", size);
                    bundle.putInt("groupTotalNumKey", total);

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
            // Runs for every tap that passes the network check, except the early return above,
            // including media types that start no screen.
            overridePendingTransition(R.anim.translate_in_right, R.anim.translate_out_left);
        }
    }

    /**
     * Replaces the application play list with up to 30 programs around the tapped one and points
     * playPosition and groupPosition at it. For position 12 the window is items 7 to 36 and the
     * local index is 5; for position 3 the window starts at 0 and the local index is 3. The local
     * index is min(position, 5), which is the tapped item's offset inside the window.
     */
    private void cacheProgramsForPlayback(List<ProgramList> pagerPrograms, int selectedPosition) {
        int localIndex = selectedPosition;

        if (localIndex > 5) {
            localIndex = 5;
        } else {
            localIndex = selectedPosition;
        }
        int startIndex = selectedPosition;
        if (startIndex > 5) {
            startIndex = startIndex - 5;
        } else {
            startIndex = 0;
        }

        List<VideoInfoData> playList = null;
        int endIndex = 0;
        if (pagerPrograms != null && pagerPrograms.size() > 0) {
            if (pagerPrograms.size() > (startIndex + 30)) {
                endIndex = startIndex + 30;
            } else {
                endIndex = pagerPrograms.size();
            }
            playList = new ArrayList<>();
            for (int i = startIndex; i < endIndex; i++) {
                VideoInfoData videoInfo = toVideoInfo(pagerPrograms.get(i));
                // toVideoInfo returns null only for a null program, so only null list entries are
                // skipped.
                if (videoInfo != null) {
                    playList.add(videoInfo);
                }
            }

            if (playList != null && playList.size() > 0) {
                ChildrenApplication app = ChildrenApplication.getInstance();
                app.playPosition = localIndex;
                app.groupPosition = localIndex;
                app.playList = playList;
                // Cached play groups are dropped once they hold more than 100 entries, and are
                // kept otherwise.
                if (app.getPlayGroups() != null && app.getPlayGroups().size() > 100) {
                    app.playGroups = null;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The parent fields are set only when homeMenuData is present. The result is null only for a
     * null program, and only the first charge entry is used.
     */
    private VideoInfoData toVideoInfo(ProgramList program) {
        VideoInfoData videoInfoData = null;
        if (program != null) {
            videoInfoData = new VideoInfoData();
            if (homeMenuData != null) {
                videoInfoData.setmParentId(homeMenuData.getmId());
                videoInfoData.setmParentName(homeMenuData.getmName());
            }
            videoInfoData.setmVideoId(program.getId());
            videoInfoData.setmVideoName(program.getName());
            videoInfoData.setmType(program.getType());
            videoInfoData.setmMediaType(program.getMediaType());
            videoInfoData.setmImageUrl(program.getImageUrl());
            videoInfoData.setmPlayReserve(program.getPlayReserve());
            videoInfoData.setmPlayReserverUrl(program.getPlayReserverUrl());
            videoInfoData.setmProgramListUrl(program.getProgramListUrl());
            videoInfoData.setmDetailUrl(program.getDetailUrl());
            videoInfoData.setmTerminalStateUrl(program.getTerminalStateUrl());
            videoInfoData.setmDuration(program.getDuration());
            videoInfoData.setmPlayCount(program.getPlaycount());

            if (program.getCharge() != null && program.getCharge().size() > 0) {
                videoInfoData.setmFree(((Charge) program.getCharge().get(0)).getFree());
                videoInfoData.setmProductid(((Charge) program.getCharge().get(0)).getProductid());
                videoInfoData.setmProductprice(((Charge) program.getCharge().get(0)).getProductprice());
            }
            // Type 2 programs get no compilation (id -1, empty name); any other type is recorded
            // as its own compilation. The image is copied in both cases.
            if (program.getType() == 2) {
                videoInfoData.setmCompilationId(-1);
                videoInfoData.setmCompilationName("");
            } else {
                videoInfoData.setmCompilationId(program.getId());
                videoInfoData.setmCompilationName(program.getName());
            }
            videoInfoData.setmCompilationImage(program.getImageUrl());

        }
        return videoInfoData;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing starts here and ends in onPause under the same TAG, so each visible period
        // is one page view in the analytics.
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
     * Dispatches request replies by message id. Each reply carries a RequestConfig whose
     * failureMessage equals request_success on success and whose action holds the response text.
     */
    private Handler.Callback callback = new Handler.Callback() {

        @SuppressWarnings("deprecation")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

            // 加载更多结束
            case 25:
                // Posted by onRefresh 500 ms after a pull when everything is loaded, so the pull
                // indicator is released.
                pullToRefreshGridView.onRefreshComplete();
                break;
            // 子分类请求结果
            case 5:

                RequestConfig request = (RequestConfig) msg.obj;
                String responseMessage = request.failureMessage;
                if ("request_success".equals(responseMessage)) {

                    String categoryString = request.action;
                    // A null or empty parse leaves the strip, maps and pager unbuilt, and no
                    // program request is made.
                    categories = ResponseParser.parseCategories(categoryString);

                    if (categories != null && categories.size() > 0) {

                        // Item width in dp, the same formula as in onPageSelected. With 6
                        // sub-categories at 80 dp, the grid is 480 dp wide.
                        int width = (DensityUtil.px2dip(CategoryListActivity.this, getWindowManager()
                                .getDefaultDisplay().getWidth()) - 20) * 2 / 9;

                        int gridWidth = width * categories.size();

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                DensityUtil.dip2px(CategoryListActivity.this, gridWidth),
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                        categoryGridView.setLayoutParams(params);
                        categoryGridView.setColumnWidth(gridWidth);

                        CircleCategoryAdapter categoryAdapter = new CircleCategoryAdapter(getApplicationContext(), categories);
                        // Column count equals the number of sub-categories, so the strip is a
                        // single row.
                        categoryGridView.setNumColumns(categories.size());
                        categoryAdapter.itemSize = DensityUtil.dip2px(CategoryListActivity.this, width);
                        categoryGridView.setAdapter(categoryAdapter);

                        /**
                         * 设置GridView项目点击监听
                         */
                        categoryGridView.setOnItemClickListener(CategoryListActivity.this);

                        if (categories != null && categories.size() > 0) {
                            typeNameTextView.setText(categories.get(0).getName());

                            // 初始化节目列表
                            programListsByCategory = new HashMap<String, List<ProgramList>>();
                            categoryTotals = new HashMap<Integer, Integer>();
                            for (int i = 0; i < categories.size(); i++) {
                                programListsByCategory.put(categories.get(i).getName(), new ArrayList<ProgramList>());
                                categoryTotals.put(i, 0);
                            }

                            // 初始化PagerAdapter
                            pagerAdapter = new CategoryPagerAdapter(getApplicationContext(), categories,
                                    programListsByCategory, categoryType);
                            // The adapter receives these same map and list objects, so programs
                            // appended later can be shown by giving the adapter the same list
                            // through setData.
                            pagerAdapter.refreshListener = CategoryListActivity.this;
                            viewPager.setAdapter(pagerAdapter);
                            pagerAdapter.itemClickListener = CategoryListActivity.this;
                            viewPager.addOnPageChangeListener(CategoryListActivity.this);
                        }
                        // 默认加载第一个分类节目
                        loadPrograms(7);
                    }
                }
                break;
            // 节目列表请求结果
            case 7:
                // First-page reply. A return code other than 0 is ignored. A non-empty list stores
                // the server total, appends the programs and refreshes the grid. An empty list
                // marks the sub-category as complete.
                request = (RequestConfig) msg.obj;
                responseMessage = request.failureMessage;
                boolean refreshed = false;
                if ("request_success".equals(responseMessage)) {
                    String programListString = request.action;
                    ProgramDatas datas = ResponseParser.parseProgram(programListString);
                    if (datas != null && !datas.getReturnCode().equals("0")) {
                    } else if (datas != null && datas.getList() != null && datas.getList().size() > 0) {
                        totalNum = datas.getTotalNum();
                        if (totalNum < 13) {
                            // With fewer than 13 programs in all, the go-top button is hidden.
                            goTopImage.setVisibility(View.GONE);
                        }
                        if (categoryTotals.containsKey(currentCategoryIndex)) {
                            categoryTotals.put(currentCategoryIndex, totalNum);
                        }
                        List<ProgramList> datasList = datas.getList();
                        if (programListsByCategory.containsKey(categories.get(currentCategoryIndex).getName())) {
                            List<ProgramList> pagerList = programListsByCategory.get(categories
                                    .get(currentCategoryIndex).getName());
                            // The list is taken out, extended in place and put back under the same
                            // name, so the adapter still holds the list being shown.
                            programListsByCategory.remove(categories.get(currentCategoryIndex).getName());
                            for (int i = 0; i < datasList.size(); i++) {
                                pagerList.add(datasList.get(i));
                            }
                            programListsByCategory.put(categories.get(currentCategoryIndex).getName(), pagerList);
                        } else {
                            programListsByCategory.put(categories.get(currentCategoryIndex).getName(), datasList);
                        }
                        // Once the loaded count reaches the server total, the footer switches to
                        // no more. For example, 18 loaded of 18 sets it, and 18 of 40 does not.
                        if (programListsByCategory.get(categories.get(currentCategoryIndex).getName()).size() >= totalNum) {
                            setLoadingLabels(false);
                        }
                        refreshed = true;
                    } else if (datas != null && datas.getList() != null && datas.getList().size() == 0) {
                        setLoadingLabels(false);
                    }
                }
                if (refreshed) {
                    // The grid is refreshed only when programs were added. Failed requests and
                    // other return codes leave it unchanged.
                    ProgramGridAdapter adapter = pagerAdapter.getAdapter(currentCategoryIndex);
                    if (adapter != null) {
                        adapter.setData(programListsByCategory.get(categories.get(currentCategoryIndex).getName()));
                    }
                }
                break;
            // 加载更多请求结果
            case 8:
                // The pull indicator is ended before anything else, so it is released even when
                // the request failed.
                pullToRefreshGridView.onRefreshComplete();
                request = (RequestConfig) msg.obj;
                responseMessage = request.failureMessage;
                refreshed = false;
                if ("request_success".equals(responseMessage)) {
                    String programListString = request.action;
                    ProgramDatas datas = ResponseParser.parseProgram(programListString);
                    if (datas != null && !datas.getReturnCode().equals("0")) {
                    } else if (datas != null && datas.getList() != null && datas.getList().size() > 0) {
                        totalNum = datas.getTotalNum();
                        if (totalNum < 13) {
                            goTopImage.setVisibility(View.GONE);
                        }
                        if (categoryTotals.containsKey(currentCategoryIndex)) {
                            categoryTotals.put(currentCategoryIndex, totalNum);
                        }
                        List<ProgramList> datasList = datas.getList();
                        if (programListsByCategory.containsKey(categories.get(currentCategoryIndex).getName())) {
                            List<ProgramList> pagerList = programListsByCategory.get(categories
                                    .get(currentCategoryIndex).getName());
                            programListsByCategory.remove(categories.get(currentCategoryIndex).getName());
                            for (int i = 0; i < datasList.size(); i++) {
                                pagerList.add(datasList.get(i));
                            }
                            programListsByCategory.put(categories.get(currentCategoryIndex).getName(), pagerList);
                        } else {
                            programListsByCategory.put(categories.get(currentCategoryIndex).getName(), datasList);
                        }
                        if (programListsByCategory.get(categories.get(currentCategoryIndex).getName()).size() >= totalNum) {
                            setLoadingLabels(false);
                        }
                        refreshed = true;
                    } else if (datas != null && datas.getList() != null && datas.getList().size() == 0) {
                        setLoadingLabels(false);
                    }
                }
                if (refreshed) {
                    ProgramGridAdapter adapter = pagerAdapter.getAdapter(currentCategoryIndex);
                    if (adapter != null) {
                        // After the new data is set, the grid scrolls one past the last visible
                        // item so that the first new program comes into view.
                        adapter.setData(programListsByCategory.get(categories.get(currentCategoryIndex).getName()));
                        ((PullToRefreshGridView) pagerAdapter.currentView).getRefreshableView()
                                .smoothScrollToPosition(
                                        ((PullToRefreshGridView) pagerAdapter.currentView).getRefreshableView()
                                                .getLastVisiblePosition() + 1);
                    }
                }

                break;
            default:
                break;
            }
            // Every message is reported as handled, including unknown ids.
            return true;
        }
    };

    @Override
    protected void onStop() {
        // Pending requests are cancelled whenever the screen stops, and a page left without data
        // loads again through onPageSelected or a pull-up.
        super.onStop();
        if (pullToRefreshGridView != null) {
            pullToRefreshGridView.onRefreshComplete();
        }
        volleyRequest.cancel(TAG);
    }

    @Override
    protected void onDestroy() {
        // The reply handler is released first, so no reply reaches this screen's views after
        // destruction.
        super.onDestroy();
        if (requestHandler != null) {
            requestHandler.release();
            requestHandler = null;
        }
        if (pullToRefreshGridView != null) {
            pullToRefreshGridView.onRefreshComplete();
        }
        volleyRequest.cancel(TAG);

        // Unbinding happens only while the service runs and the last bind succeeded.
        if (ServiceUtil.isServiceRunning(CategoryListActivity.this, "com.belmenex.childrensapp.service.AudioPlayerService")
                && serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Receives replies from the audio service. Reply 113 sets the play icon to playing when arg1
     * is 1 and to idle otherwise; the icon is shown in both cases.
     */
    Messenger replyMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                // 播放状态回复
                case 113:
                    if (msg.arg1 == 1) {
                        playView.setPlaying(true);
                        playView.setVisibility(View.VISIBLE);
                    } else {
                        playView.setPlaying(false);
                        playView.setVisibility(View.VISIBLE);
                    }

                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        }
    });

    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Once connected, the service is asked for its play state (131) with replyTo set, so
            // the answer arrives at replyMessenger as 113. A RemoteException is only printed.
            serviceMessenger = new Messenger(service);
            if (serviceMessenger != null) {
                Message msg = Message.obtain();
                msg.replyTo = replyMessenger;

                // 查询当前播放状态
                msg.what = 131;
                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public final void onRefresh(PullToRefreshBase<GridView> refreshView) {

        // The grid being pulled becomes the current one, so footer labels and reply handling of
        // message 8 act on it.
        pullToRefreshGridView = (PullToRefreshGridView) refreshView;

        volleyRequest.cancel(TAG);
        if (programListsByCategory != null && categories != null) {
            // Same completeness test as in onPageSelected. When everything is loaded, no request
            // is made. Message 25 is posted after 500 ms so the grid still gets the onRefreshComplete() call that
            // a load-more reply would otherwise make.
            if ((programListsByCategory.get(categories.get(currentCategoryIndex).getName()).size() > 0)
                    && (programListsByCategory.get(categories.get(currentCategoryIndex).getName()).size() >= categoryTotals
                            .get(currentCategoryIndex))) {
                if (requestHandler != null) {
                    requestHandler.sendEmptyMessageDelayed(25, 500L);
                }
            } else {
                // More remain, so the next page is requested as message 8, which appends to the
                // list and ends the pull indicator.
                loadPrograms(8);
            }
        }
    }

    /**
     * Opens the add-album screen with the ticked programs converted to VideoInfoData. It needs a
     * network connection and a stored login way other than 1; a stored 1, which is also the
     * default when nothing is stored, opens the login screen instead, and no network shows a
     * toast.
     */
    private void addSelectedToAlbum() {
        boolean enterAlbum = true;
        int initLoginWay = 1;
        if (NetworkUtils.isNetworkConnected(this)) {
            initLoginWay = PreferenceUtil.getInt(this, "loginWay", 1);
            if (initLoginWay != 1) {
                enterAlbum = true;
            } else {
                CommonUtils.navigateToLogin(this, this);
                enterAlbum = false;
            }
        } else {
            toast.show(getResources().getString(R.string.network_invalid));
            enterAlbum = false;
        }
        if (enterAlbum) {

            // With nothing ticked, only a toast is shown.
            if (selectedPrograms != null && selectedPrograms.size() > 0) {
                List<VideoInfoData> audioInfos = new ArrayList<>();
                for (int i = 0; i < selectedPrograms.size(); i++) {
                    ProgramList program = selectedPrograms.get(i);
                    VideoInfoData videoInfo = toVideoInfo(program);
                    audioInfos.add(videoInfo);
                }

                Intent intent = new Intent(this, AddAlbumActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("fromCompilation", true);
                // An ArrayList is Serializable, so the whole list travels in the bundle as one
                // extra; fromCompilation is set to true for the album screen.
                bundle.putSerializable("audioInfoKey", (Serializable) audioInfos);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                toast.show(getResources().getString(R.string.no_select_audio));
            }
        }
    }
}
