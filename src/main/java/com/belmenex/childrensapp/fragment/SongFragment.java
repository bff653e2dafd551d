/*
 * Drives the song page: a banner of recommended programs, a category header with a subcategory
 * grid, a play-history grid, and a paged grid of more songs that loads further pages on pull-up.
 * initState starts a request chain. The category result (what 5) triggers the subcategory request
 * (what 6), which triggers the song-list request (what 18), which may trigger the recommendation
 * request (what 12). Every response comes back through messageHandler into handlerCallback, keyed
 * by message.what. Raw responses are saved in CacheDatabase under songCategory, songCategorySort
 * and songRecommend, and these are read back when the device is offline, a request fails or the
 * parse is empty.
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
 * 歌曲界面
 */
public class SongFragment extends BaseHomeFragment implements AdapterView.OnItemClickListener,
        PathConstants, GoTopScrollView.OnScrollChangedListener,
        PullToRefreshLayout.OnRefreshListener {

	/**
	 * Used as the request tag for category, subcategory and song-list requests, so cancel(TAG)
	 * drops all of them; recommendation requests use songRecommendTag instead.
	 */
	public static final String TAG = SongFragment.class.getSimpleName();
	/** 每次请求视频总数*/
	private int pageSize = 90;
	/** 广告指示器 */
	private LinearLayout adIndicator = null;
	/** 广告页面 */
	private BaseViewPager adViewPager = null;

	/** 下拉刷新视图 */
	private PullToRefreshLayout refreshLayout = null;
	/** 历史LAYOUT **/
	private LinearLayout historyLayout = null;
	/** 更多视频文本 */
	private TextView moreTextView = null;

	/** 视频分类列表 */
	private GridView sortGrid = null;
	/** 历史播放记录列表 */
	private GridView historyGrid = null;
	/** 更多视频列表 */
	private GridView moreGrid = null;

	/**
	 * Hidden in initViews and shown by updateHistory only when the history store holds more than
	 * four videos; a click opens the full history for the current menu.
	 */
	private RelativeLayout moreHistoryLayout = null;

	/** 滚动视图 */
	private GoTopScrollView scrollView = null;
	/** 返回顶部按钮 */
	private GoTopImage goTopImage = null;
	/** 历史记录 */
	private List<VideoInfoData> historyList = null;

	/** 视频分类适配器 */
	private CategoryAdapter2 sortAdapter = null;
	/** 播放历史记录适配器 */
	private HistoryAdapter historyAdapter = null;
	/** 更多视频适配器 */
	private ProgramGridAdapter moreAdapter = null;
	/** 更多歌曲文本 */
	private TextView moreTextLabel = null;
	/** 屏幕视图工具 */
	private ScreenUtil viewUtil = null;

	/**
	 * Set in initData from the menu name (cyclopedia 1, story 2, song 3, cartoon 4, otherwise 0)
	 * and passed to each ProgramGridAdapter.
	 */
	private int menuType = 0;
	private ChildrenApplication children = null;
	/** 缓存视频请求 */
	private VolleyRequest request = null;

	/**
	 * When null, initViews, initData, requestCategories and requestRecommend skip their
	 * menu-dependent work, and onProgramClick returns early.
	 */
	public HomeMenuDatas menu = null;
	/** 缓存数据库 */
	private CacheDatabase cacheDatabase = null;

	/** 歌曲列表 */
	private List<CategoryDatas> sortCategories = null;
	/**
	 * Items of the subcategory grid; when null or empty, onFragmentShown clears both category
	 * lists and requests them again.
	 */
	private List<CategoryDatas> sortSubCategories = null;

	/** 歌曲封面 */

	private TextView sortTextView = null;

	/**
	 * Shows the logo of the category named by R.string.sort_type, with sort_icon as both default
	 * and error image.
	 */
	private NetworkImageView sortImageView = null;

	/** 图片加载 */

	private ImageLoader imageLoader = null;

	/**自定义提示框 */
	private ChildToast toast = null;

	/** 推荐歌曲 */

	private ProgramDatas recommendData = null;

	/**
	 * initHeader sets this true when a cached banner was shown and false when it sends a fresh
	 * request. While true, each song-list response (what 17 or 18) calls requestRecommend. A
	 * successful what 12 clears it, so later pages do not repeat the request.
	 */
	private boolean recommendReady = true;

	/** 响应４００ms点击事件阀值 */
	private long lastClickTime = 0;

	/** 更多视频数据 */
	private List<ProgramList> morePrograms = null;

	/** 视频总数 */
	private int totalNum = 0;
	/** 历史记录缓存 */
	private VideoInfoCache historyStore = null;


	/**
	 * Set in initViews; updateHistory subtracts 40dp from it to size history items.
	 */
	private int screenWidth = 0;

	/** 选中位置 */
	private int scrollPosition = 0;

	/**
	 * Wraps handlerCallback; created in onCreate before any request is configured and released in
	 * onDestroy.
	 */
	private MessageHandler messageHandler = null;

	/**
	 * Each request result arrives as a RequestConfig in message.obj. Success means failureMessage
	 * equals request_success, and the response body is in action. Returns true so that every
	 * message counts as handled.
	 */
	private Handler.Callback handlerCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {

			switch (message.what) {

				// 歌曲分类返回
				case 5: {

					// Top-level categories. A non-empty parse is cached under songCategory. An
					// empty parse or a failed request falls back to hasCachedCategories, which
					// reloads sortCategories from that cache. Either way, the category named by
					// R.string.sort_type (index 0 if none matches) supplies the subcategory URL
					// requested as what 6.
					RequestConfig requestConfig = (RequestConfig) message.obj;
					if ("request_success".equals(requestConfig.failureMessage)) {

						String result = requestConfig.action;

						sortCategories = ResponseParser.parseCategories(result);

						if (sortCategories != null && sortCategories.size() > 0) {

							updateSortHeader();

							cacheDatabase.saveCache("songCategory", result);
							int index = 0;
							for (int i = 0; i < sortCategories.size(); i++) {

								if (getResources().getString(R.string.sort_type).equals(sortCategories.get(i).getName())) {

									index = i;
									break;
								}
							}
							// Percent signs in the stored URL are doubled so String.format keeps
							// them literal; for example, a%20b becomes a%%20b and formats back to
							// a%20b.
							String url = CommonUtils
									.appendUrlParam(sortCategories.get(index).getSubCategoryUrl().replace("%", "%%"),
											"usertoken=%1$s&type=AndroidMobile");
							// Fills the %1$s usertoken slot with a literal %s, leaving the URL
							// with a plain %s there.
							url = String.format(url, "%s");
							request.configure(messageHandler,
									6, url, TAG);
							request.execute();
						} else {

							if (hasCachedCategories()) {

								updateSortHeader();

								int index = 0;
								for (int i = 0; i < sortCategories.size(); i++) {

									if (getResources().getString(R.string.sort_type).equals(sortCategories.get(i).getName())) {

										index = i;
										break;
									}
								}
								String url = CommonUtils
										.appendUrlParam(sortCategories.get(index).getSubCategoryUrl().replace("%", "%%"),
												"usertoken=%1$s&type=AndroidMobile");
								url = String.format(url, "%s");
								request.configure(messageHandler,
										6, url,
										TAG);
								request.execute();
							}
						}
					} else {

						// Request failed: without a non-empty songCategory cache, nothing is
						// requested and the chain stops here.
						if (hasCachedCategories()) {

							updateSortHeader();
							int index = 0;
							for (int i = 0; i < sortCategories.size(); i++) {

								if (getResources().getString(R.string.sort_type).equals(sortCategories.get(i).getName())) {

									index = i;
									break;
								}
							}
							String url = CommonUtils
									.appendUrlParam(sortCategories.get(index).getSubCategoryUrl().replace("%", "%%"),
											"usertoken=%1$s&type=AndroidMobile");
							url = String.format(url, "%s");

							request.configure(messageHandler,
									6, url, TAG);
							request.execute();
						}
					}
				}
				break;

				// 分类子项返回
				case 6: {

					// Subcategories fill the sort grid from the response, or from the
					// songCategorySort cache when the parse is empty or the request failed.
					// requestMoreSongs runs in every case, so the song list still loads when the
					// grid stays empty.
					RequestConfig requestConfig = (RequestConfig) message.obj;
					if ("request_success".equals(requestConfig.failureMessage)) {

						String result = requestConfig.action;

						sortSubCategories = ResponseParser.parseCategories(result);

						if (sortSubCategories != null && sortSubCategories.size() > 0) {

							cacheDatabase.saveCache("songCategorySort", result);
							updateSortGrid();
						} else {

							if (loadCachedSortCategories()) {

								updateSortGrid();
							}
						}
					} else {

						if (loadCachedSortCategories()) {

							updateSortGrid();
						}
					}

					requestMoreSongs();
				}
				break;

				// 推荐歌曲返回
				case 12: {

					RequestConfig requestConfig = (RequestConfig) message.obj;
					if ("request_success".equals(requestConfig.failureMessage)) {
						// Cleared on any successful response, even if the parse below is empty, so
						// song-list results stop requesting recommendations.
						recommendReady = false;
						String result = requestConfig.action;

						recommendData = ResponseParser.parseProgram(result);

						if (recommendData != null && recommendData.getList() != null
								&& recommendData.getList().size() > 0) {

							cacheDatabase.saveCache("songRecommend", result);
							// Rebuilds the banner from the new list; the cache is written only
							// when the list is non-empty.
							refreshData();
						}
					}

				}
				break;

				case 17: {

					// Handles what 17 in the same way as the song-list result below, except that
					// it does not end the pull-to-load state.
					RequestConfig requestConfig = (RequestConfig) message.obj;
					boolean isSucceed = false;
					if ("request_success".equals(requestConfig.failureMessage)) {

						String result = requestConfig.action;
						ProgramDatas datas = ResponseParser.parseProgram(result);

						// A return code of "0" is treated as success; any other code leaves
						// isSucceed false and the grid unchanged.
						if (datas != null && datas.getReturnCode().equals("0")) {
							if (datas != null && datas.getList() != null && datas.getList().size() > 0) {

								totalNum = datas.getTotalNum();
								// The server total caps pageSize. For example, a total of 40
								// lowers pageSize from 90 to 40, so onLoadMore stops requesting
								// once 40 items are loaded.
								if (totalNum < pageSize) {

									pageSize = totalNum;
								}

								scrollView.setText2(String.valueOf(pageSize));
								morePrograms.addAll(datas.getList());
								isSucceed = true;
							} else if (datas != null) {

								// An empty page still records the server total as pageSize, which
								// can stop onLoadMore from asking again.
								pageSize = datas.getTotalNum();
							}
						}
					}

					if (isSucceed) {
						if (moreAdapter == null) {

							moreAdapter = new ProgramGridAdapter(getActivity(), morePrograms,
									menuType);
							moreGrid.setAdapter(moreAdapter);
						} else {

							moreAdapter.setData(morePrograms);
						}
						ScreenUtil.setGridViewHeight(moreGrid);
					}
					if (recommendReady) {
						requestRecommend();
					}
				}
				break;

				// 没有更多数据，结束加载
				case 25:
					if (refreshLayout != null) {
						// Ends the pull-to-load state with code 6 when onLoadMore decided no
						// request was needed.
						refreshLayout.loadMoreFinish(6);
					}
					break;

				// 更多歌曲返回
				case 18: {

					// Ends the loading state before parsing, so it finishes even when the response
					// failed.
					refreshLayout.loadMoreFinish(0);
					RequestConfig requestConfig = (RequestConfig) message.obj;
					boolean isSucceed = false;
					if ("request_success".equals(requestConfig.failureMessage)) {

						String result = requestConfig.action;
						ProgramDatas datas = ResponseParser.parseProgram(result);

						if (datas != null && datas.getReturnCode().equals("0")) {
							if (datas != null && datas.getList() != null && datas.getList().size() > 0) {

								totalNum = datas.getTotalNum();
								if (totalNum < pageSize) {

									pageSize = totalNum;
								}

								scrollView.setText2(String.valueOf(pageSize));
								// Pages are appended, not replaced; the list size becomes the
								// start offset of the next requestMoreSongs call.
								morePrograms.addAll(datas.getList());
								isSucceed = true;
							} else if (datas != null) {

								pageSize = datas.getTotalNum();
							}
						}
					}

					if (isSucceed) {
						if (moreAdapter == null) {

							moreAdapter = new ProgramGridAdapter(getActivity(), morePrograms,
									menuType);
							moreGrid.setAdapter(moreAdapter);
						} else {

							// Passes the same morePrograms list that already backs the adapter.
							moreAdapter.setData(morePrograms);
						}
						// Recomputes the grid height after its item count has changed.
						ScreenUtil.setGridViewHeight(moreGrid);
					}
					if (recommendReady) {
						requestRecommend();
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before any request is configured, since every request result is delivered to
		// it.
		messageHandler = new MessageHandler(handlerCallback);
		children = ChildrenApplication.getInstance();

		toast = new ChildToast(getActivity());

		// Called with the application context before newImageLoader is asked for a loader.
		VolleyManager.getInstance(getActivity().getApplicationContext());
		imageLoader = VolleyManager.newImageLoader();

		cacheDatabase = new CacheDatabase(getActivity());
		request = new VolleyRequest(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.song_layout;
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	protected final void initViews() {
		viewUtil = new ScreenUtil();
		screenWidth = ScreenUtil.getScreenWidth(getActivity());
		adIndicator = (LinearLayout) rootView.findViewById(R.id.ad_viewpager_indicator);
		adViewPager = (BaseViewPager) rootView.findViewById(R.id.ad_viewPager);
		refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.song_refresh_view);
		scrollView = (GoTopScrollView) rootView.findViewById(R.id.scroll);
		// Looked up in the activity rather than rootView, because the go-to-top button is outside
		// this fragment's layout.
		goTopImage = (GoTopImage) getActivity().findViewById(R.id.goto_top);
		sortGrid = (ScrollGridView) rootView.findViewById(R.id.gridview_song_sort);
		historyGrid = (ScrollGridView) rootView.findViewById(R.id.gridview_history_record);
		moreHistoryLayout = (RelativeLayout) rootView.findViewById(R.id.more_history_layout);
		// Both history views stay hidden until updateHistory finds stored videos.
		moreHistoryLayout.setVisibility(View.GONE);
		moreGrid = (GridView) rootView.findViewById(R.id.gridview_more);
		historyLayout = (LinearLayout) rootView.findViewById(R.id.song_Layout_history);
		historyLayout.setVisibility(View.GONE);
		moreTextLabel = (TextView) rootView.findViewById(R.id.text_more);
		sortTextView = (TextView) rootView.findViewById(R.id.song_sort_textView);
		sortImageView = (NetworkImageView) rootView.findViewById(R.id.song_sort_imageView);
		// Both moreTextView and moreTextLabel point at R.id.text_more; only moreTextView gets
		// text, the word from more_text followed by the menu name.
		moreTextView = (TextView) rootView.findViewById(R.id.text_more);
		if (menu != null) {
			moreTextView.setText(getResources().getString(R.string.more_text) + menu.getmName());
		}
	}

	@Override
	protected final void initData() {
		// 初始化历史记录缓存
		if (menu != null) {

			// Menu names are compared against string resources to choose menuType; an unmatched
			// name keeps 0.
			if (getResources().getString(R.string.story).equals(menu.getmName())) {

				menuType = 2;
			} else if (getResources().getString(R.string.song).equals(menu.getmName())) {

				menuType = 3;
			} else if (getResources().getString(R.string.cartoon).equals(menu.getmName())) {

				menuType = 4;
			} else if (getResources().getString(R.string.cyclopedia).equals(menu.getmName())) {

				menuType = 1;
			}

			// Each menu name gets its own history store from the base class; the "SongHistory"
			// store below is used only when that returns null or no menu is set.
			historyStore = super.getHistoryDatabase(menu.getmName());
		}
		if (historyStore == null) {

			historyStore = new VideoInfoCache(getActivity(), "SongHistory");
		}
		updateHistory();
		// The grid starts with an empty adapter; updateSortGrid later supplies the items.
		sortAdapter = new CategoryAdapter2(getActivity(), new ArrayList<CategoryDatas>());
		sortGrid.setAdapter(sortAdapter);
		// Created here before any song-list request; requestMoreSongs reads its size as the start
		// offset.
		morePrograms = new ArrayList<ProgramList>();

		moreAdapter = new ProgramGridAdapter(getActivity(), morePrograms, menuType);
		moreGrid.setAdapter(moreAdapter);
		// The scroll view drives the go-to-top button and shows a position count (setShowCount).
		scrollView.setScrollListener(goTopImage);
		scrollView.setTag(TAG);
		scrollView.setShowCount(true);
	}

	@Override
	protected final void initListeners() {
		refreshLayout.setOnRefreshListener(this);
		moreGrid.setOnItemClickListener(this);
		sortGrid.setOnItemClickListener(this);
		historyGrid.setOnItemClickListener(this);
		scrollView.setScrollViewListener(this);
		moreHistoryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Opens history for the current menu through the base class.
				SongFragment.super.openHistory(menu);
			}
		});
	}

	@Override
	public final boolean handleTouch(MotionEvent event) {

		if (scrollView != null) {

			scrollView.handleTouch(event);
		}
		// Returns false after forwarding, so the event is never consumed here.
		return false;
	}

	@Override
	protected final void initState() {

		// Starts the chain category → subcategory → song list → recommendation.
		requestCategories();
	}

	@Override
	protected final void initAdapter() {
		// Hands the banner pager and indicator to base-class fields, which initBanner uses.
		viewPager = adViewPager;
		indicatorLayout = adIndicator;
	}

	@Override
	protected final void initHeader() {

		// Re-created if null, because initHeader reads the cache.
		if (cacheDatabase == null) {

			cacheDatabase = new CacheDatabase(getActivity());
		}

		if (cacheDatabase.getCache("songRecommend") != null) {

			String songRecommend = cacheDatabase.getCache("songRecommend");

			// A non-null but empty cache string is treated like a missing cache and triggers a
			// fresh request.
			if (songRecommend == null || TextUtils.isEmpty(songRecommend)) {
				recommendReady = false;
				requestRecommend();
			} else {

				recommendData = ResponseParser.parseProgram(songRecommend);
				if (recommendData == null || recommendData.getList() == null ||
						recommendData.getList().size() <= 0) {

					recommendReady = false;
					requestRecommend();
				} else {

					// The banner is built from cache now. recommendReady stays true, so the first
					// song-list response also fetches fresh recommendations.
					recommendReady = true;
					super.setProgramList(recommendData.getList());
					super.initBanner();
				}
			}
		} else {

			recommendReady = false;
			requestRecommend();
		}
	}

	/***
	 * 请求推荐视频
	 */
	private void requestRecommend() {

		if (menu != null && menu.getmProgramListUrl() != null) {

			String url = menu.getmProgramListUrl();
			// Requests the first five recommendations with image lists: the format call produces
			// start=0&total=5, and the usertoken slot becomes %s.
			url = CommonUtils.appendUrlParam(url.replace("%", "%%"),
					"usertoken=%1$s&start=%2$d&total=%3$d&isGetImgList=1&type=AndroidMobile");
			url = String.format(url, "%s", 0, 5);
			request.configure(messageHandler, 12,
					url, "songRecommendTag");
			request.execute();
		}
	}

	@Override
	protected final void refreshData() {

		if (recommendData != null && recommendData.getList() != null &&
				recommendData.getList().size() > 0) {

			super.setProgramList(recommendData.getList());
			super.initBanner();
		}
	}

	/**
	 * 请求视频分类
	 */
	private void requestCategories() {

		// Offline, no request is sent. The header and grid are rebuilt from cache, and
		// requestMoreSongs is not reached.
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			if (menu != null && menu.getmSubCategoryUrl() != null) {

				String url = menu.getmSubCategoryUrl();
				url = CommonUtils.appendUrlParam(url.replace("%", "%%"), "usertoken=%1$s&type=AndroidMobile");
				url = String.format(url, "%s");
				request.configure(messageHandler, 5,
						url, TAG);
				request.execute();
			}
		} else {
			toast.showToast(getResources().getString(R.string.network_invalid));
			if (hasCachedCategories()) {

				updateSortHeader();

				loadCachedSortCategories();

				updateSortGrid();
			}
		}
	}

	/**
	 * Returns true when the songCategory cache parses to a non-empty list. When cached text
	 * exists, it overwrites sortCategories with the parse result, even when that result is empty.
	 */
	private boolean hasCachedCategories() {

		boolean has = false;

		String songCategory = cacheDatabase.getCache("songCategory");

		if (songCategory != null && !TextUtils.isEmpty(songCategory)) {

			sortCategories = ResponseParser.parseCategories(songCategory);

			if (sortCategories != null && sortCategories.size() > 0) {

				has = true;
			}
		}
		return has;
	}

	/**
	 * Same rule as hasCachedCategories, but for the songCategorySort cache and sortSubCategories.
	 */
	private boolean loadCachedSortCategories() {

		boolean has = false;

		String songCategorySort = cacheDatabase.getCache("songCategorySort");

		if (songCategorySort != null && !TextUtils.isEmpty(songCategorySort)) {

			sortSubCategories = ResponseParser.parseCategories(songCategorySort);

			if (sortSubCategories != null && sortSubCategories.size() > 0) {

				has = true;
			}
		}
		return has;
	}

	private void requestMoreSongs() {

		if (sortCategories != null && sortCategories.size() > 0) {

			// The start offset is the number of songs already loaded, so pages follow one another
			// without overlap.
			int start = morePrograms == null ? 0 : morePrograms.size();
			if (start < 0) {

				start = 0;
			}
			// Requests 18 items per page. Once a total is known, the last page asks only for what
			// remains; for example, pageSize 90 with 80 loaded gives total 10.
			int total = 18;

			// 已知总数时，最后一页只取剩余数量
			if (totalNum != 0) {

				if (((pageSize - start) < total)) {

					total = pageSize - start;
				}
			}

			int index = 0;
			if (sortCategories == null || sortCategories.size() <= 0) {

				return;
			}

			for (int i = 0; i < sortCategories.size(); i++) {

				// isAdded guards getResources, which a Fragment cannot use while detached. When
				// detached or unmatched, the first category is used.
				if (isAdded() && getResources().getString(R.string.more_song).toString().equals(
						sortCategories.get(i).getName())) {

					index = i;
					break;
				}
			}

			String programListUrl = sortCategories.get(index).getProgramListUrl();
			if (programListUrl != null) {

				String url = CommonUtils
						.appendUrlParam(programListUrl.replace("%", "%%"),
								"usertoken=%1$s&start=%2$d&total=%3$d&type=AndroidMobile");
				// Fills start and total, leaving %s in the usertoken slot. The result arrives as
				// what 18.
				url = String.format(url, "%s", start, total);
				request.configure(messageHandler,
						18,
						url, TAG);
				request.execute();
			}
		}
	}

	/**
	 * 更新视频分类
	 */
	private void updateSortHeader() {

		if (sortCategories != null && sortCategories.size() > 0) {

			// Falls back to the first category when none is named by R.string.sort_type.
			int index = 0;

			for (int i = 0; i < sortCategories.size(); i++) {

				if (getResources().getString(R.string.sort_type).equals(sortCategories.get(i).getName())) {

					index = i;
					break;
				}
			}

			sortTextView.setText(sortCategories.get(index).getName());
			sortImageView.setDefaultImageResId(R.mipmap.sort_icon);
			sortImageView.setErrorImageResId(R.mipmap.sort_icon);
			sortImageView.setImageUrl(sortCategories.get(index).getLogo(), imageLoader);
		}
	}

	private void updateSortGrid() {
		// initData normally creates the adapter already, so the else branch is the usual path.
		if (sortAdapter == null) {

			sortAdapter = new CategoryAdapter2(getActivity(), sortSubCategories);
			sortGrid.setAdapter(sortAdapter);
		} else {

			sortAdapter.setItems(sortSubCategories);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Debounces taps: a tap counts only if more than 400 ms have passed since the last
		// accepted one. For example, taps at 1000 and 1300 ms leave the second ignored; ignored
		// taps do not move lastClickTime.
		long clickTime = System.currentTimeMillis();
		if (clickTime - lastClickTime > 400) {

			lastClickTime = clickTime;
			switch (parent.getId()) {

				case R.id.gridview_song_sort:
					if (sortSubCategories != null && sortSubCategories.size() > 0) {

						// The tapped subcategory opens through the base class; a null item or an
						// empty list shows a no-more-resource toast instead.
						CategoryDatas datas = sortSubCategories.get(position);
						if (datas != null) {
							super.openCategory(datas, TAG, menu);
						} else {

							toast.showToast(getResources().getString(R.string.no_more_resource));
						}
					} else {

						toast.showToast(getResources().getString(R.string.no_more_resource));
					}
					break;
				case R.id.gridview_more: {

					// tmpMenuData is the same object as menu, so setting the program list URL
					// below changes menu itself before cacheMenuCategory receives it.
					HomeMenuDatas tmpMenuData = menu;
					int index = 0;

					for (int i = 0; sortCategories != null && i < sortCategories.size(); i++) {

						if (getResources().getString(R.string.more_song).toString().equals(
								sortCategories.get(i).getName())) {

							index = i;
							break;
						}
					}
					if (sortCategories != null && sortCategories.size() > 0) {
						tmpMenuData.setmProgramListUrl(sortCategories.get(index).getProgramListUrl());
					}
					super.cacheMenuCategory(tmpMenuData);
					// Opens the whole loaded song list at the tapped position, passing the server
					// total.
					super.openProgram(morePrograms, menu.getmName(), menu.getmId(), position,
							totalNum);
				}
				break;
				case R.id.gridview_history_record:
					// Plays the tapped history video with the full history list as its playlist.
					super.openVideo(historyList, historyList.get(position), position);
					break;
			}
		}
	}

	@Override
	protected final void onFragmentHidden() {

		// Cancels both tags, since recommendation requests are not tagged with TAG.
		request.cancel(TAG);
		request.cancel("songRecommendTag");
	}

	@Override
	protected final void onFragmentShown() {

		((MainActivity) getActivity()).setWindowBackground(R.color.song_bg);
		// An empty subcategory grid means an earlier load produced nothing, so both lists are
		// cleared and requestCategories runs again.
		if (sortSubCategories == null || (sortSubCategories != null && sortSubCategories.size() <=
		0)) {

			sortCategories = null;
			sortSubCategories = null;
			requestCategories();
		}
	}

	public final void updateHistory() {

		// 播放历史判断
		if (historyStore != null && historyStore.getVideoCount() > 0) {

			// Five items fit in the width left after 40dp. For example, 1080 px minus 120 px (40dp
			// at density 3) gives 960, so itemWidth is 192.
			final int width = screenWidth - DensityUtil.dip2px(getActivity(), 40.0F);
			final int itemWidth = (int) (width / 5);

			// The more-history tile is sized from itemWidth minus 25 and itemWidth.
			if (historyStore.getVideoCount() > 4) {

				moreHistoryLayout.setVisibility(View.VISIBLE);
				ScreenUtil.setViewSize(moreHistoryLayout, itemWidth - 25, itemWidth);
			}

			historyLayout.setVisibility(View.VISIBLE);

			// Reloads the full list each time, so the grid reflects videos stored since the last
			// call.
			historyList = historyStore.getAllVideoInfos();

			if (historyAdapter == null) {

				historyAdapter = new HistoryAdapter(getActivity(), itemWidth, historyList);
				historyGrid.setAdapter(historyAdapter);
			} else {

				historyAdapter.setVideos(historyList);
				historyAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onProgramClick(ProgramList clickData) {

		// Returns early when the mobile network check does not pass.
		if (!NetworkUtils.checkMobileNetSwitch(getActivity())) {

			return;
		}

		if (menu == null) {

			return;
		}

		List<ProgramList> programListList = new ArrayList<ProgramList>();

		// For a clicked item of media type 1, the playlist keeps only recommendations whose media
		// type is not 0.
		if (clickData.getMediaType() == 1) {

			for (int i = 0; i < recommendData.getList().size(); i++) {

				if (recommendData.getList().get(i).getMediaType() != 0) {

					programListList.add(recommendData.getList().get(i));
				}
			}
		}

		// If no items survive the filter, or the type was not 1, the full recommendation list is
		// used.
		if (programListList.size() <= 0) {

			programListList = recommendData.getList();
		}
		// Matches by id; if no id matches, playback starts at index 0.
		int postion = 0;
		for (int i = 0; i < programListList.size(); i++) {

			if (programListList.get(i).getId() == clickData.getId()) {

				postion = i;
				break;
			}
		}

		super.cacheMenuCategory(menu);
		super.openProgram(programListList, menu.getmName(), menu.getmId(), postion, programListList
				.size());
	}

	@Override
	public final void onLoadMore() {

		// Requests another page only while fewer than pageSize songs are loaded and categories
		// exist. Otherwise what 25 is sent after one second to end the loading state.
		if (morePrograms != null && (morePrograms.size() < pageSize)
				&& sortCategories != null && sortCategories.size() > 0) {

			requestMoreSongs();
		} else {

			messageHandler.sendDelayed(25, 1000L);
		}
	}

	@Override
	public final void onScrollChanged(GoTopScrollView scrollView, int x, int y) {

		// Below 1500 px of scroll, the go-to-top button is hidden and no count is updated.
		if (y >= 1500) {

			goTopImage.setVisibility(View.VISIBLE);
			// pointToPosition returns -1 when no item is under the point, so a value of 2 means no
			// item was hit, and the grid's item count is shown instead.
			scrollPosition = moreGrid.pointToPosition(x, y) + 3;
			if (scrollPosition == 2) {

				scrollView.setText1(String.valueOf(moreGrid.getCount()));
			} else {

				// Adds the remainder of pageSize divided by 3 and caps the result at pageSize. For
				// example, with pageSize 90 and hit position 10: 13 + 0 = 13 is shown; with
				// pageSize 40, 13 + 1 = 14.
				if (scrollPosition + pageSize % 3 >= pageSize) {

					scrollView.setText1(String.valueOf(pageSize));
				} else {

					scrollView.setText1(String.valueOf(scrollPosition + pageSize % 3));
				}
			}
			// Re-attaches the go-to-top listener on each deep scroll.
			scrollView.setScrollListener(goTopImage);
		} else {

			goTopImage.setVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the handler after the base teardown.
		messageHandler.release();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
