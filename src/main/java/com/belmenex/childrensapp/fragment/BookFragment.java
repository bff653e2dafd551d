package com.belmenex.childrensapp.fragment;

import android.content.Intent;
import android.net.Uri;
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
import com.belmenex.childrensapp.activity.BookSecondActivity;
import com.belmenex.childrensapp.activity.RoleActivity;
import com.belmenex.childrensapp.adapter.BookPageGridAdapter;
import com.belmenex.childrensapp.adapter.CategoryGalleryAdapter;
import com.belmenex.childrensapp.adapter.HistoryAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.BookPageList;
import com.belmenex.childrensapp.datas.BookProgramListDatas;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.datas.ProgramList;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.CacheDatabase;
import com.belmenex.childrensapp.db.VideoInfoCache;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.uistytle.GoTopImage;
import com.belmenex.childrensapp.uistytle.GoTopScrollView;
import com.belmenex.childrensapp.uistytle.PullToRefreshLayout;
import com.belmenex.childrensapp.uistytle.ScrollGridView;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.DensityUtil;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment for the picture book part.
 */
public class BookFragment extends BaseHomeFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PathConstants, GoTopScrollView.OnScrollChangedListener, PullToRefreshLayout.OnRefreshListener {

	//LogCat TAG
	public static final String TAG = BookFragment.class.getSimpleName();
	
	/**
	 * Refresh book programs grid layout.
	 */
	private PullToRefreshLayout refreshLayout = null;
	/**
	 * What you watch last time displays only when you have played a story.
	 */
	private LinearLayout historyLayout = null;
	/**
	 * More books text of the books you have listened.
	 */
	private TextView moreText = null;
	/**
	 * All the roles of picture books.
	 */
	private ScrollGridView bookGridView = null;
	/**
	 * The book role adapter.
	 */
	private CategoryGalleryAdapter roleAdapter = null;
	/**
	 * The English picture book.
	 */
	private NetworkImageView englishImage = null;
	/**
	 * The Chinese picture book.
	 */
	private NetworkImageView chineseImage = null;
	/**
	 * The video information(picture book) you have listened to.
	 */
	private ScrollGridView historyGridView = null;
	/**
	 * More books grid layout.
	 */
	private GridView moreGridView = null;
	/**
	 * Opens the full history, shown when there are more than four records.
	 */
	private RelativeLayout moreHistoryLayout = null;
	/**
	 * Scroll layout of the page.
	 */
	private GoTopScrollView scrollView = null;
	/**
	 * The return to top image.
	 */
	private GoTopImage gotoTopImage = null;
	/**
	 * The listen history adapter.
	 */
	private HistoryAdapter historyAdapter = null;
	/**
	 * The more picture book adapter.
	 */
	private BookPageGridAdapter moreAdapter = null;
	
    /**
     * Set page UI width and height.
     */
	private ScreenUtil screenUtil = null;
	/**
	 * The type of the current page.
	 */
	private int categoryType = 0;
	/**
	 * Maximum number of picture books to load.
	 */
	private int pageSize = 90;
	/**
	 * The animated Gif background image.
	 */
	private SimpleDraweeView gifBackground;
	/**
	 * The application instance.
	 */
	private ChildrenApplication app = null;
	/**
	 * The requests wrapper class, internal implementation Volley framework.
	 */
	private VolleyRequest request = null;
	/**
	 * It is mainly used to load the page image.
	 */
	private ImageLoader imageLoader = null;
	/**
	 * It is mainly used to display an error message of network request interface.
	 */
	private ChildToast toast = null;
	/**
	 * The time of last click picture book in order not to respond to multiple clicks.
	 */
	private long lastClickTime = 0;
	/**
	 * The window width initialization
	 */
	private int screenWidth = 0;
	
	/**
	 * Set up the entrance parameters in order to make classification different content.
	 */
	public HomeMenuDatas homeMenu = null;
	/**
	 * Delivers network responses to the message callback.
	 */
	private MessageHandler messageHandler = null;
	/**
	 * Currently listened to the history of the picture book database connection.
	 */
	private VideoInfoCache historyDao = null;
	/**
	 * Currently listened to the history of the picture book list.
	 */
	private List<VideoInfoData> historyList = null;
	
