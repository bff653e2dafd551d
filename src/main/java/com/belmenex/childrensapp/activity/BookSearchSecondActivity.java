/*
 * Shows a paged grid of search results for a keyword passed in by the launching screen. onCreate
 * binds the adapter to the searchResults list and asks for the first page. requestSearchPage
 * builds each page URL from a base URL kept in IndexDB and sends it with message code 19. The
 * callback appends the parsed items to the same list and refreshes the adapter. Pulling the grid
 * asks for the next page while fewer than totalCount items are loaded. Tapping an item opens a
 * player or a category list, and the back button or search box returns to SearchActivity.
 */
package com.belmenex.childrensapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.BookSearchGridAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.BookPageList;
import com.belmenex.childrensapp.datas.BookSearchPageList;
import com.belmenex.childrensapp.datas.BookSearchPageListDatas;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.TextHolder;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.belmenex.childrensapp.service.ServiceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BookSearchSecondActivity extends BaseStatusBarActivity implements View.OnClickListener,
																		AdapterView.OnItemClickListener,
																		PathConstants,
																		PullToRefreshBase.OnRefreshListener{
    
	/**
	 * LOG TAG
	 */
	private static final String TAG = BookSearchSecondActivity.class.getSimpleName();
	
	
	private HomeMenuDatas homeMenuData = null;
	private LinearLayout noResultLayout = null;
	private String searchUrl = null;
	private Button backButton = null;
	private EditText searchEdit = null;
	private TextView searchRemind = null;
	private PullToRefreshGridView resultGrid = null;
	private BookSearchGridAdapter resultAdapter = null;
	private List<BookSearchPageList> searchResults = null;
	private ChildrenApplication app = null;
	private VolleyRequest request = null;
	private ChildToast toast = null;
	private String searchContent = null;
	private int totalCount = 0;
	private int startOffset = 0;
	
	private long lastClickTime = 0;
	
	private MessageHandler messageHandler = null;
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_search_second);
		
		// Sets result code 1 with the launching intent up front, so the caller receives it however
		// this screen finishes.
		setResult(1, getIntent());
		
		// The callback field is set during construction, before onCreate runs, so it is already
		// non-null here.
		messageHandler = new MessageHandler(callback);
		
		homeMenuData = (HomeMenuDatas) getIntent().getSerializableExtra("homeMenuDatas");
		searchContent = getIntent().getStringExtra("bookSearchContent");
		toast = new ChildToast(this);
		app = ChildrenApplication.getInstance();
		request = new VolleyRequest(getApplicationContext());
		searchResults = new ArrayList<BookSearchPageList>();
		// When this is null, requestSearchPage sends nothing and the grid stays empty.
		searchUrl = new IndexDB(this).getValue("searchPictureBookUrl");
		
		noResultLayout = (LinearLayout) findViewById(R.id.layout_noresult);
		noResultLayout.setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.back_firstmenu);
		searchEdit = (EditText) findViewById(R.id.etSearch);
		searchRemind = (TextView) findViewById(R.id.search_remind);
		searchRemind.setVisibility(View.VISIBLE);
		searchEdit.setText(searchContent);
		searchEdit.requestFocus();
		resultGrid = (PullToRefreshGridView) findViewById(R.id.search_refresh_gridView);
		
		// The adapter gets the same list instance that the callback appends to.
		resultAdapter = new BookSearchGridAdapter(getApplicationContext(), 
												searchResults);
		resultGrid.setAdapter(resultAdapter);
		
		int topSpacing = ScreenUtil.getStatusBarHeight(this);
		// Top padding equals the status bar height, so the button sits below the bar; left padding
		// is 30 px.
		backButton.setPadding(30, topSpacing, 0, 0);
		backButton.setOnClickListener(this);
		searchEdit.setOnClickListener(this);
		resultGrid.setOnItemClickListener(this);
		resultGrid.setOnRefreshListener(this);
		// The first request runs with an empty list, so its start offset is startOffset, which
		// stays 0.
		requestSearchPage();
    }




	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_firstmenu:
		case R.id.etSearch:
			// Both the button and the search box close this screen and reopen SearchActivity with
			// searchType true, so editing the keyword happens there.
			finish();
			Intent intent = new Intent();
			intent.setClass(this, SearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("homeMenuDatas", homeMenuData);
			bundle.putBoolean("searchType", true);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	
	
	/**
	 * 搜索
	 */
	private void requestSearchPage(){
		// The offset is the number of items already loaded; after two pages of 20 it is 40.
		int start = searchResults == null ? startOffset : searchResults.size() + startOffset;
		String searchString = searchContent;
		// Every keyword is URL-encoded. If encoding throws, the raw keyword is
		// sent unchanged.
		if(searchString != null){
			try {
				// URLEncoder turns spaces into "+", which this rewrites to "%20"; "big cat"
				// becomes "big%20cat". A literal plus is already "%2B", so it is unaffected.
				searchString = URLEncoder.encode(searchContent, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if(searchUrl != null){
			// Percent signs in the stored URL are doubled so String.format keeps them literal
			// while filling the positional placeholders.
			String newUrl = CommonUtils.appendUrlParam(searchUrl.replace("%", "%%"), 
					"pid=%1$s&keyword=%2$s&sorts=%3$d&start=%4$d&total=%5$d&usertoken=%6$s&type=AndroidMobile");
			IndexDB indexDb = new IndexDB(this);
			String programPid = indexDb.getValue("FunctionPid");
			// A missing pid falls back to "0"; a non-numeric stored value would make
			// Integer.valueOf throw NumberFormatException.
			programPid = programPid == null ? "0" : programPid;
			int pid = Integer.valueOf(programPid);
			
			searchString = CommonUtils.encodeUrlSpaces(searchString);
			// the user token placeholder "%s" is filled in later by the request
			String url = String.format(newUrl, pid, searchString, 1, start, 20,"%s");
			// Code 19 routes the reply to the callback's case 19, and TAG lets onDestroy cancel
			// the request.
			request.configure(messageHandler, 19, url, TAG);
			request.execute();
		}
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(NetworkUtils.checkMobileNetSwitch(this)){
			long currentClickTime = System.currentTimeMillis();
	        // Taps less than 400 ms after the last accepted tap are ignored, so two taps 250 ms
	        // apart open one screen. Only accepted taps update lastClickTime.
	        if( currentClickTime - lastClickTime > 400L){
				lastClickTime = currentClickTime;
				
				if(searchResults != null && searchResults.size() > position){
					if(ServiceUtil.isServiceRunning(this, "com.belmenex.childrensapp.service.AudioPlayerService")){
						// Playing audio is stopped through an EventBus message before the next
						// screen opens.
						EventBus.getDefault().post(new TextHolder("stopAudioPlayerService"));
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					if(searchResults.get(position).getType() == 1){	// 点击的是绘本
						// Copies the result into a BookPageList marked type 2, using its interface
						// URL as the record URL that BookPlayActivity reads.
						BookSearchPageList searchItem = searchResults.get(position);
						BookPageList bpl = new BookPageList();
						bpl.setId(searchItem.getId());
						bpl.setName(searchItem.getName());
						bpl.setUserid(searchItem.getUserid());
						bpl.setDescription(searchItem.getDescription());
						bpl.setCpspid(searchItem.getCpspid());
						bpl.setPlayCount(searchItem.getPlayCount());
						bpl.setImage(searchItem.getImage());
						bpl.setPictureBookRecordUrl(searchItem.getInterfaceUrl());
						bpl.setScreenStatus(searchItem.getScreenStatus());
						bpl.setType(2);
						bpl.setSequencetime(searchItem.getSequencetime());
						bpl.setPlayLogUrl(searchItem.getPlayLogUrl());
						
						intent.setClass(this, BookPlayActivity.class);
						bundle.putSerializable("bookProgramData", bpl);
						bundle.putSerializable("homeIndex", homeMenuData);
					}else if(searchResults.get(position).getType() == 0){	// 点击的是标签分类
						BookSearchPageList searchItem = searchResults.get(position);
						// The category screen receives the item's image as its logo and its
						// interface URL as the program list URL.
						CategoryDatas category = new CategoryDatas();
						category.setId(searchItem.getId());
						category.setName(searchItem.getName());
						category.setLogo(searchItem.getImage());
						category.setProgramListUrl(searchItem.getInterfaceUrl());
						
						intent.setClass(this, BookProgramListActivity.class);
						bundle.putSerializable("bookCategoryData", category);
						bundle.putSerializable("homeIndex", homeMenuData);
					}
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.translate_in_right, R.anim.translate_out_left);
				}
	        }
		}
	}



	@Override
	public final void onRefresh(PullToRefreshBase refreshView) {
		// totalCount is 0 until a page arrives, so an early pull only ends the animation. With 40
		// of 45 loaded, the next page is requested; with 45 of 45, it is not.
		if(searchResults != null && searchResults.size() < totalCount){
			requestSearchPage();
		}else if(messageHandler != null){
			// Ends the pull animation after 500 ms. The handler is null after onDestroy, so
			// nothing is posted then.
			messageHandler.sendEmptyMessageDelayed(25, 500L);
		}
	}




	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly without opening SearchActivity, and the event is
		// consumed.
		boolean result = true;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}



	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}



	@Override
	protected void onDestroy() {
		// Drops pending messages such as a delayed 25, and nulls the handler so later pulls post
		// nothing. Cancelling by TAG drops in-flight search replies.
		if(messageHandler != null){
			messageHandler.removeAllMessages();
			messageHandler = null;
		}
		request.cancel(TAG);
		super.onDestroy();
	}




	/*
	 * ================ 回调方法 ================
	*/
	
	private Handler.Callback callback = new Handler.Callback(){
		@Override
		public final boolean handleMessage(Message msg) {
			boolean result = true;
			switch (msg.what) {
			case 25:
				resultGrid.onRefreshComplete();
				break;
				
			case 19:
				// The hint is hidden on every reply, whether it succeeded or failed.
				searchRemind.setVisibility(View.GONE);
				resultGrid.onRefreshComplete();
				RequestConfig config = (RequestConfig) msg.obj;
				boolean isUpdate = false;
				// A success marker in failureMessage means config.action holds the response body.
				if("request_success".equals(config.failureMessage)){
					BookSearchPageListDatas data = ResponseParser.parseBookSearchPageList(config.action);
					if(data != null && data.getReturnCode().equals("0")){
						if(data.getPageList() != null && data.getPageList().size() > 0){
							// The total is refreshed from every page that has items.
							totalCount = data.getTotalSize();
							for(int i = 0; i < data.getPageList().size(); i++){
								searchResults.add(data.getPageList().get(i));
							}
							// Once the loaded count reaches the total, all three pull labels show
							// the no-more text.
							if(searchResults.size() == totalCount){
								resultGrid.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.no_more_resource));
								resultGrid.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.no_more_resource));
								resultGrid.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.no_more_resource));
							}
							isUpdate = true;
						}else if(data.getPageList() != null && data.getPageList().size() == 0){
							resultGrid.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.no_more_resource));
							resultGrid.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.no_more_resource));
							resultGrid.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.no_more_resource));
						}
					}
				}
				
				// A reply that does not append items shows the no-result layout only while nothing is loaded.
				if(isUpdate){
					noResultLayout.setVisibility(View.GONE);
					if(resultAdapter == null){
						resultAdapter = new BookSearchGridAdapter(getApplicationContext(), 
																searchResults);
						resultGrid.setAdapter(resultAdapter);
					}else{
						// setData receives the same list the adapter already holds, so this mainly
						// refreshes the view.
						resultAdapter.setData(searchResults);
					}
				}else if(searchResults.isEmpty()){
					noResultLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
			return result;
		}
	};
}
