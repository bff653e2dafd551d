/*
 * Drives one home-menu tab: it loads a two-level category tree, pages a grid of programs, shows a
 * recommendation banner and a watch-history strip, and sends clicks to the base class's open
 * methods. Network work is chained through messageCallback. The top-level category reply picks the
 * sort_type entry and requests its sub-categories, the sub-category reply fills sortGrid and asks
 * for the first program page, and a page reply can then start the recommendation request while
 * recommendPending is true. Each successful reply's JSON is saved in CacheDatabase under a fixed
 * key and parsed again from there when a request fails or the device is offline. The fields
 * programs, maxCount and totalNum are shared by the page replies, onLoadMore and onScrollChanged
 * to pick offsets, page sizes and the position counter.
 */
package com.belmenex.childrensapp.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.MainActivity;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.CategoryAdapter2;
import com.belmenex.childrensapp.adapter.HistoryAdapter;
import com.belmenex.childrensapp.adapter.ProgramGridAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.datas.ProgramDatas;
import com.belmenex.childrensapp.datas.ProgramList;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.CacheDatabase;
import com.belmenex.childrensapp.db.VideoInfoCache;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.uistytle.BaseViewPager;
import com.belmenex.childrensapp.uistytle.GoTopImage;
import com.belmenex.childrensapp.uistytle.GoTopScrollView;
import com.belmenex.childrensapp.uistytle.PullToRefreshLayout;
import com.belmenex.childrensapp.uistytle.ScrollGridView;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单栏目的fragment
 * 
 */
