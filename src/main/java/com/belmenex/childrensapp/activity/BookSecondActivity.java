/*
 * Lists the sub-categories of a picture-book category, passed in with a home menu entry and a book
 * type. onCreate picks the background from the type and binds an empty list to CategoryAdapter.
 * When the category has a sub-category URL, it requests that URL with message code 5. The callback
 * parses the reply into the grid. Tapping a category opens BookProgramListActivity with that
 * category and the home menu entry.
 */
package com.belmenex.childrensapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.CategoryAdapter;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.CategoryDatas;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.uistytle.ScrollGridView;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BookSecondActivity extends BaseStatusBarActivity implements View.OnClickListener, CategoryAdapter.CategoryClickListener, PathConstants{

	/**
	 * LOG TAG
	 */
	private static final String TAG = BookSecondActivity.class.getSimpleName();
	
	// UI相关控件
	private ImageView backImage = null;
	private ScrollGridView categoryGrid = null;
	private LinearLayout background = null;
	
	private CategoryAdapter categoryAdapter = null;
	private ChildToast toast = null;
	
	// 数据相关
	private int bookType = 0;
	private HomeMenuDatas homeMenuData = null;
	private CategoryDatas categoryData = null;
	
	// 消息处理机制
	private MessageHandler messageHandler = null;
	
	// 全局性数据管理器
	private ChildrenApplication app = null;
	
	// 网络操作
	private VolleyRequest request = null;
	
	// 二级标签列表
	private List<CategoryDatas> categories = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_second);
		
		messageHandler = new MessageHandler(callback);
		app = ChildrenApplication.getInstance();
		request = new VolleyRequest(getApplicationContext());
		bookType = getIntent().getIntExtra("book_type", 0);
		categoryData = (CategoryDatas) getIntent().getSerializableExtra("bookCategoryData");
		homeMenuData = (HomeMenuDatas) getIntent().getSerializableExtra("homeIndex");
		toast = new ChildToast(this);
		
		backImage = (ImageView) findViewById(R.id.image_back);
		categoryGrid = (ScrollGridView) findViewById(R.id.content_gridview);
		background = (LinearLayout) findViewById(R.id.linear_background);
		
		int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Offsets the back image by the status bar height plus 30 px on the left.
		params.setMargins(30, statusBarHeight, 0, 0);
		backImage.setLayoutParams(params);
		
		// Type 1 uses the Chinese background; any other value, including the default 0, uses the
		// English one.
		if(bookType == 1){
			background.setBackgroundResource(R.mipmap.chinese_bg);
		}else{
			background.setBackgroundResource(R.mipmap.english_bg);
		}
		categories = new ArrayList<CategoryDatas>();
		categoryAdapter = new CategoryAdapter(this, categories);
		categoryGrid.setAdapter(categoryAdapter);
		// Registers this activity as the adapter's listener, so grid taps reach onCategoryClick.
		categoryAdapter.listener = this;
		
		backImage.setOnClickListener(this);
		
		// 获取二级标签列表
		if(categoryData != null && categoryData.getSubCategoryUrl() != null 
				&& !TextUtils.isEmpty(categoryData.getSubCategoryUrl())){
			// Percent signs are doubled before formatting, and formatting with "%s" leaves a
			// literal usertoken=%s in the URL. After formatting, the doubled signs return to
			// single ones.
			String action = CommonUtils.appendUrlParam(categoryData.getSubCategoryUrl().replace("%", "%%"), 
					"usertoken=%1$s&type=AndroidMobile");
			action = String.format(action, "%s");
			
			// Code 5 routes the reply to the callback, and TAG lets onDestroy cancel the request.
			request.configure(messageHandler, 5, action, TAG);
			request.execute();
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		}
	}


	@Override
	public final void onCategoryClick(CategoryDatas categories) {
		// Nothing opens when the mobile-network check refuses or the category is null.
		if(NetworkUtils.checkMobileNetSwitch(this) && categories != null){
			Intent intent = new Intent();
			intent.setClass(this, BookProgramListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bookCategoryData", categories);
			bundle.putSerializable("homeIndex", homeMenuData);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages are removed and the handler cleared after super.onDestroy; the
		// in-flight request is then cancelled by TAG.
		if(messageHandler != null){
			messageHandler.removeAllMessages();
			messageHandler = null;
		}
		request.cancel(TAG);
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

	
	
	
	/*
	 * ================ 回调方法 ================
	*/
	
	private Handler.Callback callback = new Handler.Callback(){
		@Override
		public final boolean handleMessage(Message msg) {
			boolean result = true;
			
			switch (msg.what) {
			case 5:		// 获取绘本二级分类回调
				RequestConfig config = (RequestConfig) msg.obj;
				if("request_success".equals(config.failureMessage)){
					String json = config.action;
					// The field is replaced by the parsed list even when parsing gives null or an
					// empty list. In that case the adapter keeps showing its previous list.
					categories = ResponseParser.parseCategories(json);
					if(categories != null && categories.size() > 0){
						if(categoryAdapter == null){
							categoryAdapter = new CategoryAdapter(BookSecondActivity.this, 
																	categories);
							categoryGrid.setAdapter(categoryAdapter);
						}else{
							// The adapter's list is swapped in directly, and notifyDataSetChanged
							// then redraws the grid.
							categoryAdapter.categories = categories;
							categoryAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			return result;
		}
	};
}
