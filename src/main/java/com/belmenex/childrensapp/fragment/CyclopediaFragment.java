/*
 * Builds a home-tab screen with a banner of recommended programs, a watch-history grid and one
 * grid per sub-category, loading the categories one after another. Every network reply comes back
 * through messageHandler and is dispatched by requestCallback on msg.what. The category-list reply
 * (5) starts a chain in which each category's program reply (7) requests the next category until
 * categoryLimit is reached, and each pull-up then loads one more category (8). Successful replies
 * are saved in CacheDatabase and read back when the network or a request fails. The counters
 * loadedCategories, gridIndex and allLoaded are shared across callbacks, and onFragmentShown
 * resets them and restarts the chain until allLoaded is set.
 */
package com.belmenex.childrensapp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.MainActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.HistoryAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.datas.ProgramDatas;
import com.belmenex.childrensapp.datas.ProgramList;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.CacheDatabase;
import com.belmenex.childrensapp.db.VideoInfoCache;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.uistytle.BaseViewPager;
import com.belmenex.childrensapp.uistytle.GoTopImage;
import com.belmenex.childrensapp.uistytle.GoTopScrollView;
import com.belmenex.childrensapp.uistytle.GridItemView;
import com.belmenex.childrensapp.uistytle.PullToRefreshLayout;
import com.belmenex.childrensapp.uistytle.ScrollGridView;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CyclopediaFragment
  extends BaseHomeFragment
  implements AdapterView.OnItemClickListener, PathConstants, GoTopScrollView.OnScrollChangedListener, PullToRefreshLayout.OnRefreshListener
{
  public static final String TAG = CyclopediaFragment.class.getSimpleName();
  private LinearLayout adIndicator = null;
  private BaseViewPager adViewPager = null;
  private LinearLayout gridContainer = null;
  GoTopScrollView scrollView = null;
  private GoTopImage goTopImage = null;
  private ScrollGridView historyGrid = null;
  private HistoryAdapter historyAdapter = null;
  private List<VideoInfoData> historyRecords = null;
  private RelativeLayout moreHistoryLayout = null;
  private ScreenUtil screenHelper = null;
  private LinearLayout historyLayout = null;
  private List<GridItemView> gridItems = null;
  private ChildrenApplication app = null;
  private VolleyRequest request = null;
  private CacheDatabase cacheDb = null;
  public HomeMenuDatas menu = null;
  private List<CategoryDatas> categories = null;
  private ChildToast toast = null;
  private PullToRefreshLayout refreshLayout = null;
  private List<String> categoryTags = null;
  /**
   * Number of categories the automatic chain loads before stopping. buildTagList lowers it to the
   * category count when there are fewer, for example to 2 when only 2 categories exist, and sets
   * it to 0 when there are none.
   */
  private int categoryLimit = 3;
  /**
   * Index of the next category to request, and the count of categories handled so far, whether
   * loaded or skipped. updateIndicator reads it and handleRequestResult or addCategoryView advance
   * it.
   */
  private int loadedCategories = 0;
  /**
   * Position of the next GridItemView in gridItems. It moves with loadedCategories only when a
   * view is actually added, so skipped categories do not leave gaps.
   */
  private int gridIndex = 0;
  /**
   * Set once categoryLimit categories have been handled. While it is false, every onFragmentShown
   * clears the grids and starts loading again.
   */
  private boolean allLoaded = false;
  private ProgramDatas recommendData = null;
  /**
   * True only when the banner was filled from cache in initHeader. In that case a fresh
   * recommendation request is sent after the category chain completes, while in the other case
   * initHeader has already sent one.
   */
  private boolean hasRecommend = true;
  private VideoInfoCache historyDb = null;
  /**
   * Time of the last accepted tap, shared by the history grid and every category grid, so a tap in
   * one area also blocks taps in the others for 400 ms.
   */
  private long lastClickTime = 0L;
  /**
   * Content type passed to each category grid. It stays 0 unless initData matches the menu name to
   * one of four string resources.
   */
  private int historyType = 0;
  private int screenWidth = 0;
  private MessageHandler messageHandler = null;
  /**
   * Receives every request result on the handler. msg.obj is expected to be a RequestConfig, where
   * failureMessage equal to "request_success" marks success and action holds the response body.
   * Every case returns true, so each message is treated as consumed.
   */
  private Handler.Callback requestCallback = new Handler.Callback()
  {
    public final boolean handleMessage(Message msg)
    {
      RequestConfig config = (RequestConfig)msg.obj;
      switch (msg.what)
      {
      // Reply to the category-list request. A non-empty list is cached and starts the chain. An
      // empty or failed reply falls back to the cached list, and if there is none, nothing further
      // is requested.
      case 5: 
        if ("request_success".equals(config.failureMessage))
        {
          String response = config.action;
          categories = ResponseParser.parseCategories(response);
          if ((categories != null) && (categories.size() > 0))
          {
            cacheDb.saveCache("cyclopediaCategory", response);
            buildTagList();
            updateIndicator(7);
            break;
          }
          if (hasCachedCategories())
          {
            buildTagList();
            updateIndicator(7);
          }
          break;
        }
        // request failed: fall back to the cached category list
        if (hasCachedCategories())
        {
          buildTagList();
          updateIndicator(7);
        }
        break;
      // Program reply for one category in the automatic chain.
      case 7: 
        handleRequestResult(config);
        break;
      // Program reply for a category requested by pull-up. The go-top image is restored and the
      // load-more spinner is finished before the result is processed.
      case 8: 
        goTopImage.setImgResourse(R.mipmap.icon_top);
        goTopImage.hideTexts();
        refreshLayout.loadMoreFinish(0);
        handleRequestResult(config);
        break;
      // Recommendation reply. Only a non-empty program list replaces the cached copy and refreshes
      // the banner, so an empty or failed reply leaves the current banner as it is.
      case 12: 
      {
        if ("request_success".equals(config.failureMessage))
        {
          String response = config.action;
          recommendData = ResponseParser.parseProgram(response);
          if ((recommendData != null) && (recommendData.getList() != null) && (recommendData.getList().size() > 0))
          {
            cacheDb.saveCache("cyclopediaRecommend", response);
            refreshData();
          }
        }
        break;
      }
      // Sent with a one-second delay by onLoadMore when no categories are left, so the pull-up
      // indicator ends with state 6 instead of the state 0 used after a successful load.
      case 25: 
        if (refreshLayout != null) {
          refreshLayout.loadMoreFinish(6);
        }
        break;
      default: 
        break;
      }
      return true;
    }
  };
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The handler must exist before initState or initHeader send any request, because every
    // request reports back to it.
    this.messageHandler = new MessageHandler(this.requestCallback);
    this.app = ChildrenApplication.getInstance();
    this.toast = new ChildToast(getActivity());
    this.cacheDb = new CacheDatabase(getActivity());
    this.request = new VolleyRequest(getActivity());
    this.gridItems = new ArrayList<>();
    this.categoryTags = new ArrayList<>();
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return super.onCreateView(inflater, container, savedInstanceState);
  }
  
  protected final int getLayoutId()
  {
    return R.layout.cyclopedia_layout;
  }
  
  public final void onScrollChanged(GoTopScrollView scrollView, int x, int y)
  {
    // 1500 px of scroll shows the go-top button. The button only follows
    // this scroll view while it is shown.
    if (y >= 1500)
    {
      this.goTopImage.setVisibility(View.VISIBLE);
      scrollView.setScrollListener(this.goTopImage);
      return;
    }
    this.goTopImage.setVisibility(View.GONE);
  }
  
  protected final void initViews()
  {
    this.screenHelper = new ScreenUtil();
    this.screenWidth = ScreenUtil.getScreenWidth(getActivity());
    this.adIndicator = ((LinearLayout)this.rootView.findViewById(R.id.ad_viewpager_indicator));
    this.adViewPager = ((BaseViewPager)this.rootView.findViewById(R.id.ad_viewPager));
    this.gridContainer = ((LinearLayout)this.rootView.findViewById(R.id.layout_id));
    this.scrollView = ((GoTopScrollView)this.rootView.findViewById(R.id.scroll));
    // Looked up in the activity rather than in this fragment's root view, so the go-top button
    // belongs to the activity.
    this.goTopImage = ((GoTopImage)getActivity().findViewById(R.id.goto_top));
    this.refreshLayout = ((PullToRefreshLayout)this.rootView.findViewById(R.id.refresh_view));
    this.historyLayout = ((LinearLayout)this.rootView.findViewById(R.id.linearLayout_history));
    this.historyLayout.setVisibility(View.GONE);
    this.historyGrid = ((ScrollGridView)this.rootView.findViewById(R.id.gridview_history_record));
    this.moreHistoryLayout = ((RelativeLayout)this.rootView.findViewById(R.id.more_history_layout));
    this.moreHistoryLayout.setVisibility(View.GONE);
  }
  
  protected final void initData()
  {
    this.scrollView.setShowCount(false);
    if (this.menu != null) {
      this.historyDb = super.getHistoryDatabase(this.menu.getmName());
    }
    if (this.historyDb == null) {
      this.historyDb = new VideoInfoCache(getActivity(), "CyclopediaHistory");
    }
    getCurrentVideoInfo();
    // Chooses historyType by comparing the menu name with the localized titles. An unmatched name
    // leaves the value at 0.
    if (this.menu != null)
    {
      if (getResources().getString(R.string.story).equals(this.menu.getmName())) {
        this.historyType = 2;
      } else if (getResources().getString(R.string.song).equals(this.menu.getmName())) {
        this.historyType = 3;
      } else if (getResources().getString(R.string.cartoon).equals(this.menu.getmName())) {
        this.historyType = 4;
      } else if (getResources().getString(R.string.cyclopedia).equals(this.menu.getmName())) {
        this.historyType = 1;
      }
    }
  }
  
  protected final void initListeners()
  {
    this.refreshLayout.setOnRefreshListener(this);
    this.historyGrid.setOnItemClickListener(this);
    this.scrollView.setScrollViewListener(this);
    this.moreHistoryLayout.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        CyclopediaFragment.super.openHistory(CyclopediaFragment.this.menu);
      }
    });
  }
  
  /**
   * Starting point of the whole load sequence: the category list comes first, and every program
   * request follows from its reply.
   */
  protected final void initState()
  {
    requestCategories();
  }
  
  /**
   * Passes the pager and its indicator to the base class, which builds the banner in initBanner.
   */
  protected final void initAdapter()
  {
    this.viewPager = this.adViewPager;
    this.indicatorLayout = this.adIndicator;
  }
  
  /**
   * Shows the cached recommendations right away when they parse to a non-empty list. In every
   * other case, whether the cache is missing, empty or unparsable, it clears hasRecommend and
   * requests them from the network.
   */
  protected final void initHeader()
  {
    if (this.cacheDb == null) {
      this.cacheDb = new CacheDatabase(getActivity());
    }
    if (this.cacheDb.getCache("cyclopediaRecommend") != null)
    {
      String cache = this.cacheDb.getCache("cyclopediaRecommend");
      if ((cache != null) && (!TextUtils.isEmpty(cache)))
      {
        this.recommendData = ResponseParser.parseProgram(cache);
        if ((this.recommendData != null) && (this.recommendData.getList() != null) && (this.recommendData.getList().size() > 0))
        {
          this.hasRecommend = true;
          super.setProgramList(this.recommendData.getList());
          super.initBanner();
        }
        else
        {
          this.hasRecommend = false;
          requestRecommend();
        }
      }
      else
      {
        this.hasRecommend = false;
        requestRecommend();
      }
    }
    else
    {
      this.hasRecommend = false;
      requestRecommend();
    }
  }
  
  /**
   * Asks for the first five recommended programs under request code 12 with a dedicated tag, so
   * onFragmentHidden can cancel it on its own. It does nothing without a menu or a program-list
   * URL.
   */
  private void requestRecommend()
  {
    if (this.menu != null)
    {
      String url = this.menu.getmProgramListUrl();
      if (url != null)
      {
        // Existing percent signs are doubled so String.format leaves them intact and only fills
        // the appended placeholders. The token placeholder is filled with the literal "%s" and
        // stays in the URL, while start becomes 0 and total becomes 5.
        url = String.format(CommonUtils.appendUrlParam(url.replace("%", "%%"), "usertoken=%1$s&start=%2$d&total=%3$d&isGetImgList=1&type=AndroidMobile"), "%s", 0, 5);
        this.request.configure(this.messageHandler, 12, url, "cyclopediaRecommendTag");
        this.request.execute();
      }
    }
  }
  
  /**
   * Rebuilds the banner only when there is a non-empty recommendation list, so a failed reload
   * never clears a banner already shown.
   */
  protected final void refreshData()
  {
    if ((this.recommendData != null) && (this.recommendData.getList() != null) && (this.recommendData.getList().size() > 0))
    {
      super.setProgramList(this.recommendData.getList());
      super.initBanner();
    }
  }
  
  /**
   * Without a connection it shows a toast and tries to continue from the cached category list, so
   * an offline start can still fill the grids.
   */
  private void requestCategories()
  {
    if (NetworkUtils.isNetworkConnected(getActivity()))
    {
      if ((this.menu != null) && (this.menu.getmSubCategoryUrl() != null))
      {
        // The same escaping as in requestRecommend applies here, except that only the user token
        // placeholder is appended, and it stays as "%s".
        String url = String.format(CommonUtils.appendUrlParam(this.menu.getmSubCategoryUrl().replace("%", "%%"), "usertoken=%1$s&type=AndroidMobile"), "%s");
        this.request.configure(this.messageHandler, 5, url, TAG);
        this.request.execute();
      }
    }
    else
    {
      this.toast.show(getResources().getString(R.string.network_invalid));
      if (hasCachedCategories())
      {
        buildTagList();
        updateIndicator(7);
      }
    }
  }
  
  /**
   * Besides answering the question, it loads the parsed cache into categories, so callers may go
   * straight to buildTagList.
   */
  private boolean hasCachedCategories()
  {
    boolean hasCache = false;
    String cache = this.cacheDb.getCache("cyclopediaCategory");
    if ((cache != null) && (!TextUtils.isEmpty(cache)))
    {
      this.categories = ResponseParser.parseCategories(cache);
      if ((this.categories != null) && (this.categories.size() > 0)) {
        hasCache = true;
      }
    }
    return hasCache;
  }
  
  /**
   * Adds one cancel tag per category, TAG followed by its index, such as TAG0 and TAG1. The list
   * is never cleared, so calling this again adds the same tags again.
   */
  private void buildTagList()
  {
    int i = 0;
    if ((this.categories != null) && (this.categories.size() > 0))
    {
      while (i < this.categories.size())
      {
        this.categoryTags.add(TAG + i);
        i++;
      }
      // categoryLimit is only ever lowered here, so after a reply with fewer categories a later,
      // longer list keeps the smaller limit.
      if (this.categories.size() < this.categoryLimit) {
        this.categoryLimit = this.categories.size();
      }
      return;
    }
    this.categoryLimit = 0;
  }
  
  /**
   * Requests programs for the category at loadedCategories, tagged with that category's tag. It
   * silently does nothing when every category has been handled or the category has no URL, which
   * ends the chain.
   */
  private void updateIndicator(int requestType)
  {
    if ((this.categories != null) && (this.categories.size() > 0) && (this.categories.size() > this.loadedCategories))
    {
      String url = this.categories.get(this.loadedCategories).getProgramListUrl();
      if (url != null)
      {
        // Asks for the first six programs of the category, with the token placeholder left as
        // "%s", in the same way as requestRecommend.
        url = String.format(CommonUtils.appendUrlParam(url.replace("%", "%%"), "usertoken=%1$s&start=%2$d&total=%3$d&type=AndroidMobile"), "%s", 0, 6);
        // The last argument is the category index. handleRequestResult reads it back as
        // config.retryCount to find which category a reply belongs to.
        this.request.configureWithRetry(this.messageHandler, requestType, url, this.categoryTags.get(this.loadedCategories), this.categories.get(this.loadedCategories).getName(), this.loadedCategories);
        this.request.execute();
      }
    }
  }
  
  /**
   * index is the category the reply belongs to, while gridIndex is the slot of the view being
   * created, and the two can differ after skipped categories. Both counters advance at the end.
   */
  private void addCategoryView(ProgramDatas programDatas, int index)
  {
    GridItemView gridItem = new GridItemView(getActivity());
    this.gridItems.add(gridItem);
    this.gridContainer.addView(gridItem);
    // The view was just appended, so at this point gridIndex should equal gridItems.size() - 1.
    this.gridItems.get(this.gridIndex).setCategoryData(this.categories.get(index));
    this.gridItems.get(this.gridIndex).setImgIconResource(this.categories.get(index).getLogo());
    this.gridItems.get(this.gridIndex).setTxtName(this.categories.get(index).getName());
    this.gridItems.get(this.gridIndex).setProgramTotalNum(programDatas.getTotalNum());
    this.gridItems.get(this.gridIndex).setPrograms(programDatas.getList(), this.historyType);
    this.gridItems.get(this.gridIndex).setOnItemclickListener(new GridItemView.OnItemSelectedListener()
    {
      public final void onItemSelected(int position, List<ProgramList> programs, CategoryDatas categoryData, int programTotalNum)
      {
        long now = System.currentTimeMillis();
        // ignore repeated taps within 400 ms
        if (now - CyclopediaFragment.this.lastClickTime > 400L)
        {
          CyclopediaFragment.this.lastClickTime = now;
          CyclopediaFragment.super.cacheCategory(categoryData);
          CyclopediaFragment.super.openProgram(programs, CyclopediaFragment.this.menu.getmName(), CyclopediaFragment.this.menu.getmId(), position, programTotalNum);
        }
      }
    });
    this.gridItems.get(this.gridIndex).setOnclickListener(new GridItemView.OnMoreClickListener()
    {
      public final void onMoreClick(CategoryDatas categoryData, int programTotalNum, int programSize)
      {
        // "More" opens the full category only when fewer programs are shown than the total
        // reported by the server. For example, 6 shown out of a total of 20 opens it, while 6
        // shown out of 6 shows a toast instead.
        if (categoryData != null)
        {
          if (programSize < programTotalNum) {
            CyclopediaFragment.super.openCategory(categoryData, CyclopediaFragment.TAG, CyclopediaFragment.this.menu);
          } else {
            CyclopediaFragment.this.toast.show(CyclopediaFragment.this.getResources().getString(R.string.no_more_resource));
          }
        }
        else {
          CyclopediaFragment.this.toast.show(CyclopediaFragment.this.getResources().getString(R.string.no_more_resource));
        }
      }
    });
    this.loadedCategories += 1;
    this.gridIndex += 1;
  }
  
  /**
   * Only the history grid is handled. The record is taken by position from historyRecords, the
   * same list the adapter was last given.
   */
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    long now = System.currentTimeMillis();
    if (now - this.lastClickTime > 400L)
    {
      this.lastClickTime = now;
      switch (parent.getId())
      {
      case R.id.gridview_history_record: 
        super.openVideo(this.historyRecords, this.historyRecords.get(position), position);
        break;
      default: 
        break;
      }
    }
  }
  
  /**
   * Cancels every request this fragment may have in flight, using the category-list tag, the
   * recommendation tag and each per-category tag.
   */
  protected final void onFragmentHidden()
  {
    this.request.cancel(TAG);
    this.request.cancel("cyclopediaRecommendTag");
    if ((this.categoryTags != null) && (this.categoryTags.size() > 0))
    {
      int i = 0;
      while (i < this.categoryTags.size())
      {
        this.request.cancel(this.categoryTags.get(i));
        i += 1;
      }
    }
  }
  
  /**
   * Unless the chain has already finished, it discards the grid views and counters and reloads
   * from the category list. An interrupted load therefore starts over instead of resuming.
   */
  protected final void onFragmentShown()
  {
    ((MainActivity)getActivity()).setWindowBackground(R.color.cyclopedia_bg);
    if (!this.allLoaded)
    {
      this.loadedCategories = 0;
      this.gridIndex = 0;
      this.gridItems = null;
      this.gridItems = new ArrayList<>();
      if (this.gridContainer != null) {
        this.gridContainer.removeAllViews();
      }
      requestCategories();
    }
  }
  
  /**
   * Shows the history section only when records exist. It reuses the existing adapter if there is
   * one, and otherwise creates it with the computed item width.
   */
  public final void getCurrentVideoInfo()
  {
    if ((this.historyDb != null) && (this.historyDb.getVideoCount() > 0))
    {
      // Item width is the screen width minus 40 dp, divided into five columns. For example, with a
      // 1080 px screen and 40 dp equal to 120 px, this gives 960 / 5 = 192 px.
      int i = (this.screenWidth - DensityUtil.dip2px(getActivity(), 40.0F)) / 5;
      // With more than four records the "more" tile is shown, sized from the same item width, i -
      // 25 and i.
      if (this.historyDb.getVideoCount() > 4)
      {
        this.moreHistoryLayout.setVisibility(View.VISIBLE);
        ScreenUtil.setViewSize(this.moreHistoryLayout, i - 25, i);
      }
      this.historyLayout.setVisibility(View.VISIBLE);
      this.historyRecords = this.historyDb.getAllVideoInfos();
      if (this.historyAdapter == null)
      {
        this.historyAdapter = new HistoryAdapter(getActivity(), i, this.historyRecords);
        this.historyGrid.setAdapter(this.historyAdapter);
      }
      else
      {
        this.historyAdapter.setVideos(this.historyRecords);
        this.historyAdapter.notifyDataSetChanged();
      }
    }
  }
  
  /**
   * Opens a banner program only when mobile-data playback is allowed and a menu, the program and a
   * recommendation list all exist.
   */
  protected final void onProgramClick(ProgramList program)
  {
    if ((NetworkUtils.checkMobileNetSwitch(getActivity())) && (this.menu != null) && (program != null) && (this.recommendData != null) && (this.recommendData.getList() != null))
    {
      List<ProgramList> programs = new ArrayList<ProgramList>();
      // for media type 1 only keep entries whose media type is not 0
      if (program.getMediaType() == 1)
      {
        for (int i = 0; i < this.recommendData.getList().size(); i++)
        {
          if (this.recommendData.getList().get(i).getMediaType() != 0) {
            programs.add(this.recommendData.getList().get(i));
          }
        }
      }
      // If filtering kept nothing, or the program's media type is not 1, the whole recommendation
      // list is used instead.
      if (programs.size() <= 0) {
        programs = this.recommendData.getList();
      }
      // Finds the clicked program by id. If it is absent, the loop ends with i reset to 0, so
      // playback starts at the first program instead of going out of range.
      int i = 0;
      for (;;)
      {
        if (i >= programs.size())
        {
          i = 0;
          break;
        }
        if (programs.get(i).getId() == program.getId()) {
          break;
        }
        i += 1;
      }
      super.cacheMenuCategory(this.menu);
      super.openProgram(programs, this.menu.getmName(), this.menu.getmId(), i, programs.size());
    }
  }
  
  /**
   * Requests the next category as a load-more request (8) while any remain. Otherwise it restores
   * the go-top image and finishes the pull-up after a one-second delay.
   */
  public final void onLoadMore()
  {
    if ((this.categories != null) && (this.loadedCategories < this.categories.size()))
    {
      updateIndicator(8);
      return;
    }
    this.goTopImage.setImgResourse(R.mipmap.icon_top);
    this.goTopImage.hideTexts();
    if (this.messageHandler != null) {
      this.messageHandler.sendEmptyMessageDelayed(25, 1000L);
    }
  }
  
  /**
   * Pending delayed messages, such as code 25, are removed so they cannot reach the views after
   * the fragment is destroyed.
   */
  public void onDestroy()
  {
    super.onDestroy();
    this.messageHandler.removeAllMessages();
  }
  
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }
  
  /**
   * Handles one category reply: config.retryCount is the category index and config.requestType
   * tells chain (7) from pull-up (8). A non-empty list is cached and shown, a total of 0 is cached
   * and skipped, and a failure uses that category's cached programs. A success with an empty list
   * but a non-zero total does nothing and stops the chain.
   */
  private void handleRequestResult(RequestConfig config)
  {
    if (config == null) {
      return;
    }
    if ("request_success".equals(config.failureMessage))
    {
      String response = config.action;
      ProgramDatas programDatas = ResponseParser.parseProgram(response);
      if ((programDatas != null) && (programDatas.getList() != null) && (programDatas.getList().size() > 0))
      {
        // The cache key is the category name, so two categories with the same name share one cache
        // entry.
        this.cacheDb.saveCache(this.categories.get(config.retryCount).getName(), response);
        addCategoryView(programDatas, config.retryCount);
        if (config.requestType == 8) {
          this.messageHandler.post(new Runnable()
          {
            public final void run()
            {
              // Posted so the scroll happens after the new category view is laid out.
              CyclopediaFragment.this.scrollView.fullScroll(View.FOCUS_DOWN);
            }
          });
        }
        // The recommendation request runs only once after loading reaches categoryLimit, and only
        // when the banner came from cache. Once the limit is passed by pull-ups, the equality no
        // longer holds, so it is not requested again.
        if (this.loadedCategories == this.categoryLimit)
        {
          this.allLoaded = true;
          if (this.hasRecommend) {
            requestRecommend();
          }
        }
        if (this.loadedCategories < this.categoryLimit) {
          updateIndicator(7);
        }
      }
      else if ((programDatas != null) && (programDatas.getTotalNum() == 0))
      {
        this.cacheDb.saveCache(this.categories.get(config.retryCount).getName(), response);
        this.loadedCategories += 1;
        if (this.loadedCategories == this.categoryLimit)
        {
          this.allLoaded = true;
          if (this.hasRecommend) {
            requestRecommend();
          }
        }
        if (this.loadedCategories < this.categoryLimit)
        {
          updateIndicator(7);
        }
      }
    }
    else
    {
      // request failed: use the cached programs of this category if present
      String cache = this.cacheDb.getCache(this.categories.get(config.retryCount).getName());
      // A cached entry counts only if it parses to a non-empty program list. Anything else becomes
      // null and is handled as missing.
      ProgramDatas programDatas;
      if ((cache != null) && (!TextUtils.isEmpty(cache)))
      {
        programDatas = ResponseParser.parseProgram(cache);
        if ((programDatas == null) || (programDatas.getList() == null) || (programDatas.getList().size() <= 0)) {
          programDatas = null;
        }
      }
      else
      {
        programDatas = null;
      }
      // Cached programs are shown only when their total is positive. In that case allLoaded is not
      // set, so a later onFragmentShown reloads from the network.
      if (programDatas != null)
      {
        if (programDatas.getTotalNum() > 0)
        {
          addCategoryView(programDatas, config.retryCount);
          if (this.loadedCategories < this.categoryLimit) {
            updateIndicator(7);
          }
        }
      }
      else
      {
        // With no usable cache, the category is skipped and the next one is requested without
        // checking categoryLimit, so after a failure the chain can run past the limit until
        // updateIndicator runs out of categories.
        this.loadedCategories += 1;
        updateIndicator(7);
      }
    }
  }
}