	/**
	 * The data number of the current type.
	 */
	private int totalSize = 0;
	/**
	 * The data cache of database.
	 */
	private CacheDatabase cacheDb = null;
	/**
	 * The server requests the category of classification data.
	 */
	private List<CategoryDatas> categories = null;
	/**
	 * The role data of picture book.
	 */
	private List<CategoryDatas> roleCategories = null;
	/**
	 * The language data of picture book.
	 */
	private List<CategoryDatas> languageCategories = null;
	/**
	 * The picture book data list.
	 */
	private List<BookPageList> pageList = null;
	/**
	 * Categories have been loaded.
	 */
	private boolean categoriesLoaded = false;
	/**
	 * Role list have been loaded.
	 */
	private boolean roleLoaded = false;
	/**
	 * Language list have been loaded.
	 */
	private boolean languageLoaded = false;
	/**
	 * Book list have been loaded.
	 */
	private boolean bookLoaded = false;
	
	/**
	 * Returns true only when the server accepted the request and sent at least one book; only then
	 * does the caller rebuild the grid. A non-"0" return code leaves bookLoaded false, so the next
	 * onFragmentShown asks again. A success with an empty list sets bookLoaded and replaces
	 * pageSize with the reported total, which stops onLoadMore from paging further.
	 */
	private boolean handleBookPrograms(RequestConfig config) {
		if ("request_success".equals(config.failureMessage)) {
			BookProgramListDatas tmp = ResponseParser.parseBookProgramList(config.action);
			if (tmp != null && !tmp.getReturnCode().equals("0")) {
				return false;
			} else if (tmp != null && tmp.getPageList() != null && tmp.getPageList().size() > 0) {
				bookLoaded = true;
				totalSize = tmp.getTotalSize();
				// pageSize is both the loading limit and the count shown by the scroll view, so it
				// is capped by the server total: a total of 40 gives 40, while a total of 200
				// keeps the cap of 90.
				if (totalSize < pageSize) {
					pageSize = totalSize;
				}
				scrollView.setText2(String.valueOf(pageSize));
				// Pages are appended, never replaced; the size of pageList is the start offset of
				// the next request in loadMoreBooks.
				pageList.addAll(tmp.getPageList());
				return true;
			} else {
				if (tmp != null) {
					bookLoaded = true;
					pageSize = tmp.getTotalSize();
				}
				return false;
			}
		} 
		return false;
	}
	/**
	 * The sub-category of the role.
	 * @param categoryList: The role data from InterFace.
	 */
	private void setupRoleGallery(List<CategoryDatas> categoryList) {
		//The landscape width of the category image, according to the screen width can complete the 8.2 block area.
		int width = (int)(DensityUtil.px2dip(getActivity(), ScreenUtil.getScreenWidth(getActivity())) * 2 / 8.2);	
		int roleGalleryWidth = width * categoryList.size();
		RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(DensityUtil.dip2px(getActivity(), roleGalleryWidth), RelativeLayout.LayoutParams.WRAP_CONTENT);
		bookGridView.setLayoutParams(params);
		bookGridView.setColumnWidth(roleGalleryWidth);
		// One column more than there are roles; position 0 is not a role (see onItemClick).
		bookGridView.setNumColumns(categoryList.size() + 1);
		roleAdapter = new CategoryGalleryAdapter(getActivity().getApplicationContext(), categoryList);
		bookGridView.setAdapter(roleAdapter);
	}
	
