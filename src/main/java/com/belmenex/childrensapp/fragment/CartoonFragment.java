/*
 * Shows a home tab made of a banner of recommended programs, a watch-history strip and a column of
 * per-category program grids. Categories are fetched, or read from a local cache when offline or
 * when the fetch fails. Their program lists are then requested one after another through a single
 * handler callback: each reply adds one grid and requests the next index until categoryCount grids
 * exist, and later categories arrive one at a time through pull-up load-more. The banner is drawn
 * from cache when it can be and fetched otherwise, and each successful response is written back to
 * the cache under a fixed key or the category name. Request tags are kept so hiding the tab can
 * cancel pending work.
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
import android.widget.ScrollView;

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

public class CartoonFragment extends BaseHomeFragment implements AdapterView.OnItemClickListener, PathConstants,
		GoTopScrollView.OnScrollChangedListener, PullToRefreshLayout.OnRefreshListener {
	
	/**
	 * Also the request tag for the category-list call and the prefix of each per-category tag
	 * built in fillTags.
	 */
	public static final String TAG = CartoonFragment.class.getSimpleName();
	
	/*header 图文*/
	private LinearLayout adIndicator = null;
	private BaseViewPager adViewPager = null;
	/*中间内容*/
	private LinearLayout layoutContainer = null; 
	/*ScrollView*/
	GoTopScrollView scrollView = null;
	/*GoTop Image*/
	private GoTopImage goTopImage = null; 
	/*历史观看记录*/
	private ScrollGridView historyGrid = null;
	private HistoryAdapter historyAdapter = null;
	private List<VideoInfoData> historyList = null;
	
	private RelativeLayout moreHistoryLayout = null;
	private ScreenUtil viewUtils = null;
	private LinearLayout historyLayout = null;
	private List<GridItemView> gridItems = null;
	private ChildrenApplication app = null;
	private VolleyRequest request = null;
	private CacheDatabase cacheDb = null;
	/**
	 * Left null here; initData, requestRecommend and loadCategories skip their work while it is
	 * null.
	 */
	public HomeMenuDatas homeMenu = null;
	private List<CategoryDatas> categories = null;
	private ChildToast toast = null;
	
	private PullToRefreshLayout refreshLayout = null;
	/**
	 * One cancel tag per category, TAG plus its index (for example "CartoonFragment0");
	 * updateIndicator looks one up by categoryIndex, and fillTags fills the list before each path
	 * that calls it.
	 */
	private List<String> tags = null;
	/**
	 * Upper bound for the automatic request chain: it starts at 3 and fillTags lowers it to the
	 * category count, so with 5 categories only the first three load on show and the rest wait for
	 * load-more.
	 */
	private int categoryCount = 3;
	/**
	 * Index of the next category to request; advanced by addCategoryGrid or by skipping an empty
	 * category, and reset to 0 when the tab is shown before everything has loaded.
	 */
	private int categoryIndex = 0;
	/**
	 * Position in gridItems of the grid being built; reset together with categoryIndex, so it
	 * equals the list size just before each add.
	 */
	private int gridIndex = 0;
	
	/**
	 * Set once categoryIndex reaches categoryCount; while it is false, onFragmentShown clears the
	 * grids and restarts the chain.
	 */
	private boolean allLoaded = false;
	
	private ProgramDatas programDatas = null;
	
	/**
	 * True when the banner was drawn from cache; the end of the category chain then calls
	 * requestRecommend to refresh that cached copy.
	 */
	private boolean hasCache = true;
	private VideoInfoCache historyTable = null;
	/**
	 * Shared by the history grid and the category grids, so any two taps within 400 ms open only
	 * one screen.
	 */
	private long lastClickTime = 0;
	/**
	 * Passed to each grid's setPrograms; set in initData from the menu name, and it stays 0 when
	 * the name matches none of the four strings.
	 */
	private int typeCode = 0;
	
	private int screenWidth = 0;
	private MessageHandler delayHandler = null;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every request configured with delayHandler reports back through handlerCallback below.
		delayHandler = new MessageHandler(handlerCallback);
		app = ChildrenApplication.getInstance();
		toast = new ChildToast(getActivity());
		cacheDb = new CacheDatabase(getActivity());
		
		request = new VolleyRequest(getActivity());
		gridItems = new ArrayList<GridItemView>();
		tags = new ArrayList<String>();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	
	@Override
	protected final int getLayoutId() {
		return R.layout.cartoon_layout;
	}
	
	@Override
	protected final void initViews() {
		viewUtils = new ScreenUtil();
		screenWidth = ScreenUtil.getScreenWidth(getActivity());
		adIndicator = (LinearLayout) rootView.findViewById(R.id.ad_viewpager_indicator);
		adViewPager = (BaseViewPager) rootView.findViewById(R.id.ad_viewPager);
		layoutContainer = (LinearLayout) rootView.findViewById(R.id.layout_id);
		scrollView = (GoTopScrollView) rootView.findViewById(R.id.scroll);
		// The go-top image is looked up in the activity, not in rootView.
		goTopImage = (GoTopImage) getActivity().findViewById(R.id.goto_top);
		refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
		historyLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_history);
		historyGrid = (ScrollGridView) rootView.findViewById(R.id.gridview_history_record);
		historyLayout.setVisibility(View.GONE);
		moreHistoryLayout = (RelativeLayout) rootView.findViewById(R.id.more_history_layout);
		moreHistoryLayout.setVisibility(View.GONE);
	}


	@Override
	protected final void initData() {
		scrollView.setScrollListener(goTopImage);
		scrollView.setShowCount(false);
		if (homeMenu != null) {
			historyTable = getHistoryDatabase(homeMenu.getmName());
			// With no history table for this menu name, a table named "CartoonHistory" is used
			// instead.
			if (historyTable == null) {
				historyTable = new VideoInfoCache(getActivity(), "CartoonHistory");
			}
			// Sizes history items from screenWidth, which initViews sets.
			getCurrentVideoInfo();
			if (getResources().getString(R.string.story).equals(homeMenu.getmName())) {
				typeCode = 2;
			}else if (getResources().getString(R.string.song).equals(homeMenu.getmName())) {
				typeCode = 3;
			}else if (getResources().getString(R.string.cartoon).equals(homeMenu.getmName())) {
				typeCode = 4;
			}
			else if (getResources().getString(R.string.cyclopedia).equals(homeMenu.getmName())) {
				typeCode = 1;
			}
		}
	}

	@Override
	protected final void initListeners() {
		refreshLayout.setOnRefreshListener(this);
		historyGrid.setOnItemClickListener(this);
		scrollView.setScrollViewListener(this);
		moreHistoryLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openHistory(homeMenu);
			}
		});
	}


	@Override
	protected final void initState() {
		// Starts the category chain; the banner takes a separate path through initHeader.
		loadCategories();
	}


	@Override
	protected final void initAdapter() {
		viewPager = adViewPager;
		indicatorLayout = adIndicator;
	}


	@Override
	protected final void initHeader() {
		if (cacheDb == null) {
			cacheDb = new CacheDatabase(getActivity());
		}
		// The banner comes from cache only when its key is present and the parse yields items.
		// Otherwise it is requested and hasCache becomes false.
		String programResult = cacheDb.getCache("cartoonRecommend");
		if (programResult != null) {
			String content = cacheDb.getCache("cartoonRecommend");
			if (content != null && !TextUtils.isEmpty(content)) {
				programDatas = ResponseParser.parseProgram(content);
				if (programDatas != null && programDatas.getList() != null && programDatas.getList().size() > 0) {
					hasCache = true;
					setProgramList(programDatas.getList());
					super.initBanner();
				}else {
					hasCache = false;
					requestRecommend();
				}
			}else {
				hasCache = false;
				requestRecommend();
			}
		}else {
			hasCache = false;
			requestRecommend();
		}
	}

	
	@Override
	protected final void refreshData() {
		// Runs after a fresh recommend response; when the list is missing or empty, the banner is
		// left as it was.
		if (programDatas != null && programDatas.getList() != null && programDatas.getList().size() > 0) {
			setProgramList(programDatas.getList());
			super.initBanner();
		}
	}
	
	/*scrollView滑动监听回调函数*/
	@Override
	public final void onScrollChanged(GoTopScrollView scrollView, int x, int y) {
		// The go-top image shows once the scroll offset reaches 1500 pixels and is bound again as
		// the scroll listener; below that it is hidden.
		if (y >= 1500) {
			goTopImage.setVisibility(View.VISIBLE);
			scrollView.setScrollListener(goTopImage);
		}else {
			goTopImage.setVisibility(View.GONE);
		}
	}

	
	private void requestRecommend() {
		if (homeMenu != null) {
			String url = homeMenu.getmProgramListUrl();
			if (url != null) {
				// Literal percent signs are doubled so String.format keeps them: "x%20y" becomes
				// "x%%20y" and returns to "x%20y". The format then fills start=0 and total=5 and
				// writes "%s" back in place of the usertoken.
				url = CommonUtils.appendUrlParam(url.replace("%", "%%"), "usertoken=%1$s&start=%2$d&total=%3$d&isGetImgList=1&type=AndroidMobile");
				url = String.format(url, "%s", 0, 5);
				// The reply arrives as message 12 under the tag that onFragmentHidden cancels.
				request.configure(delayHandler, 12, url, "cartoonRecommendTag");
				request.execute();
			}
		}
	}
	
	/*加载栏目*/
	private void loadCategories() {
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			if (homeMenu != null && homeMenu.getmSubCategoryUrl() != null) {
				String url = homeMenu.getmSubCategoryUrl();
				url = CommonUtils.appendUrlParam(url.replace("%", "%%"), "usertoken=%1$s&type=AndroidMobile");
				url = String.format(url, "%s");
				// The reply arrives as message 5.
				request.configure(delayHandler, 5, url, TAG);
				request.execute();
			}
		}else {
			// When offline, the toast is shown and grids are built from the cached category list
			// if it parses to at least one entry.
			toast.show(getResources().getString(R.string.network_invalid));
			if (hasCachedCategories()) {
				fillTags();
				updateIndicator(7);
			}
		}
	}
	
	private boolean hasCachedCategories() {
		boolean flag = false;
		// Also replaces categories with the parsed cache, so callers use the list directly when
		// this returns true.
		String result = cacheDb.getCache("cartoonCategory");
		if (result != null && !TextUtils.isEmpty(result)) {
			categories = ResponseParser.parseCategories(result);
			if (categories != null && categories.size() > 0) {
				flag = true;
			}
		}
		return flag;
	}

	private void fillTags() {
		if (categories != null && categories.size() > 0) {
			for (int i = 0; i < categories.size(); i++) {
			   tags.add(TAG + i);
			}
			// Two categories lower categoryCount to 2; five leave it at 3.
			if (categories.size() < categoryCount) {
				categoryCount = categories.size();
			}
		}else {
			categoryCount = 0;
		}
	}
	
	private void updateIndicator(int requestType) {
		// Does nothing once categoryIndex runs past the list, which ends both the chain and
		// load-more.
		if (categories != null && categories.size() > 0 && categories.size() > categoryIndex) {
			String url = categories.get(categoryIndex).getProgramListUrl();
			if (url != null) {
				url = CommonUtils.appendUrlParam(url.replace("%", "%%"), "usertoken=%1$s&start=%2$d&total=%3$d&type=AndroidMobile");
				// Asks for the first six programs of the category; the handler reads
				// config.retryCount in the reply as this category's index.
				url = String.format(url, "%s", 0, 6);
				// Called with 7 by the chain and with 8 by onLoadMore, and the handler has a case
				// for each.
				request.configureWithRetry(delayHandler, requestType, url, tags.get(categoryIndex), categories.get(categoryIndex).getName(), categoryIndex);
				request.execute();
			}
		}
	}

	private Handler.Callback handlerCallback = new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Every message is read as a RequestConfig; a failureMessage of "request_success"
			// marks success, and action then holds the response body.
			RequestConfig config = (RequestConfig) msg.obj;
			ProgramDatas result;
			String contentx = null;
			switch (msg.what) {
			// Sent by onLoadMore one second after it finds no category left, which closes the
			// load-more state.
			case 25:
				if (refreshLayout != null) {
					refreshLayout.loadMoreFinish(6);
				}
				break;
			case 5:/*获取栏目*/
				// Fresh data is cached only when it holds at least one category; on failure or an
				// empty parse, the cached list is used instead.
				if ("request_success".equals(config.failureMessage)) {
					String content = config.action;
					categories = ResponseParser.parseCategories(content);
					if (categories != null && categories.size() > 0) {
						cacheDb.saveCache("cartoonCategory", content);
						fillTags();
						updateIndicator(7);
					}else {
						if (hasCachedCategories()) {
							fillTags();
							updateIndicator(7);
						}
					}
				}else {
					if (hasCachedCategories()) {
						fillTags();
						updateIndicator(7);
					}
				}
				break;
			case 7:
				if (config != null) {
					if ("request_success".equals(config.failureMessage)) {
						contentx = config.action;
						result = ResponseParser.parseProgram(contentx);
						if (result != null && result.getList() != null && result.getList().size() > 0) {
							// A non-empty list is cached under the category name and drawn as a
							// grid, which advances categoryIndex; the next category is then
							// requested while the chain limit allows.
							cacheDb.saveCache(categories.get(config.retryCount).getName(), contentx);
							addCategoryGrid(result, config.retryCount);
							if (config.requestType == 8) {
								/*加载更多*/
								 delayHandler.post(new Runnable() {
									
									public void run() {
										scrollView.fullScroll(ScrollView.FOCUS_DOWN);
									}
								});
							}
							// With categoryCount 3, categoryIndex is 3 after the third grid, so
							// the tab is marked loaded and, if the banner came from cache, a fresh
							// banner request goes out.
							if (categoryIndex == categoryCount) {
								allLoaded = true;
								if (hasCache) {
									requestRecommend();
								}
							}
							if (categoryIndex < categoryCount) {
								updateIndicator(7);
							}
						}else {
							// A reply reporting zero programs is cached and skipped by hand, since
							// no grid is added to advance the index; any other empty parse stops
							// the chain here.
							if (result != null && result.getTotalNum() == 0) {
								cacheDb.saveCache(categories.get(config.retryCount).getName(), contentx);
								categoryIndex ++;
								if (categoryIndex == categoryCount) {
									allLoaded = true;
									if (hasCache) {
										requestRecommend();
									}
								}
								if (categoryIndex < categoryCount) {
									updateIndicator(7);
								}
							}
						}
					}else {
						// On failure, a cached copy of the current category with items and a
						// positive total is drawn; with no usable cache, the category is skipped
						// and the next one requested.
						contentx = cacheDb.getCache(categories.get(categoryIndex).getName());
						if (contentx != null && !TextUtils.isEmpty(contentx)) {
							result = ResponseParser.parseProgram(contentx);
							if (result != null && result.getList() != null && result.getList().size() > 0) {
								if (result.getTotalNum() > 0) {
									addCategoryGrid(result, config.retryCount);
									if (categoryIndex < categoryCount) {
										updateIndicator(7);
									}
								}
							}else {
								categoryIndex ++;
								updateIndicator(7);
							}
						}else {
							categoryIndex ++;
							updateIndicator(7);
						}
					}
				}
				break;
			case 8:
				// Load-more replies first reset the go-top image and end the pull-up state, then
				// take the same steps as message 7. Once the chain has finished, categoryIndex is
				// at or past categoryCount, so one grid is added and no further request is made.
				goTopImage.setImgResourse(R.mipmap.icon_top);
				goTopImage.hideTexts();
				refreshLayout.loadMoreFinish(0);
				if (config != null) {
					if ("request_success".equals(config.failureMessage)) {
						contentx = config.action;
						result = ResponseParser.parseProgram(contentx);
						if (result != null && result.getList() != null && result.getList().size() > 0) {
							cacheDb.saveCache(categories.get(config.retryCount).getName(), contentx);
							addCategoryGrid(result, config.retryCount);
							if (config.requestType == 8) {
								/*加载更多*/
								 delayHandler.post(new Runnable() {
									
									public void run() {
										scrollView.fullScroll(ScrollView.FOCUS_DOWN);
									}
								});
							}
							if (categoryIndex == categoryCount) {
								allLoaded = true;
								if (hasCache) {
									requestRecommend();
								}
							}
							if (categoryIndex < categoryCount) {
								updateIndicator(7);
							}
						}else {
							if (result != null && result.getTotalNum() == 0) {
								cacheDb.saveCache(categories.get(config.retryCount).getName(), contentx);
								categoryIndex ++;
								if (categoryIndex == categoryCount) {
									allLoaded = true;
									if (hasCache) {
										requestRecommend();
									}
								}
								if (categoryIndex < categoryCount) {
									updateIndicator(7);
								}
							}
						}
					}else {
						contentx = cacheDb.getCache(categories.get(categoryIndex).getName());
						if (contentx != null && !TextUtils.isEmpty(contentx)) {
							result = ResponseParser.parseProgram(contentx);
							if (result != null && result.getList() != null && result.getList().size() > 0) {
								if (result.getTotalNum() > 0) {
									addCategoryGrid(result, config.retryCount);
									if (categoryIndex < categoryCount) {
										updateIndicator(7);
									}
								}
							}else {
								categoryIndex ++;
								updateIndicator(7);
							}
						}else {
							categoryIndex ++;
							updateIndicator(7);
						}
					}
				}
				break;
				case 12:/*推荐资源缓存*/
					RequestConfig conf = (RequestConfig) msg.obj;
					// On success with items, the body is cached under "cartoonRecommend" and the
					// banner is redrawn; otherwise the current banner stays.
					if("request_success".equals(conf.failureMessage)){
						String content = conf.action;
						programDatas = ResponseParser.parseProgram(content);
						if (programDatas != null && programDatas.getList() != null && programDatas.getList().size() > 0) {
							cacheDb.saveCache("cartoonRecommend", content);
							refreshData();
						}
					}
					break;
			}
			return true;
		}
	};
	
	/**
	 * Builds the grid for categories[index], where index comes from the reply and not from
	 * categoryIndex, then appends the grid to both the container and gridItems.
	 */
	private void addCategoryGrid(ProgramDatas programList, int index) {
		GridItemView item = new GridItemView(getActivity());
		gridItems.add(item);
		layoutContainer.addView(item);
		// gridIndex equals the size gridItems had before the add, so this gets the item just
		// created.
		gridItems.get(gridIndex).setCategoryData(categories.get(index));
		gridItems.get(gridIndex).setImgIconResource(categories.get(index).getLogo());
		gridItems.get(gridIndex).setTxtName(categories.get(index).getName());
		gridItems.get(gridIndex).setProgramTotalNum(programList.getTotalNum());
		gridItems.get(gridIndex).setPrograms(programList.getList(),typeCode);
		gridItems.get(gridIndex).setOnItemclickListener(new GridItemView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(int position, List<ProgramList> programs,
					CategoryDatas data, int totalNum) {
				long currentTime = System.currentTimeMillis();
				// 400 ms debounce through the shared lastClickTime.
				if (currentTime - lastClickTime > 400) {
					lastClickTime = currentTime;
					cacheCategory(data);
					openProgram(programs, homeMenu.getmName(), homeMenu.getmId(), position, totalNum);
				}
			}
		});
		gridItems.get(gridIndex).setOnclickListener(new GridItemView.OnMoreClickListener() {
			
			@Override
			public void onMoreClick(CategoryDatas data, int position, int totalNum) {
				if (data != null) {
					// The category screen opens only when totalNum is below position; otherwise a
					// "no more" toast is shown.
					if (totalNum < position) {
						openCategory(data, TAG, homeMenu);
					}else {
						toast.show(getResources().getString(R.string.no_more_resource));
					}
				}else {
					toast.show(getResources().getString(R.string.no_more_resource));
				}
			}
		});
		
		// This increment is what moves the handler's chain on to the next category.
		categoryIndex ++;
		gridIndex ++;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastClickTime > 400) {
			lastClickTime = currentTime;
			switch (parent.getId()) {
			case R.id.gridview_history_record:/*历史记录*/
				// position indexes historyList, the same list given to the adapter in
				// getCurrentVideoInfo.
				openVideo(historyList, historyList.get(position), position);
				break;

			default:
				break;
			}
		}
	}

 
	@Override
	protected final void onFragmentHidden() {
		// Cancels the category-list request, the banner request and each per-category request by
		// the tags they were sent with.
		request.cancel(TAG);
		request.cancel("cartoonRecommendTag");
		if (tags != null && tags.size() > 0) {
			for (int i = 0; i < tags.size(); i++) {
				request.cancel(tags.get(i));
			}
		}
	}

	@Override
	protected final void onFragmentShown() {
		((MainActivity) getActivity()).setWindowBackground(R.color.cartoon_bg);
		// A partial load is discarded and rebuilt from index 0, so grids are not added twice; once
		// allLoaded is set, the existing grids are kept.
		if (!allLoaded) {
			categoryIndex = 0;
			gridIndex = 0;
			gridItems = null;
			gridItems = new ArrayList<GridItemView>();
			if (layoutContainer != null) {
				layoutContainer.removeAllViews();
			}
			loadCategories();
		}
	}
	
	public final void getCurrentVideoInfo() {
		if (historyTable != null && historyTable.getVideoCount() > 0) {
			// Five items share the screen width minus 40 dp: on a 1080-pixel screen where 40 dp is
			// 120 px, each item is (1080 - 120) / 5 = 192 px wide.
			int itemWidth = (screenWidth - DensityUtil.dip2px(getActivity(), 40.0F)) / 5;
			// The "more" tile appears only with five or more saved videos.
			if (historyTable.getVideoCount() > 4) {
				moreHistoryLayout.setVisibility(View.VISIBLE);
				ScreenUtil.setViewSize(moreHistoryLayout, itemWidth - 25, itemWidth);
			}
			historyLayout.setVisibility(View.VISIBLE);
			historyList = historyTable.getAllVideoInfos();
			// The adapter is created once and later refreshed with the new list.
			if (historyAdapter == null) {
				historyAdapter = new HistoryAdapter(getActivity(), itemWidth, historyList);
				historyGrid.setAdapter(historyAdapter);
			}else {
				historyAdapter.setVideos(historyList);
				historyAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onProgramClick(ProgramList program) {
		// Nothing happens unless checkMobileNetSwitch returns true.
		if (NetworkUtils.checkMobileNetSwitch(getActivity())) {
			/*栏目推荐资源播放*/
			if (program != null && homeMenu != null) {
				List<ProgramList> programs = new ArrayList<ProgramList>();
				// When the tapped item has media type 1, the play list keeps only items whose
				// media type is not 0; if that leaves nothing, or the type differs, the whole
				// banner list is used.
				if (program.getMediaType() == 1) {
					for (int i = 0; i < programDatas.getList().size(); i++) {
						if (programDatas.getList().get(i).getMediaType() != 0) {
							programs.add(programDatas.getList().get(i));
						}
					}
				}
				if (programs.size() <= 0) {
					programs = programDatas.getList();
				}
				// The start position is the index of the item with the tapped id, or 0 when none
				// matches; the list length is passed as the total.
				int position = 0;
				for (int i = 0; i < programs.size(); i++) {
					if (programs.get(i).getId() == program.getId()) {
						position = i;
						break;
					}
				}
				int mediaLen = programs.size();
				super.cacheMenuCategory(homeMenu);
				super.openProgram(programs, homeMenu.getmName(), homeMenu.getmId(), position, mediaLen);
			}
		}
	}

	
	@Override
	public final void onLoadMore() {
		// While categories remain, the next one is requested as type 8; otherwise the load state
		// is closed one second later through message 25.
		if (categories != null && categoryIndex < categories.size()) {
			updateIndicator(8);
		}else {
			goTopImage.setImgResourse(R.mipmap.icon_top);
			goTopImage.hideTexts();
			delayHandler.sendDelayed(25, 1000L);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops pending messages and posted scroll runnables so none of them reach the views after
		// they are destroyed.
		delayHandler.removeAllMessages();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