public class StoryFragment extends BaseHomeFragment implements
		AdapterView.OnItemClickListener, 
		PathConstants,GoTopScrollView.OnScrollChangedListener ,PullToRefreshLayout.OnRefreshListener{

	/** 请求标签 */
	public static final String TAG = StoryFragment.class.getSimpleName();
	/**
	 * Upper bound on how many programs are paged into moreGrid. It starts at 90, is lowered to a
	 * smaller server total, and is set to the reported total when a page comes back empty.
	 */
	private int maxCount = 90;
	// 导航图片轮播
	private LinearLayout adIndicator = null;
	/**
	 * Handed to the base class in initAdapter, together with adIndicator, as its viewPager and
	 * indicatorLayout.
	 */
	private BaseViewPager adViewPager = null;
	private PullToRefreshLayout refreshLayout = null;
	private LinearLayout historyLayout = null;
	private TextView moreText = null;
	private ScrollGridView sortGrid = null;
	private ScrollGridView historyGrid = null;
	private GridView moreGrid = null;
	private RelativeLayout moreHistoryLayout = null;
	private GoTopScrollView scrollView = null;
	/**
	 * Looked up in the activity's layout rather than rootView. It is shown once the scroll offset
	 * reaches 1500.
	 */
	private GoTopImage gotoTopImage = null;
	private List<VideoInfoData> historyVideos = null;
	private CategoryAdapter2 sortAdapter = null;
	private HistoryAdapter historyAdapter = null;
	private ProgramGridAdapter moreAdapter = null;

	private ScreenUtil layoutHelper = null;
	/**
	 * Content kind passed to ProgramGridAdapter: 1, 2, 3 or 4 by the menu name in initData, and 0
	 * when no name matches.
	 */
	private int categoryType = 0;
	private ChildrenApplication app = null;
	private VolleyRequest request = null;
	public HomeMenuDatas menu = null;

	private CacheDatabase cacheDb = null;

	private List<CategoryDatas> sortCategories = null; // 一级目录
	private List<CategoryDatas> subCategories = null; // 二级目录

	private TextView sortText = null;
	private NetworkImageView sortImage = null;
	private ImageLoader imageLoader = null;

	private ChildToast toast = null;

	/**
	 * Recommendation list behind the banner and onProgramClick. It comes from the "storyRecommend"
	 * cache in initHeader or from a fresh LOAD_RECOMMEND_FINISHED reply.
	 */
	private ProgramDatas recommendData = null;
	/**
	 * While true, every program page reply calls requestRecommend again. Only a successful
	 * recommendation reply clears it, or initHeader when it requests directly.
	 */
	private boolean recommendPending = true;

	/**
	 * Time of the last accepted grid click, used by onItemClick to drop clicks that come within
	 * 400 ms of it.
	 */
	private long lastClickTime = 0;
	/**
	 * Programs paged so far. Its size is the start offset of the next page request.
	 */
	private List<ProgramList> programs = null;
	/**
	 * Server total from the latest non-empty page. Until one arrives it is 0, which keeps
	 * requestMorePrograms at its default page size of 18.
	 */
	private int totalNum = 0;
	private VideoInfoCache history = null;
	/**
	 * Set in initViews and used by getCurrentVideoInfo to size history items, so initViews has to
	 * run before the history is read.
	 */
	private int screenWidth = 0;
	// 二级目录添加"更多"
	public CategoryDatas moreCategory = null;
	/**
	 * Created in onCreate before any request runs, because every request reports back through it
	 * to messageCallback.
	 */
	private MessageHandler messageHandler = null;
	/**
	 * Receives every request result. msg.obj is a RequestConfig whose failureMessage equals
	 * "request_success" on success, and whose action then holds the response JSON.
	 */
	private Handler.Callback messageCallback = new Handler.Callback() {

		@Override
		public final boolean handleMessage(Message msg) {
			RequestConfig config = null;
			switch (msg.what) {
			// 请求一级目录完成
			case LOAD_STORY_CATEGORY_FINISHED:
				String url = null;
				config = (RequestConfig) msg.obj;
				if ("request_success".equals(config.failureMessage)) {

					String json = config.action;

					// An unparsable or empty reply falls through to the else branch and uses the
					// cached top-level JSON instead.
					sortCategories = ResponseParser.parseCategories(json);

					if (sortCategories != null && sortCategories.size() > 0) {
						bindSortHeader();
						// The JSON is cached only after it parsed into at least one category, so a
						// bad reply never overwrites a good cache.
						cacheDb.saveCache("storyCategory", json);
						// The category named by R.string.sort_type supplies the header and the
						// sub-category URL. Index 0 is used when no name matches.
						int sortIndex = 0;
						for (int i = 0; i < sortCategories.size(); i++) {
							if (getResources().getString(R.string.sort_type)
									.toString()
									.equals(sortCategories.get(i).getName())) {
								sortIndex = i;
								break;
							}
						}
						// Each "%" in the server URL is doubled so that String.format keeps it as
						// a literal percent sign.
						final String subCategoryUrl = CommonUtils
								.appendUrlParam(
										sortCategories.get(sortIndex)
												.getSubCategoryUrl().replace("%", "%%"),
										"usertoken=%1$s&type=AndroidMobile");

						// Filling %1$s with the text "%s" leaves a "%s" slot where the user token
						// goes. The doubled percent signs turn back into single ones.
						url = String.format(subCategoryUrl, "%s");
						request.configure(messageHandler,
								LOAD_STORY_CATEGORY_SORT_FINISHED, url, TAG);
						request.execute();
					} else {
						// Without cached categories this chain ends here. onFragmentShown retries
						// later, because subCategories is still empty.
						boolean loadCache = loadCategoryCache();
						if (loadCache) {
							bindSortHeader();
							int sortIndex = 0;
							for (int i = 0; i < sortCategories.size(); i++) {
								if (getResources()
										.getString(R.string.sort_type)
										.toString()
										.equals(sortCategories.get(i).getName())) {
									sortIndex = i;
									break;
								}
							}
							final String subCategoryUrl = CommonUtils
									.appendUrlParam(
											sortCategories.get(sortIndex)
													.getSubCategoryUrl().replace("%", "%%"),
											"usertoken=%1$s&type=AndroidMobile");

							url = String.format(subCategoryUrl, "%s");
							request.configure(messageHandler,
									LOAD_STORY_CATEGORY_SORT_FINISHED, url, TAG);
							request.execute();
						}
					}
				} else {
					// A failed request takes the same cache fallback as an empty reply.
					boolean loadCache = loadCategoryCache();
					if (loadCache) {

						bindSortHeader();
						int sortIndex = 0;
						for (int i = 0; i < sortCategories.size(); i++) {
							if (getResources().getString(R.string.sort_type)
									.toString()
									.equals(sortCategories.get(i).getName())) {
								sortIndex = i;
								break;
							}
						}
						final String subCategoryUrl = CommonUtils
								.appendUrlParam(
										sortCategories.get(sortIndex)
												.getSubCategoryUrl().replace("%", "%%"),
										"usertoken=%1$s&type=AndroidMobile");

						url = String.format(subCategoryUrl, "%s");
						request.configure(messageHandler,
								LOAD_STORY_CATEGORY_SORT_FINISHED, url, TAG);
						request.execute();
					}
				}
				break;
			// 请求二级目录完成
			case LOAD_STORY_CATEGORY_SORT_FINISHED:
				config = (RequestConfig) msg.obj;
				if ("request_success".equals(config.failureMessage)) {
					String json = config.action;
					// The second-level list feeds sortGrid. Like the first level, it is cached
					// under "storyCategortSort" only when non-empty.
					subCategories = ResponseParser.parseCategories(json);
					if (subCategories != null && subCategories.size() > 0) {
						cacheDb.saveCache("storyCategortSort", json);
						updateSortGrid();
					} else {
						boolean loadCache = loadSubCategoryCache();
						if (loadCache) {
							updateSortGrid();
						}
					}
				} else {
					boolean loadCache = loadSubCategoryCache();
					if (loadCache) {
						updateSortGrid();
					}
				}
				// Runs whether or not sub-categories loaded. It needs only sortCategories to find
				// the program list URL.
				requestMorePrograms();
				break;
			// 请求全部节目完成
			case LOAD_PROGRAM_FINISHED:
				// Same merge as LOAD_NEXT_PAGE_FINISHED, but without closing the pull-up
				// indicator.
				boolean isAddMore = false;
				config = (RequestConfig) msg.obj;
				if ("request_success".equals(config.failureMessage)) {
					ProgramDatas programdata = ResponseParser
							.parseProgram(config.action);
					if (programdata != null
							&& programdata.getReturnCode().equals("0")) {
						if (programdata.getList() != null
								&& programdata.getList().size() > 0) {
							// Lowers the cap to the server total. For example, a total of 40 turns
							// maxCount 90 into 40, while a total of 200 leaves 90.
							totalNum = programdata.getTotalNum();
							if (totalNum < maxCount) {
								maxCount = totalNum;
							}
							// Second counter text on the scroll view. onScrollChanged sets the
							// first one with the current position.
							scrollView.setText2(String.valueOf(maxCount));
							programs.addAll(programdata.getList());
							isAddMore = true;
						} else {
							if (programdata != null) {
								// An empty page takes the server total as the cap. With a total of
								// 0, onLoadMore then finds programs.size() < 0 false and posts
								// NO_MORE_PAGES.
								maxCount = programdata.getTotalNum();
							}
						}
					}
				}
				// The adapter is reused when present, so the list just grows. ScreenUtil then
				// resizes moreGrid to fit the new row count.
				if (isAddMore) {
					if (moreAdapter == null) {
						moreAdapter = new ProgramGridAdapter(getActivity(),
								programs, categoryType);
						moreGrid.setAdapter(moreAdapter);
					} else {
						moreAdapter.setData(programs);
					}
					ScreenUtil.setGridViewHeight(moreGrid);
				}
				// Recommendations are requested only after the program page reply, so both
				// requests are not in flight at once at startup.
				if (recommendPending)
					requestRecommend();
				break;
			// 请求推荐完成
			case LOAD_RECOMMEND_FINISHED:
				config = (RequestConfig) msg.obj;
				if ("request_success".equals(config.failureMessage)) {
					// Cleared on any successful reply, even an empty one, so paging stops
					// re-requesting. The banner is refreshed only when there are items.
					recommendPending = false;
					String json = config.action;
					recommendData = ResponseParser.parseProgram(json);
					if (recommendData != null
							&& recommendData.getList() != null
							&& recommendData.getList().size() > 0) {
						cacheDb.saveCache("storyRecommend", json);
						refreshData();
					}
				}
				break;
			// 加载下一页完成
			case LOAD_NEXT_PAGE_FINISHED:
				// Closed first, so the pull-up indicator finishes even when the request failed or
				// the page is empty.
				refreshLayout.loadMoreFinish(0);
				boolean isRefresh = false;
				config = (RequestConfig) msg.obj;
				if ("request_success".equals(config.failureMessage)) {
					ProgramDatas nextData = ResponseParser.parseProgram(config.action);
					if (nextData != null
							&& nextData.getReturnCode()
									.equals("0")) {
						if (nextData.getList() != null
								&& nextData.getList().size() > 0) {
							totalNum = nextData.getTotalNum();
							if (totalNum < maxCount) {
								maxCount = totalNum;
							}
							scrollView.setText2(String.valueOf(maxCount));
							programs.addAll(nextData.getList());
							isRefresh = true;
						} else {
							if (nextData != null) {
								// Same cap rule as the first page: an empty page sets maxCount to
								// the server total.
								maxCount = nextData.getTotalNum();
							}
						}
					}
				}

				if (isRefresh) {
					if (moreAdapter == null) {
						moreAdapter = new ProgramGridAdapter(getActivity(), programs,
								categoryType);
						moreGrid.setAdapter(moreAdapter);
					} else {
						moreAdapter.setData(programs);
					}
					ScreenUtil.setGridViewHeight(moreGrid);
				}
				if (recommendPending)
					requestRecommend();
				break;
			// Posted by onLoadMore one second after it finds nothing left to load. The refresh
			// layout may already be gone, hence the null check.
			case NO_MORE_PAGES:
				if (refreshLayout != null) {
					refreshLayout.loadMoreFinish(6);
				}
				break;
			}

			// Every message is reported as handled, including codes this switch does not list.
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler has to exist before initState issues the first request.
		messageHandler = new MessageHandler(messageCallback);
		app = ChildrenApplication.getInstance();
		toast = new ChildToast(getActivity());
		// Called only to set up the shared Volley manager with the application context. Its return
		// value is unused, and newImageLoader is called after it.
		VolleyManager.getInstance(getActivity().getApplicationContext());
		imageLoader = VolleyManager.newImageLoader();
		cacheDb = new CacheDatabase(getActivity());
		request = new VolleyRequest(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.story_layout;
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	protected final void initViews() {
		layoutHelper = new ScreenUtil();
		screenWidth = ScreenUtil.getScreenWidth(getActivity());

		adIndicator = (LinearLayout) rootView
				.findViewById(R.id.ad_viewpager_indicator);
		adViewPager = (BaseViewPager) rootView.findViewById(R.id.ad_viewPager);

		refreshLayout = (PullToRefreshLayout) rootView
				.findViewById(R.id.story_refresh_view);
		scrollView = (GoTopScrollView) rootView.findViewById(R.id.scroll);
		gotoTopImage = (GoTopImage) getActivity().findViewById(
				R.id.goto_top);

		// Enables the position and total counters that the page replies and onScrollChanged write
		// into.
		scrollView.setShowCount(true);

		sortGrid = (ScrollGridView) rootView
				.findViewById(R.id.gridview_story_sort);
		historyGrid = (ScrollGridView) rootView
				.findViewById(R.id.gridview_history_record);

		moreHistoryLayout = (RelativeLayout) rootView
				.findViewById(R.id.more_history_layout);
		// Both history views stay hidden until getCurrentVideoInfo finds at least one saved video.
		moreHistoryLayout.setVisibility(View.GONE);

		moreGrid = (GridView) rootView.findViewById(R.id.gridview_more);

		historyLayout = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_history);
		historyLayout.setVisibility(View.GONE);

		sortText = (TextView) rootView.findViewById(R.id.story_sort_textView);
		sortImage = (NetworkImageView) rootView
				.findViewById(R.id.story_sort_imageView);
		moreText = (TextView) rootView.findViewById(R.id.text_more);
		// menu is public and may not be set yet, so the "more" caption is built only when it is.
		if (menu != null) {
			moreText.setText(getResources().getString(R.string.more_text)
					+ menu.getmName());
		}

	}

	@Override
	protected final void initListeners() {
		// One listener instance serves all three grids. onItemClick tells them apart by the parent
		// view id.
		refreshLayout.setOnRefreshListener(this);
		moreGrid.setOnItemClickListener(this);
		sortGrid.setOnItemClickListener(this);
		historyGrid.setOnItemClickListener(this);
		scrollView.setScrollViewListener(this);
		// 更多的历史记录点击事件
		moreHistoryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens the history screen for this tab's menu.
				StoryFragment.super.openHistory(menu);
			}
		});

	}

	@Override
	protected final void initData() {
		// Maps the menu name to the numeric kind. For example, a menu named like R.string.song
		// gives categoryType 3.
		if (menu != null) {
			// 1、百科;2、故事;3、儿歌;4、动画
			if (getResources().getString(R.string.story).equals(menu.getmName())) {
				categoryType = 2;
			} else if (getResources().getString(R.string.song).equals(menu.getmName())) {
				categoryType = 3;
			} else if (getResources().getString(R.string.cartoon).equals(menu.getmName())) {
				categoryType = 4;
			} else if (getResources().getString(R.string.cyclopedia).equals(menu.getmName())) {
				categoryType = 1;
			}
		}
		if (menu != null) {
			history = super.getHistoryDatabase(menu.getmName());
		}
		// Uses the base class's history store for this menu when it has one, else a local
		// "StoryHistory" cache.
		if (history == null) {
			history = new VideoInfoCache(getActivity(),
					"StoryHistory");
		}
		getCurrentVideoInfo();

		// Starts with an empty list. updateSortGrid later swaps in the real items through
		// setItems.
		sortAdapter = new CategoryAdapter2(getActivity(),new ArrayList<CategoryDatas>());
		sortGrid.setAdapter(sortAdapter);

		// programs is created here and handed to the adapter. Page replies add to it and call
		// setData.
		programs = new ArrayList<ProgramList>();
		moreAdapter = new ProgramGridAdapter(getActivity(), programs,
				categoryType);
		moreGrid.setAdapter(moreAdapter);
		scrollView.setScrollListener(gotoTopImage);
	}

	@Override
	protected final void initHeader() {
		// Recreated here in case this runs with cacheDb still null.
		if (cacheDb == null) {
			cacheDb = new CacheDatabase(getActivity());
		}
		if (cacheDb.getCache("storyRecommend") != null) {
			String recommendCache = cacheDb.getCache("storyRecommend");
			if (recommendCache != null && !TextUtils.isEmpty(recommendCache)) {
				recommendData = ResponseParser.parseProgram(recommendCache);
				if (recommendData != null
						&& recommendData.getList() != null
						&& recommendData.getList().size() > 0) {
					// A cached banner is shown at once, and a fresh copy is still requested after
					// the first program page through recommendPending.
					recommendPending = true;
					super.setProgramList(recommendData.getList());
					super.initBanner();
				} else {
					// With no usable cache it requests now and clears recommendPending, so page
					// replies do not send a second request.
					recommendPending = false;
					requestRecommend();
				}

			} else {
				recommendPending = false;
				requestRecommend();
			}
		} else {
			recommendPending = false;
			requestRecommend();
		}
	}

	/**
	 * Asks for the first five recommended programs (start 0, total 5) with image lists. It does
	 * nothing if the menu or its URL is missing.
	 */
	private void requestRecommend() {
		if (menu != null && menu.getmProgramListUrl() != null) {
			String url = String.format(CommonUtils.appendUrlParam(menu.getmProgramListUrl().replace("%", "%%"), "usertoken=%1$s&start=%2$d&total=%3$d&isGetImgList=1&type=AndroidMobile"), "%s",0,5);
			// Its own tag lets onFragmentHidden cancel this request apart from the category and
			// page requests.
			request.configure(messageHandler, LOAD_RECOMMEND_FINISHED,url,"storyRecommendTag");
			request.execute();
		}
	}

	@Override
	protected final void refreshData() {
		// Rebuilds the banner only for a non-empty list. An empty reply keeps whatever is already
		// shown.
		if (recommendData != null && recommendData.getList() != null && recommendData.getList().size() > 0) {
			super.setProgramList(recommendData.getList());
			super.initBanner();
		}
	}

	@Override
	public final boolean handleTouch(MotionEvent ev) {
		// Forwards the touch to the scroll view and always returns false.
		if (scrollView != null) {
			scrollView.handleTouch(ev);
		}
		return false;
	}

	@Override
	protected final void initAdapter() {
		viewPager = adViewPager;
		indicatorLayout = adIndicator;
	}

	@Override
	protected final void initState() {
		// Starts the whole load chain: categories, then sub-categories, then programs, then
		// recommendations.
		requestCategories();
	}

	/**
	 * 请求一级目录
	 */
	private void requestCategories() {
		// Online, it issues the top-level request only when the menu has a sub-category URL.
		// Otherwise nothing is requested.
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			String url = null;
			if (menu != null && menu.getmSubCategoryUrl() != null) {
				final String categoryUrl = CommonUtils.appendUrlParam(
						menu.getmSubCategoryUrl().replace("%", "%%"), "usertoken=%1$s&type=AndroidMobile");
				url = String.format(categoryUrl, "%s");
				request.configure(messageHandler,
						LOAD_STORY_CATEGORY_FINISHED, url, TAG);

				request.execute();
			}

		} else {
			// Offline, it shows a toast and builds the header and grid from cache only. No program
			// pages or recommendations are requested on this path.
			toast.show(getResources().getString(
					R.string.network_invalid));
			boolean loadCache = loadCategoryCache();
			if (loadCache) {
				bindSortHeader();
				// Its result is ignored. updateSortGrid runs even if no sub-category cache exists.
				loadSubCategoryCache();
				updateSortGrid();
			}
		}
	}

	/**
	 * 加载一级目录缓存
	 */
	private boolean loadCategoryCache() {
		String categoryCache = cacheDb.getCache("storyCategory");
		if (categoryCache != null && !TextUtils.isEmpty(categoryCache)) {
			sortCategories = ResponseParser.parseCategories(categoryCache);
		}
		// The result is judged on the field, so when the cache is empty a list loaded earlier
		// still counts as success.
		return sortCategories != null && sortCategories.size() > 0 ? true
				: false;
	}

	/**
	 * 加载二级目录缓存
	 */
	private boolean loadSubCategoryCache() {
		String subCategoryCache = cacheDb.getCache("storyCategortSort");
		if (subCategoryCache != null && !TextUtils.isEmpty(subCategoryCache)) {
			subCategories = ResponseParser.parseCategories(subCategoryCache);
		}
		// The same holds here: an earlier subCategories list counts when the cache is empty.
		return subCategories != null && subCategories.size() > 0 ? true : false;
	}

	/**
	 * 请求全部节目
	 */
	private void requestMorePrograms() {
		// The offset is the number of programs already held. For example, 36 loaded programs give
		// start=36.
		int startPos = programs == null ? 0 : programs.size();

		if (startPos < 0)
			startPos = 0;
		int total = 18;
		// The page shrinks only once a total is known. For example, with maxCount 90 and 81
		// loaded, total becomes 9.
		if (totalNum != 0 && (maxCount - startPos) < 18) {
			total = maxCount - startPos;
		}

		if (sortCategories != null && sortCategories.size() > 0) {
			int position = 0;
			for (int i = 0; i < sortCategories.size(); i++) {
				// isAdded is checked because getResources fails on a fragment that is not
				// attached. A detached fragment matches nothing and falls back to index 0.
				if (isAdded()
						&& getResources().getString(R.string.more_story)
								.toString().equals(sortCategories.get(i).getName())) {
					position = i;
					break;
				}
			}

			String programListUrl = sortCategories.get(position)
					.getProgramListUrl();
			String url;
			// A category without a program URL sends no request, so the page indicator is not
			// closed on this path.
			if (programListUrl != null) {
				final String PROGRAM_URL_PARAM = CommonUtils
						.appendUrlParam(programListUrl.replace("%", "%%"),
								"usertoken=%1$s&start=%2$d&total=%3$d&type=AndroidMobile");
				url = String.format(PROGRAM_URL_PARAM, "%s", startPos,
						total);
				request.configure(messageHandler,
						LOAD_NEXT_PAGE_FINISHED, url, TAG);
				request.execute();
			}
		}
	}

	/**
	 * 绑定页面header
	 */
	private void bindSortHeader() {
		// Runs only with categories present. It uses the same sort_type lookup as messageCallback,
		// so the header matches the category whose sub-categories are requested.
		if (sortCategories != null && sortCategories.size() > 0) {
			int position = 0;
			for (int i = 0; i < sortCategories.size(); i++) {
				if (getResources().getString(R.string.sort_type).equals(
						sortCategories.get(i).getName())) {
					position = i;
					break;
				}
			}

			sortText.setText(sortCategories.get(position).getName());
			// The local sort icon is shown while the logo loads and if it fails.
			sortImage.setDefaultImageResId(R.mipmap.sort_icon);
			sortImage.setErrorImageResId(R.mipmap.sort_icon);
			sortImage.setImageUrl(sortCategories.get(position).getLogo(),
					imageLoader);
		}
	}

	/**
	 * 二级目录添加"更多"
	 */
	private void updateSortGrid() {
		// When moreCategory is set, the list is rebuilt in place. Entries named like
		// R.string.cyclopedia are dropped, at most nine others are kept, and moreCategory is added
		// last.
		if (moreCategory != null) {
			if (subCategories != null && subCategories.size() > 0) {
				List<CategoryDatas> sortList = new ArrayList<CategoryDatas>();
				for (int i = 0; i < subCategories.size(); i++) {
					sortList.add(subCategories.get(i));
				}
				// Copied before clearing, because the same list object is refilled. For example,
				// 12 entries with one cyclopedia give the first 9 of the other 11, plus "more",
				// for 10 in all.
				subCategories.clear();
				for (int i = 0; i < sortList.size(); i++) {
					if (!(getResources().getString(R.string.cyclopedia)
							.equals(sortList.get(i).getName()))) {
						if (subCategories.size() < 9) {
							subCategories.add(sortList.get(i));
						}
					}
				}
				subCategories.add(moreCategory);
			}
		}

		// Shares the subCategories object with the adapter, so onItemClick positions match grid
		// cells.
		if (sortAdapter == null) {
			sortAdapter = new CategoryAdapter2(getActivity(), subCategories);
			sortGrid.setAdapter(sortAdapter);
		} else {
			sortAdapter.setItems(subCategories);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Debounce: a click within 400 ms of the last accepted one is dropped and does not reset
		// the timer.
		long currentClickTime = System.currentTimeMillis();
		if (currentClickTime - lastClickTime > 400) {
			lastClickTime = currentClickTime;
		} else
			return;
		switch (parent.getId()) {
		case R.id.gridview_story_sort:
			if (subCategories != null && subCategories.size() > 0) {
				// The position indexes subCategories directly, including the trailing moreCategory
				// entry added by updateSortGrid.
				CategoryDatas subCategory = subCategories.get(position);
				if (subCategory != null) {
					openCategory(subCategory, TAG, menu);

				} else {
					toast.show(getResources().getString(R.string.no_more_resource));
				}
			} else {
				toast.show(getResources().getString(R.string.no_more_resource));
			}
			break;

		case R.id.gridview_more:
			// moremenu is the same object as menu, so the URL set below also changes menu's
			// program list URL.
			HomeMenuDatas moremenu = menu;
			int morePosition = 0;
			if (sortCategories != null && sortCategories.size() > 0) {
				for (int i = 0; i < sortCategories.size(); i++) {
					if (getResources().getString(R.string.more_story).toString()
							.equals(sortCategories.get(i).getName())) {
						morePosition = i;
						break;
					}
				}
				moremenu.setmProgramListUrl(sortCategories.get(morePosition)
						.getProgramListUrl());
			}
			// The menu is cached, then the whole paged list opens at the clicked position, with
			// totalNum as the count.
			super.cacheMenuCategory(moremenu);
			super.openProgram(programs, menu.getmName(), menu.getmId(),
					position, totalNum);
			break;

		case R.id.gridview_history_record:
			if (historyVideos != null && historyVideos.size() > 0) {
				// Plays from the full history list, starting at the tapped entry.
				super.openVideo(historyVideos, historyVideos.get(position), position);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected final void onProgramClick(ProgramList data) {
		// Acts only when the mobile-network check passes, and needs both a menu and loaded
		// recommendations.
		if (NetworkUtils.checkMobileNetSwitch(getActivity())) {
			// 传递所有推荐数据进行播放
			if (menu != null && recommendData != null) {
				List<ProgramList> playList = new ArrayList<ProgramList>();
				// For an item with media type 1, the playlist keeps only recommendations whose
				// media type is not 0.
				if (data.getMediaType() == 1) {
					for (int i = 0; i < recommendData.getList().size(); i++) {
						if (recommendData.getList().get(i).getMediaType() != 0) {
							playList.add(recommendData.getList().get(i));
						}
					}
				}
				// If that filter left nothing, or the item is another type, the whole
				// recommendation list is played.
				if (playList.size() <= 0) {
					playList = recommendData.getList();
				}
				int position = 0;
				// Finds the clicked program by id. If it is not found, playback starts at index 0.
				for (int i = 0; i < playList.size(); i++) {
					if (playList.get(i).getId() == data.getId()) {
						position = i;
						break;
					}
				}
				super.cacheMenuCategory(menu);
				super.openProgram(playList, menu.getmName(), menu.getmId(),
						position, playList.size());
			}
		}
	}

	@Override
	protected final void onFragmentHidden() {
		// Cancels both in-flight request tags so hidden tabs stop loading. Their replies are not
		// delivered.
		request.cancel(TAG);
		request.cancel("storyRecommendTag");
	}

	@Override
	protected final void onFragmentShown() {
		((MainActivity) getActivity()).setWindowBackground(R.color.story_bg);
		// Only a tab whose sub-categories never loaded reloads on show. Both levels are reset
		// first so caches are read again.
		if (subCategories == null
				|| (subCategories != null && subCategories.size() <= 0)) {
			sortCategories = null;
			subCategories = null;
			requestCategories();
		}
	}

	/**
	 * 获取历史记录
	 * */
	public final void getCurrentVideoInfo() {
		// Does nothing when history is empty, leaving both history views as they are.
		if (history != null && history.getVideoCount() > 0) {
			// Each item is a fifth of the screen less 40dp. For example, 1080 px at density 3
			// gives (1080 - 120) / 5 = 192.
			int width_item = (screenWidth - DensityUtil.dip2px(getActivity(), 40.0F)) / 5;

			// With more than four videos, the "more" tile is shown at 25 px narrower than an item.
			if (history.getVideoCount() > 4) {
				moreHistoryLayout.setVisibility(View.VISIBLE);
				ScreenUtil.setViewSize(moreHistoryLayout, width_item - 25, width_item);
			}
			historyLayout.setVisibility(View.VISIBLE);
			historyVideos = history.getAllVideoInfos();
			// The first call creates the adapter with the item width, and later calls only swap
			// the video list.
			if (historyAdapter == null) {
				historyAdapter = new HistoryAdapter(getActivity(), width_item, historyVideos);
				historyGrid.setAdapter(historyAdapter);
			} else {
				historyAdapter.setVideos(historyVideos);
				historyAdapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	public final void onLoadMore() {
		// 加载全部节目
		if ((programs != null && programs.size() < maxCount)
				&& sortCategories != null && sortCategories.size() > 0) {
			// Another page is loaded only while fewer than maxCount programs are held and
			// categories exist to find the URL.
			requestMorePrograms();
		} else if (messageHandler != null) {
			// With nothing left to page, the indicator is closed after a one-second delay through
			// NO_MORE_PAGES.
			messageHandler.sendDelayed(NO_MORE_PAGES,	1000L);
		}
	}

	@Override
	public final void onScrollChanged(GoTopScrollView goTopScrollView, int l, int t) {
		// Below an offset of 1500 the go-top image is hidden and the counter is left unchanged.
		if (t >= 1500) {
			gotoTopImage.setVisibility(View.VISIBLE);

			// pointToPosition returns -1 when no item is at the point, which makes first equal 2.
			int first = moreGrid.pointToPosition(l, t) + 3;
			// With no item under the point, the counter falls back to the last visible position
			// plus one.
			if (first == 2) {
				goTopScrollView.setText1(String.valueOf(moreGrid
						.getLastVisiblePosition() + 1));
			} else if (first + maxCount % 3 >= maxCount) {
				goTopScrollView.setText1(String.valueOf(maxCount));
			} else
				goTopScrollView.setText1(String.valueOf(first + maxCount % 3));
			// Re-registers the go-top image as the scroll listener on every deep scroll.
			goTopScrollView.setScrollListener(gotoTopImage);

		} else {
			gotoTopImage.setVisibility(View.GONE);
		}
	}
	
	/*
	 * 消息类型
	 */
	private static final int LOAD_STORY_CATEGORY_FINISHED = 5;
	/**
	 * msg.what values that messageCallback switches on. Requests receive them through
	 * request.configure, and onLoadMore posts NO_MORE_PAGES.
	 */
	private static final int LOAD_STORY_CATEGORY_SORT_FINISHED = 6;
	private static final int LOAD_RECOMMEND_FINISHED = 12;
	private static final int LOAD_PROGRAM_FINISHED = 17;
	private static final int LOAD_NEXT_PAGE_FINISHED = 18;
	private static final int NO_MORE_PAGES = 25;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued replies and the delayed NO_MORE_PAGES, so messageCallback does not touch
		// views after destruction.
		messageHandler.removeAllMessages();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