	/**
	 * English and Chinese title image.
	 * @param categoryList: Language categories, English and Chinese.
	 */
	private void setupLanguageImages(List<CategoryDatas> categoryList) {
		// Images are matched by their localized category name. A language that is not found leaves
		// its image unchanged, and the default and error images are set before the URL so they
		// show while loading or on failure.
		if (categoryList != null && categoryList.size() > 0) {
			int index = -1;
			for (int i=0;i<categoryList.size();i++) {
				String bookName = getResources().getString(R.string.chinese_book);
				String categoryName = categoryList.get(i).getName();
				if (bookName.equals(categoryName)) {
					index = i;
					break;
				}
			}
			//Get the language category of Chinese to display show.
			if (index >= 0) {
				chineseImage.setDefaultImageResId(R.mipmap.button_chinese);
				chineseImage.setErrorImageResId(R.mipmap.button_chinese);
				chineseImage.setImageUrl(categoryList.get(index).getLogo(), imageLoader);
			}
						
			index = -1;
			for (int i=0;i<categoryList.size();i++) {
				String bookName = getResources().getString(R.string.english_book);
				String categoryName = categoryList.get(i).getName();
				if (bookName.equals(categoryName)) {
					index = i;
					break;
				}
			}
			//Get the language category of English to display show.
			if (index >= 0) {
				englishImage.setDefaultImageResId(R.mipmap.button_english);
				englishImage.setErrorImageResId(R.mipmap.button_english);
				englishImage.setImageUrl(categoryList.get(index).getLogo(), imageLoader);
			}
		}
	}
	
	/**
	 * Handler response messages from interfaces.
	 */
	private Handler.Callback messageCallback = new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message message) {
			// The loaders form a chain: 5 leads to loadRoleCategories, 32 to
			// loadLanguageCategories, 33 to loadMoreBooks, and 18 ends it. Roles and languages
			// always pass on to the next step, even after a failed request or an empty cache, so
			// one missing part does not block the books.
			switch (message.what) {
				//Handle server requests the category of classification data.
				case 5: {
					RequestConfig as = (RequestConfig)message.obj;
					//Handle the response messages of the request success interface.
					if ("request_success".equals(as.failureMessage)) {
						String result = as.action;
						categories = ResponseParser.parseCategories(result);
						// Only a non-empty result replaces the cache; an empty reply falls back to
						// the last good copy. If neither exists, the chain stops here and
						// categoriesLoaded stays false.
						if (categories != null && categories.size() > 0) {
							categoriesLoaded = true;
							//Update picture book icon data cache.
							cacheDb.saveCache("bookCategory", result);
							loadRoleCategories();
						} else {
							//Cache Categories are displayed when the response has no categories.
							if (loadCachedCategories()) {
								loadRoleCategories();
							}
						}
					} else {//Cache Categories are displayed when the request failed.
						if (loadCachedCategories()) {
							loadRoleCategories();
						}
					}
					break;
				}
				//Handle server requests the picture book role classification data.
				case 32: {
					RequestConfig as = (RequestConfig)message.obj;
					if ("request_success".equals(as.failureMessage)) {
						String result = as.action;
						roleCategories = ResponseParser.parseCategories(result);
						// Any parsed list, even an empty one, counts as loaded, so onFragmentShown
						// will not ask again. Only a failed request or an unparsable reply leaves
						// the flag false.
						if (roleCategories != null) {
							roleLoaded = true;
						}
						if (roleCategories != null && roleCategories.size() > 0) {
							cacheDb.saveCache("bookRoleCategory", result);
							setupRoleGallery(roleCategories);
						} else {
							//Restore role categories.
							if (restoreRoleCategories()) {
								setupRoleGallery(roleCategories);
							}
						}
					} else {
						if (restoreRoleCategories()) {
							setupRoleGallery(roleCategories);
						}
					}
					loadLanguageCategories();
					break;
				}
				//Handle server requests Chinese and English categories.
				case 33: {
					RequestConfig as = (RequestConfig)message.obj;
					if ("request_success".equals(as.failureMessage)) {
						String result = as.action;
						languageCategories = ResponseParser.parseCategories(result);
						if (languageCategories != null) {
							languageLoaded = true;
						}
						if (languageCategories != null && languageCategories.size() > 0) {
							cacheDb.saveCache("bookLanguageCategory", result);
							setupLanguageImages(languageCategories);
						} else {
							if (restoreLanguageCategories()) {
								setupLanguageImages(languageCategories);
							}
						}
					} else {
						if (restoreLanguageCategories()) {
							setupLanguageImages(languageCategories);
						}
					}
					loadMoreBooks();
					break;
				}
				//No more data to load, update the refresh layout state.
				case 25: {
					if (refreshLayout != null) {
				        refreshLayout.loadMoreFinish(6);
					}
					break;
				}
				//Handle the response data of the server request book.
				case 18: {
					//Handle the refresh message you sent.
					refreshLayout.loadMoreFinish(0);
					RequestConfig as = (RequestConfig)message.obj;
					if (handleBookPrograms(as)) {
						updateBookGrid();
					}
					break;
				}
			}
			return true;
		}
	};
	
	/**
	 * The cached copy replaces roleCategories even when it parses empty, but true is returned only
	 * for a non-empty list.
	 */
	private boolean restoreRoleCategories() {
		boolean ret = false;
		String content = cacheDb.getCache("bookRoleCategory");
		if (content != null && !TextUtils.isEmpty(content)) {
			//Parse the cached content from the database.
			roleCategories = ResponseParser.parseCategories(content);
			if (roleCategories != null && roleCategories.size() > 0) {
				ret = true;
			}
		}
		return ret;
	}
	
	private boolean restoreLanguageCategories() {
		boolean ret = false;
		String content = cacheDb.getCache("bookLanguageCategory");
		if (content != null && !TextUtils.isEmpty(content)) {
			languageCategories = ResponseParser.parseCategories(content);
			if (languageCategories != null && languageCategories.size() > 0) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Initialize the classification picture book grid view.
	 */
	private void updateBookGrid() {
		if (moreAdapter == null) {
			moreAdapter = new BookPageGridAdapter(getActivity(), pageList);
			moreGridView.setAdapter(moreAdapter);
		} else {
			moreAdapter.setData(pageList);
		}
		// The grid sits inside a scroll view, so its height is set to fit all rows after each data
		// change.
		ScreenUtil.setGridViewHeight(moreGridView);
	}
	
    /**
     * Fragment callback method, invoked when the fragment is created.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageHandler = new MessageHandler(messageCallback);
		app = ChildrenApplication.getInstance();
		toast = new ChildToast(getActivity());
		//ImageLoader class is used for image cache.
		VolleyManager.getInstance(getActivity().getApplicationContext());
		imageLoader = VolleyManager.newImageLoader();
		//The requests wrapper class, internal implementation Volley framework.
		request = new VolleyRequest(getActivity());
		//Network data caching into the database, will cache each interface to return the string.
		cacheDb = new CacheDatabase(getActivity());
	}
	
	/**
	 * Returns the layout of this fragment.
	 */
	@Override
	protected final int getLayoutId() {
		return R.layout.book_layout;
	}
	
	/**
	 * Initializes Fresco before the layout is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fresco must be initialized before a layout containing a SimpleDraweeView is inflated,
		// which happens in super.onCreateView.
		Fresco.initialize(getActivity());
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected final void initViews() {
		screenUtil = new ScreenUtil();
		screenWidth = ScreenUtil.getScreenWidth(getActivity());
		
		bookGridView = (ScrollGridView)rootView.findViewById(R.id.book_scroll_gridView);
		gifBackground  = (SimpleDraweeView)rootView.findViewById(R.id.gif_bg);
		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri(Uri.parse("res://"+getActivity().getPackageName()+"/2130837594")).build(); 
		gifBackground.setController(controller);
		englishImage = (NetworkImageView)rootView.findViewById(R.id.book_english_imageView);
		chineseImage = (NetworkImageView)rootView.findViewById(R.id.book_chinese_imageView);
		
		historyGridView = (ScrollGridView)rootView.findViewById(R.id.gridview_history_record);
		moreHistoryLayout = (RelativeLayout)rootView.findViewById(R.id.more_history_layout);
		// INVISIBLE keeps the space of the "more" button, while the history block is removed from
		// the layout entirely until there is history.
		moreHistoryLayout.setVisibility(View.INVISIBLE);
		historyLayout = (LinearLayout)rootView.findViewById(R.id.linearLayout_history);
		historyLayout.setVisibility(View.GONE);
		refreshLayout = (PullToRefreshLayout)rootView.findViewById(R.id.book_refresh_view);
		scrollView = (GoTopScrollView)rootView.findViewById(R.id.scroll);
		// The go-to-top image belongs to the host activity's layout, not to this fragment's view.
		gotoTopImage = (GoTopImage)getActivity().findViewById(R.id.goto_top);
		scrollView.setShowCount(true);
		moreText = (TextView)rootView.findViewById(R.id.text_more);
		if (homeMenu != null) {
			moreText.setText(getResources().getString(R.string.more_text) + homeMenu.getmName());
		}
        moreGridView = (GridView)rootView.findViewById(R.id.gridview_more);
	}
	
	@Override
	protected final void initData() {
		//The width of the screen minus the margin.
 		int imgHeight = ScreenUtil.getScreenWidth(getActivity()) / 2 - DensityUtil.dip2px(getActivity(), 20);
		ScreenUtil.setViewSize(englishImage, imgHeight, DensityUtil.dip2px(getActivity(), 90));
		ScreenUtil.setViewSize(chineseImage, imgHeight, DensityUtil.dip2px(getActivity(), 90));
		// A menu name matching none of these leaves categoryType at 0.
		if (this.homeMenu != null) {
			if (getResources().getString(R.string.story).equals(this.homeMenu.getmName())) {
				categoryType = 2; // story
			} else if (getResources().getString(R.string.song).equals(this.homeMenu.getmName())) {
				categoryType = 3; // song
			} else if (getResources().getString(R.string.cartoon).equals(this.homeMenu.getmName())) {
				categoryType = 4; // cartoon
			} else if (getResources().getString(R.string.cyclopedia).equals(this.homeMenu.getmName())) {
				categoryType = 1; // cyclopedia
			} else if (getResources().getString(R.string.book).equals(this.homeMenu.getmName())) {
				categoryType = 5; // book
			}
		}
		if (historyDao == null) {
			historyDao = new VideoInfoCache(getActivity(), "BookHistory");
		}
		this.getCurrentVideoInfo();
		
		// handleBookPrograms appends to this list without a null check.
		pageList = new ArrayList<BookPageList>();
		//Get more picture book list.
		moreAdapter = new BookPageGridAdapter(getActivity(), pageList);
        moreGridView.setAdapter(moreAdapter);
	}
	
    /**
     * When you listen to stories, the history of picture book will appear in the position of next to the bottom UI dynamically.
     */
    public final void getCurrentVideoInfo() {
    	// Nothing is shown without history. The screen less 40 dp of margins is split into five
    	// items: 1080 px at density 3 gives (1080 - 120) / 5 = 192 px. The "more" button appears
    	// only for more than four records and is then 167 by 192 px. This method only shows the
    	// blocks and never hides them again.
    	if (historyDao != null && historyDao.getVideoCount() > 0) {
	    	//After calculating left and right margin spacing, screenWidth is divided into 5 equal parts.
	        int itemSize = (int)((screenWidth - DensityUtil.dip2px(getActivity(), 40)) / 5);
	        if (historyDao.getVideoCount() > 4) {
	        	//more story
	        	moreHistoryLayout.setVisibility(View.VISIBLE);
	        	ScreenUtil.setViewSize(moreHistoryLayout, (itemSize - 25), itemSize);
				}
	        historyLayout.setVisibility(View.VISIBLE);
			//Gets all the video information style.
			historyList = historyDao.getAllVideoInfos();
			if (historyAdapter == null) {
				historyAdapter = new HistoryAdapter(getActivity(), itemSize, historyList);
				historyGridView.setAdapter(historyAdapter);
			} else {
				historyAdapter.setVideos(historyList);
				historyAdapter.notifyDataSetChanged();
			}
		}
    }
    
	@Override
	protected final void initListeners() {
		moreHistoryLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The call goes through super, so BaseHomeFragment's openHistory is used even if
				// this class overrides it.
				BookFragment.super.openHistory(homeMenu);
			}
			
		});
		bookGridView.setOnItemClickListener(this);
		chineseImage.setOnClickListener(this);
		englishImage.setOnClickListener(this);
		scrollView.setScrollListener(gotoTopImage);
		refreshLayout.setOnRefreshListener(this);
		moreGridView.setOnItemClickListener(this);
		historyGridView.setOnItemClickListener(this);
		scrollView.setScrollViewListener(this);
	}
	
	/**
	 * Forwards touch events to the scroll view.
	 */
	@Override
	public final boolean handleTouch(MotionEvent event) {
		if (scrollView != null) {
			scrollView.handleTouch(event);
		}
		// The event is passed on to the scroll view but not consumed.
		return false;
	}
	
	@Override
	protected final void initHeader() {}
	@Override
	protected final void initAdapter() {}
	@Override
	protected final void refreshData() {}
	
	/**
	 * Picture Book Button Events, language selection.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.book_english_imageView:
			if (NetworkUtils.checkMobileNetSwitch(getActivity())) {
				if (languageCategories != null && languageCategories.size() > 0) {
					int index = -1;
					for (int i=0;i<languageCategories.size();i++) {
						String bookName = getResources().getString(R.string.english_book);
						String categoryName = languageCategories.get(i).getName();
						if (bookName.equals(categoryName)) {
							index = i;
							break;
						}
					}
					if (index >= 0) {
						openBookSecond(index, 2);//language type: 1 Chinese; 2 English
					}
				}
			}
			break;
		case R.id.book_chinese_imageView:
			if (NetworkUtils.checkMobileNetSwitch(getActivity())) {
				if (languageCategories != null && languageCategories.size() > 0) {
					int index = -1;
					for (int i=0;i<languageCategories.size();i++) {
						String bookName = getResources().getString(R.string.chinese_book);
						String categoryName = languageCategories.get(i).getName();
						if (bookName.equals(categoryName)) {
							index = i;
							break;
						}
					}
					if (index >= 0) {
						openBookSecond(index, 1);//language type: 1 Chinese; 2 English
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Opens the picture book page of the given language category.
	 * @param index: For categoryData index.
	 * @param flag: flag eq 1-Chinese, flag eq 2-English.
	 */
	private void openBookSecond(int index, int flag) {
		// The index is checked again because languageCategories can be replaced by a later
		// response.
		if (languageCategories != null && languageCategories.size() > index) {
			Intent intentTo = new Intent();
			intentTo.setClass(getActivity(), BookSecondActivity.class);
			//set data for transference
			Bundle bundle = new Bundle();
			bundle.putSerializable("bookCategoryData", languageCategories.get(index));
			bundle.putSerializable("homeIndex", homeMenu);
			bundle.putInt("book_type", flag);//flag eq 1-Chinese, flag eq 2-English
			intentTo.putExtras(bundle);
			startActivity(intentTo);
		}
	}
 	
	/**
	 * Book, role, the history, more and other pages click event, the next display page.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//To solving the problem to click multiple times, the control interval click event elapsed time.
		long curClickTime = System.currentTimeMillis();
		// The 400 ms window is shared by all three grids. Ignored clicks do not move
		// lastClickTime: clicks at 1000 ms and 1300 ms ignore the second, and one at 1401 ms is
		// accepted.
		if (curClickTime - lastClickTime > 400) {
			lastClickTime = curClickTime;
		} else {
			return;
		}
		switch(parent.getId()) {
		case R.id.book_scroll_gridView:
			if (NetworkUtils.checkMobileNetSwitch(getActivity())) {
				// Position 0 of the role grid holds no role, so role i sits at position i + 1.
				// This matches the extra column added in setupRoleGallery.
				if (position != 0) {
					CategoryDatas imgDatas = roleCategories.get(position - 1);
					Intent roleIntent = new Intent(getContext(), RoleActivity.class);
					//set data for transference
					Bundle bundle = new Bundle();
					bundle.putSerializable("initInfoKey", imgDatas);
					bundle.putSerializable("homeIndex", homeMenu);
					roleIntent.putExtras(bundle);
					startActivity(roleIntent);	
				}
			}
			break;
		case R.id.gridview_more:
			if (pageList != null && pageList.size() > position) {
				openBook(homeMenu, pageList.get(position));
			}
			break;
		case R.id.gridview_history_record:
			if (historyList != null && historyList.size() > 0) {
				VideoInfoData videoInfo = historyList.get(position);
				//Convert the history record into a picture book item.
				BookPageList book = null;
				// A record that is null is passed on to openBook as a null book.
				if (videoInfo != null) {
					book = new BookPageList();
					book.setId(videoInfo.getmVideoId());
					book.setName(videoInfo.getmVideoName());
					book.setType(videoInfo.getmType());
					book.setImage(videoInfo.getmImageUrl());
					book.setPlayCount(videoInfo.getmPlayCount());
					book.setScreenStatus(videoInfo.getmTotalTime());
					book.setPictureBookRecordUrl(videoInfo.getmProgramListUrl());
				}
				openBook(homeMenu, book);
			}
			break;
		}
	}
	
	/**
	 * Shows the go-to-top image and the current position of the scroll in the book list.
	 */
	@Override
	public final void onScrollChanged(GoTopScrollView scrollView, int x, int y) {
		// The counter appears only after 1200 px of scrolling. pointToPosition returns
		// AdapterView.INVALID_POSITION (-1) when no item is under the point, which makes n equal
		// 5. In that case the last visible position is shown instead.
		if (y >= (6 * 200)) {
			gotoTopImage.setVisibility(View.VISIBLE);
			int m = moreGridView.pointToPosition(x, y);
			int n =  m + 6;
			//n.It indicates the current position of pioints to the ListView in the whole listView.
			if (n == 5) {
				scrollView.setText1(String.valueOf(moreGridView.getLastVisiblePosition() + 1));
			} else if ((n + (pageSize % 3)) >= pageSize) {
				scrollView.setText1(String.valueOf(pageSize));
			} else {
				scrollView.setText1(String.valueOf(n + (pageSize % 3)));
			}
			scrollView.setScrollListener(gotoTopImage);
		} else {
			gotoTopImage.setVisibility(View.GONE);
		}
	}

	@Override
	protected final void onProgramClick(ProgramList data) {}
	
	/**
	 * The book list is loaded when you slide the page up to the bottom easily.
	 */
	@Override
	public final void onLoadMore() {
		// More pages are requested only while fewer than pageSize books are held. Otherwise
		// message 25 ends the load-more state after 1000 ms.
		if ((pageList != null) && (pageList.size() < pageSize)) {
			loadMoreBooks();
		} else {
			//No more data, finish loading after a delay of 1000 ms.
			messageHandler.sendDelayed(25, 1000);
		}
	}
	
	/**
	 * Fragment callback method, it called when you enter other page and hide the current Fragment.
	 */
	@Override
	protected final void onFragmentHidden() {
		// Drops pending requests tagged with TAG. A step interrupted this way keeps its loaded
		// flag false and is requested again when the fragment is shown.
		request.cancel(TAG);
	}
	
	/**
	 * Fragment callback method, it called when BookFragment Fragment is displayed.
	 */
	@Override
	protected final void onFragmentShown() {
		((MainActivity)getActivity()).setWindowBackground(R.color.cyclopedia_bg);
		// Resumes the chain at the first step that never completed. Each step then triggers the
		// ones after it, so earlier steps are not requested twice.
		if (!categoriesLoaded) {
			loadCategories();
		} else if (!roleLoaded) {
			loadRoleCategories();
		} else if (!languageLoaded) {
			loadLanguageCategories();
		} else if (!bookLoaded) {
			loadMoreBooks();
		}
	}
	
	@Override
	protected final void initState() {
		loadCategories();
	}
	
	//Requests the book categories, or falls back to the cache when the network is not available.
	private void loadCategories() {
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			// With a network but no sub-category URL, no request is sent and the chain never
			// starts.
			if (homeMenu != null && homeMenu.getmSubCategoryUrl() != null) {
				String format = CommonUtils.appendUrlParam(homeMenu.getmSubCategoryUrl().replace("%", "%%"),
						"usertoken=%1$s&type=AndroidMobile");
				request.configure(messageHandler, 5, String.format(format, "%s"), TAG);
				request.execute();
			}
		} else {//Do not access to the network, check for cached data.
			toast.show(getResources().getString(R.string.network_invalid));
			if (loadCachedCategories()) {
				loadRoleCategories();
			}
		}
	}

	//Loads categories from local cache, return true on success and false otherwise.
	private boolean loadCachedCategories() {
		boolean ret = false;
		String content = cacheDb.getCache("bookCategory");
		if (content != null && !TextUtils.isEmpty(content)) {
			categories = ResponseParser.parseCategories(content);
			if (categories != null && categories.size() > 0) {
				ret = true;
			}
		}
		return ret;
	}
	
	private void loadRoleCategories() {
		//Traversal for role in the category list.
		if (categories != null && categories.size() > 0) {
			CategoryDatas data = null;
			for (int i=0;i<categories.size();i++) {
				String bookName = getResources().getString(R.string.role);
				String categoryName = categories.get(i).getName();
				if (bookName.equals(categoryName)) {
					data = categories.get(i);
					break;
				}
			}
			// Without a role category the role request is skipped and the chain moves straight on
			// to languages. With no categories at all it stops here.
			if (data != null && data.getSubCategoryUrl() != null) {
				String format = CommonUtils.appendUrlParam(data.getSubCategoryUrl().replace("%", "%%"),
                        "usertoken=%1$s&type=AndroidMobile");
				// The image-list flag is appended after formatting, so it is never run through
				// String.format.
				String reqUrl = String.format(format, "%s") + "&isGetImgList=1";
				request.configure(messageHandler, 32, reqUrl, TAG);
				request.execute();
				return;
			}
			loadLanguageCategories();
		}
	}
	
	private void loadLanguageCategories() {
		//Traversal for language in the category list.
		if (categories != null && categories.size() > 0) {
			CategoryDatas data = null;
			for (int i=0;i<categories.size();i++) {
				String bookName = getResources().getString(R.string.language);
				String categoryName = categories.get(i).getName();
				if (bookName.equals(categoryName)) {
					data = categories.get(i);
					break;
				}
			}
			if (data != null && data.getSubCategoryUrl() != null) {
				String format = CommonUtils.appendUrlParam(data.getSubCategoryUrl().replace("%", "%%"),
						"usertoken=%1$s&type=AndroidMobile");
				String reqUrl = String.format(format, "%s");
				request.configure(messageHandler, 33, reqUrl, TAG);
				request.execute();	
				return;
			}
			loadMoreBooks();
		}
	}
	
	/**
	 * Requests the next page of books, starting at the number already loaded. Before the first
	 * response the field totalSize is 0 and every request asks for 18. Once it is known and fewer
	 * than 18 remain below pageSize, only the remainder is asked for: pageSize 40 with 36 loaded
	 * asks for 4.
	 */
	private void loadMoreBooks() {
		if (categories != null && categories.size() > 0) {
			int curPage = (pageList == null) ? 0 : pageList.size();
			if (curPage < 0) curPage = 0;
			// This local hides the field of the same name; the field is read below through
			// this.totalSize.
			int totalSize = 18;
			if (this.totalSize != 0 && (pageSize - curPage) < 18) {
				totalSize = pageSize - curPage;
			}
			//Traversal for more book in the category list.
			if (categories != null && categories.size() > 0) {
				CategoryDatas data = null;
				for (int i=0;i<categories.size();i++) {
					// getResources() throws while the fragment is detached. In that case nothing
					// matches, data stays null and no request is sent.
					if(isAdded()){
						String bookName = getResources().getString(R.string.more_book).toString();
						String categoryName = categories.get(i).getName();
						if (bookName.equals(categoryName)) {
							data = categories.get(i);
							break;
						}
					}
				}
				if (data != null && data.getProgramListUrl() != null) {
					String format = CommonUtils.appendUrlParam(data.getProgramListUrl().replace("%", "%%"),
							"usertoken=%1$s&start=%2$d&total=%3$d&type=AndroidMobile");
					// Formatting with "%s" puts a literal %s back into the usertoken slot, while
					// start and total receive real numbers.
					String reqUrl = String.format(format, "%s", curPage, totalSize);
					request.configure(messageHandler, 18, reqUrl, TAG);
					request.execute();
				}
			}
		}
	}
}
