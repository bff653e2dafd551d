/*
 * Shows the user's recorded picture-book works in a pull-to-refresh grid, mixing local recordings
 * from a database with pages of published works fetched from the server. onCreate loads the local
 * entries first and drops any whose recording folder is gone, then requests the first remote page.
 * Server responses come back through mCallback under message codes 42 (list page), 43 (delete) and
 * 45 (like). mRecordPageList keeps local entries at the front, and mLocalNum and mTotalNum let
 * paging work out the remote offset. A delete mode, toggled from the title bar, removes single
 * works or all of them and also cleans the history and collection databases, while item taps open
 * BookPlayActivity, whose result can remove a local entry.
 */
package com.belmenex.childrensapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.adapter.MyworksGridAdapter;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.datas.BookDatas;
import com.belmenex.childrensapp.datas.CustomerInfoData;
import com.belmenex.childrensapp.datas.HomeMenuDatas;
import com.belmenex.childrensapp.datas.RecordPageList;
import com.belmenex.childrensapp.datas.RecordProgramListDatas;
import com.belmenex.childrensapp.datas.ReturnDatas;
import com.belmenex.childrensapp.db.CollectionDb;
import com.belmenex.childrensapp.db.HistoryDB;
import com.belmenex.childrensapp.db.UserRecordsDB;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.RequestParamater;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.service.ServiceValid;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.tools.UpdateHistoryBus;
import com.belmenex.childrensapp.uistytle.CustomDialog;
import com.belmenex.childrensapp.util.CommonUtil;
import com.belmenex.childrensapp.util.FileUtils;
import com.belmenex.childrensapp.util.ScreenUtils;
import com.belmenex.childrensapp.util.WeakHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/***
 * 我的作品
 */
public class MyWorksActivity extends BaseStatusBarActivity implements View.OnClickListener,AdapterView.OnItemClickListener,MyworksGridAdapter.OnBookClickListener,Constans,PullToRefreshBase.OnRefreshListener{
	/**
	 * Used as the tag for Volley requests, which onDestroy cancels, and as the analytics page
	 * name.
	 */
	private static final String TAG = MyWorksActivity.class.getSimpleName();
	/**
	 * Extra key under which BookPlayActivity's result carries the BookDatas whose local entry must
	 * be removed in onActivityResult.
	 */
	public static final String INTENT_PUBLISH_DATA = "isPublish";
	public static final String INTENT_HOME_INDEX_KEY = "homeIndex";
	public static final String CUSTOMER_INFO_DATA_KEY = "customerInfoData";
	/**
	 * Page size sent as the total parameter of each list request.
	 */
	private static final int PAGE_NUMBER = 20;//分页显示界面
	/**
	 * Minimum gap in milliseconds between accepted taps; mClickTime is shared by onClick,
	 * onBookLikeClick, onChannelItemEdit and onItemClick, so a tap on any of them within 250 ms of
	 * the last accepted tap is dropped.
	 */
	private static final int CLICK_TIME = 250;
	private HomeMenuDatas mHomeMenuDatas = null;
	private TextView mTitle = null;
	private ImageView mBack = null;
	private ImageView mDelete = null;
	/**
	 * While true, the adapter shows delete buttons, like taps and item opens are ignored, and
	 * pull-to-refresh does not load more.
	 */
	private boolean isDelete = false;//是否进入删除数据界面
	private LinearLayout mLayoutNoResult = null;//没有文件的提示语
	private Button mBtnDeleteAll = null;//删除所有数据
	private PullToRefreshGridView mRefreshGridView = null;
	private MyworksGridAdapter mWorkAdapter = null;
	/**
	 * Holds local recordings first, then remote pages appended in arrival order; the paging
	 * arithmetic depends on that split.
	 */
	private List<RecordPageList> mRecordPageList=null;
	private VolleyRequest mVolleyRequest = null;
	private WeakHandler mHandler = null;
	private ChildToast mChildToast = null;
	private CustomerInfoData mCustomerDatas = null;
	/**
	 * Server-reported number of published works; decremented here when one is deleted so paging
	 * stays consistent.
	 */
	private int mTotalNum = 0;
	private UserRecordsDB mUserRecordDB = null;
	private HistoryDB mHistoryDB = null;
	private CollectionDb mCollectionDB = null;
	/**
	 * Tells the code 43 handler whether a successful delete should clear the whole list; single
	 * deletes set it to false.
	 */
	private boolean isDeleteAll = false;
	private long mClickTime = 0;
	/**
	 * Number of local entries at the front of mRecordPageList; list size minus this is the count
	 * of remote entries already loaded.
	 */
	private int mLocalNum = 0;//本地录制作品的个数
	/**
	 * Set when the first list response (code 42) arrives, whatever its status; onRefresh only
	 * pages after that.
	 */
	private boolean mIsRequestSuccess = false;
	/**
	 * Set when a history row was removed, so leaving the screen reports result 1 to the caller.
	 */
	private boolean isDeleteSuccess = false;//已经被删除表示
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_works);
		
		// Order matters: initData needs the views found here and builds the adapter that initEvent
		// registers on, and getUserRecordUrl needs mLocalNum from initData to compute its start
		// offset.
		initView();
		initData();
		getUserRecordUrl();
		initEvent();
	}
	
	private void initView() {
		mRefreshGridView = (PullToRefreshGridView) findViewById(R.id.my_works_gridView);
		mLayoutNoResult = (LinearLayout) findViewById(R.id.layout_noresult);
		mLayoutNoResult.setVisibility(View.GONE);
		mBtnDeleteAll = (Button) findViewById(R.id.btn_delete);
		mTitle = (TextView) findViewById(R.id.txt_title);
        mTitle.setText(R.string.sliding_works);
        mBack = (ImageView) findViewById(R.id.img_back);
        mDelete = (ImageView) findViewById(R.id.img_delete);
        mDelete.setImageResource(R.mipmap.nav_icon_delete2);
        
        /***根据状态栏高度动态设置返回按钮的margin值***/
		int top = ScreenUtils.getBarHeight(this);
		// The back button gets a 30 px left margin and a top margin equal to the status bar
		// height, so it sits below the bar.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(30, top, 0, 0);
		mBack.setLayoutParams(params);
	}
	
	private void initData() {
		mIsRequestSuccess = false;
		mChildToast = new ChildToast(this);
		mCustomerDatas = (CustomerInfoData) getIntent().getSerializableExtra(CUSTOMER_INFO_DATA_KEY);
		mHomeMenuDatas = (HomeMenuDatas) getIntent().getSerializableExtra(INTENT_HOME_INDEX_KEY);
		mVolleyRequest = new VolleyRequest(MyWorksActivity.this.getApplicationContext());
		// Volley responses return through mCallback with the message code passed to
		// setRequestParams.
		mHandler = new WeakHandler(mCallback);
		mRecordPageList = new ArrayList<RecordPageList>();
		
		if(mUserRecordDB == null){
			mUserRecordDB = new UserRecordsDB(this, "UserRecord");
		}
		// Each stored recording is kept only if its folder at BOOK_RECORD_SAVE_PATH plus infoId
		// still exists; otherwise its row is deleted. Example: three rows with one folder missing
		// give two entries and mLocalNum 2.
		List<BookDatas> allDatas = mUserRecordDB.getAllData();
		if(allDatas != null && allDatas.size() > 0){
			for(int i=0; i<allDatas.size(); i++){
				BookDatas data = allDatas.get(i);
				if(FileUtils.fileIsExists(BOOK_RECORD_SAVE_PATH+data.getInfoId())){
					mRecordPageList.add(getRecordPageList(data));
				}else{
					mUserRecordDB.deleteDataById(data.getInfoId());
				}
			}
			// The local count is fixed before any remote page is appended.
			mLocalNum = mRecordPageList.size();
		}
		setNoresultLayout();
		mWorkAdapter = new MyworksGridAdapter(this, mRecordPageList);
		mRefreshGridView.setAdapter(mWorkAdapter);
	}

	private void initEvent() {
		mBack.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mBtnDeleteAll.setOnClickListener(this);
        mWorkAdapter.setOnBookClickListener(this);
        mRefreshGridView.setOnItemClickListener(this);
        mRefreshGridView.setOnRefreshListener(this);
	}
	
	/**
	 * 数据库中数据到对象的转换
	 * @param bookDatas
	 * @return
	 */
	private RecordPageList getRecordPageList(BookDatas bookDatas){
		// Returns null for null input; otherwise copies every listed field from the database row
		// into a new list entry.
		if(bookDatas == null){
			return null;
		}
		RecordPageList pageList = new RecordPageList();
		pageList.setId(bookDatas.getId());
		pageList.setInfoId(bookDatas.getInfoId());
        pageList.setInfoName(bookDatas.getName());
        pageList.setNickname(bookDatas.getNickName());
        pageList.setImage(bookDatas.getImage());
        pageList.setAvatar(bookDatas.getAvatar());
        pageList.setContentImage(bookDatas.getContentImage());
        pageList.setRecordPageUrl(bookDatas.getRecordPageUrl());
        pageList.setDetailUrl(bookDatas.getDetailUrl());
        pageList.setFavorLikeUrl(bookDatas.getFavorLikeUrl());
        pageList.setRecordDate(bookDatas.getRecordDate());
        pageList.setPlayCount(bookDatas.getPlayCount());
        pageList.setLikeCount(bookDatas.getLikeCount());
        // The stored publish flag is what later separates local entries (0) from published ones
        // (1).
        pageList.setIsPublish(bookDatas.getIsPublich());
        pageList.setOriginalAuthor(bookDatas.getOriginalAuthor());
		return pageList;
	}
	
	/**
	 * 设置无个人绘本提醒
	 */
	private void setNoresultLayout(){
		// A non-empty list only hides the notice; the empty case also hides the delete-all button
		// and resets the delete icon.
		if(mRecordPageList != null && mRecordPageList.size() > 0){
			mLayoutNoResult.setVisibility(View.GONE);
		}else{
			mBtnDeleteAll.setVisibility(View.GONE);
			mLayoutNoResult.setVisibility(View.VISIBLE);
			mDelete.setImageResource(R.mipmap.nav_icon_delete2);
		}
	}
	
	/**
	 * 删除数据
	 */
	private void deleteAllUserRecordsList(){
		StringBuilder sb = new StringBuilder();
		String delRecordPageUrl = null;//删除作品URL
		String ids = null;
		// Collects the ids of published entries only, and takes the delete URL from the last
		// published entry. Example: [local, published id 7, published id 9] gives "7,9".
		for(int i=0; i<mRecordPageList.size(); i++){
			if(mRecordPageList.get(i).getIsPublish() == 1){
				sb.append(mRecordPageList.get(i).getId()+"");
				if( i<mRecordPageList.size()-1){
					sb.append(",");
				}
				ids = sb.toString();
				delRecordPageUrl = mRecordPageList.get(i).getDelRecordPageUrl();
			}
		}
		// If no entry is published, no URL was found and no request is sent.
		if(delRecordPageUrl == null || TextUtils.isEmpty(delRecordPageUrl)){
			return;
		}
		// Doubling each % in the server-supplied URL keeps the later String.format from reading
		// them as format specifiers.
		String deleteRecordsUrl = CommonUtil.getBaseFormatUrl(delRecordPageUrl.replace("%", "%%"), "usertoken=%1$s&ids=%2$s&type=AndroidMobile");
		StringBuilder dBuilder = new StringBuilder();
		dBuilder.append("%s");
		String idto = dBuilder.toString();
		// The first argument is the literal "%s", so the usertoken position still reads "%s" in
		// the formatted URL; the ids fill the second.
		String formatUrl = String.format(deleteRecordsUrl, idto,ids);
		// Code 43 routes the response to the delete branch of mCallback.
		mVolleyRequest.setRequestParams(mHandler, 43, formatUrl, TAG, null);
		mVolleyRequest.sendVolleyRequest();
	}
	
	
	/**
	 * 删除单个作品数据
	 */
	private void deleteOneUserRecordsList(String delRecordPageUrl,int id){
		// Sends a delete request for one published work, built the same way as the delete-all URL
		// but with a single id.
		String ids = id+"";
		String deleteRecordsUrl = CommonUtil.getBaseFormatUrl(delRecordPageUrl.replace("%", "%%"), "usertoken=%1$s&ids=%2$s&type=AndroidMobile");
		StringBuilder dBuilder = new StringBuilder();
		dBuilder.append("%s");
		String idto = dBuilder.toString();
		String formatUrl = String.format(deleteRecordsUrl, idto, ids);
		mVolleyRequest.setRequestParams(mHandler, 43, formatUrl, TAG, null);
		mVolleyRequest.sendVolleyRequest();
	}
	
	/**
	 * 用户录制的绘本URL
	 */
	private void getUserRecordUrl(){
		// Without user info or a list URL no request is sent, mIsRequestSuccess stays false, and
		// onRefresh never loads more.
		if(mCustomerDatas == null || mCustomerDatas.getUserRecordsListUrl() == null){
			return;
		}
		int start = 0;
		if(mRecordPageList == null){
			mRecordPageList = new ArrayList<RecordPageList>();
		}else{
			// The remote offset skips the local entries at the front. Example: 3 local plus 20
			// remote loaded gives start 20.
			start = mRecordPageList.size() - mLocalNum;
		}
		// Clamps a negative offset to 0.
		if(start < 0 ) start =0;
		String reUrl = CommonUtil.getBaseFormatUrl(mCustomerDatas.getUserRecordsListUrl().replace("%", "%%"), "usertoken=%1$s&start=%2$d&total=%3$d&type=AndroidMobile");
		StringBuilder sb=new StringBuilder("%s");
        String reCustomerUrl = sb.toString();
		// The usertoken slot again gets the literal "%s", followed by the offset and the page size
		// of 20.
		String recordListUrl = String.format(reUrl, reCustomerUrl,start,PAGE_NUMBER);
		mVolleyRequest.setRequestParams(mHandler, 42, recordListUrl, TAG, null);
		mVolleyRequest.sendVolleyRequest();
	}
	
	/**
	 * 更新用户个人录制绘本列表
	 * @param mRequestParamater
	 */
	private boolean updateRecordList(RequestParamater mRequestParamater){
		boolean isUpdate = false;
		// A failed status, an unparsable body or a non-zero return code returns false and leaves
		// the list and mTotalNum untouched.
		if(!"request_success".equals(mRequestParamater.getmRequestStatus())){
			return isUpdate;
		}
		RecordProgramListDatas returnDatas = ResponseParser.parseRecordProgramList(mRequestParamater.getmRequestResult());
		if(returnDatas == null || !returnDatas.getReturnCode().equals("0")){
			return isUpdate;
		}
		mTotalNum = returnDatas.getTotalSize();
		if(returnDatas != null && returnDatas.getPageList() != null && returnDatas.getPageList().size() > 0 ){
			isUpdate = true;
			for(int i=0; i<returnDatas.getPageList().size(); i++){
				RecordPageList mRecordList = returnDatas.getPageList().get(i);
				mRecordPageList.add(mRecordList);
			}
			// Once every remote work is loaded, the footer labels switch to the no-more text.
			// Example: total 25, 3 local, list size 28 after the second page gives 25 == 25.
			if(mRecordPageList.size() - mLocalNum == mTotalNum){
				mRefreshGridView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.no_more_resource));
				mRefreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.no_more_resource));
				mRefreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.no_more_resource));
			}
		}else if(returnDatas != null && returnDatas.getPageList() != null && returnDatas.getPageList().size() == 0 ){
			mRefreshGridView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.no_more_resource));
			mRefreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.no_more_resource));
			mRefreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.no_more_resource));
		}
		return isUpdate;
	}
	
	/**
	 * 删除作品数据
	 * @param mRequestParamater
	 */
	private boolean deleteRecordList(RequestParamater mRequestParamater){
		boolean isUpdate = false;
		if(!"request_success".equals(mRequestParamater.getmRequestStatus())){
			return isUpdate;
		}
		ReturnDatas mReturnDatas = ResponseParser.parseReturnDatas(mRequestParamater.getmRequestResult());
		// Result 1 means success; the server's description is toasted whether or not it succeeded,
		// provided the body parsed.
		if(mReturnDatas != null && mReturnDatas.getResult() == 1){
			isUpdate = true;
			mChildToast.ShowToast(mReturnDatas.getDescription());
		}else{
			isUpdate = false;
			if(mReturnDatas != null){
				mChildToast.ShowToast(mReturnDatas.getDescription());
			}
		}
		return isUpdate;
	}
	
	/**
	 * 点赞请求结果
	 * @param mRequestParamater
	 */
	private boolean toLikeRequest(RequestParamater mRequestParamater){
		// Returns true only when the body parses and its result is 1.
		boolean isUpdate = false;
		if(!"request_success".equals(mRequestParamater.getmRequestStatus())){
			return isUpdate;
		}
		ReturnDatas mReturnDatas = ResponseParser.parseReturnDatas(mRequestParamater.getmRequestResult());
		if(mReturnDatas != null){
			if(mReturnDatas.getResult() == 1){
				isUpdate = true;
			}else{
				isUpdate = false;
			}
		}else{
			isUpdate = false;
		}
		return isUpdate;
	}
	
	/**
	 * 点赞接口
	 */
	private void getFavorLikeUrl(int likePosition){
		// Requires mCustomerDatas to be non-null; onBookLikeClick checks it before calling.
		String userNickname = mCustomerDatas.getNickname();
		String userUsrid = mCustomerDatas.getUserid();
		
		if(userNickname != null && !TextUtils.isEmpty(userNickname)){
			try {
				// The nickname is URL-encoded so it can go into the query string.
				userNickname = URLEncoder.encode(userNickname, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(userNickname.contains(" ")){
				userNickname = CommonUtil.spaceToUtf8(" ");
			}
		}
		int clicked = 0;
		String usertoken = ChildrenApplication.getInstance().getUserToken();
		// likePosition comes from getItemPosition and is a valid index; the request carries code
		// 45.
		String formatUrl = CommonUtil.getBaseFormatUrl(mRecordPageList.get(likePosition).getFavorLikeUrl().replace("%", "%%"),
				"usertoken=%1$s&nickname=%2$s&userid=%3$s&clicked=%4$d");
		String likeUrl = String.format(formatUrl, usertoken, userNickname, userUsrid, clicked);
		mVolleyRequest.setRequestParams(mHandler, 45, likeUrl, TAG, null);
		mVolleyRequest.sendVolleyRequest();
	}
	
	/**
	 * Builds the adapter if it is missing, otherwise hands it the current list.
	 */
	private void refreshGridView(){
		if(mWorkAdapter == null){
			mWorkAdapter = new MyworksGridAdapter(this, mRecordPageList);
			mRefreshGridView.setAdapter(mWorkAdapter);
		}else{
			mWorkAdapter.notifyDataSetChanged(mRecordPageList); 
		}
	}
	
	/**
	 * 删除数据后刷新首页数据
	 */
	private void refrechMainDataOnDelete(){
		// Result code 1 is set only when a history row was removed; otherwise no result is set
		// here.
		if(isDeleteSuccess){
			setResult(1, new Intent());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key reports the result first, then default handling finishes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			refrechMainDataOnDelete();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View view) {
		// Example: an accepted tap at 1000 ms and the next at 1200 ms gives 200 < 250, so it is
		// ignored; mClickTime moves only on accepted taps.
		long clickTime = System.currentTimeMillis();
		if( clickTime - mClickTime < CLICK_TIME ){
			return;
		}
		mClickTime = clickTime;
		switch (view.getId()) {
		case R.id.img_back:
			refrechMainDataOnDelete();
			finish();
			break;
		case R.id.btn_delete:
			if(mRecordPageList != null && mRecordPageList.size() > 0){
				showDeleteAllDialog();
			}
			break;
		case R.id.img_delete:
			// An empty list shows a toast, so delete mode can't be entered with nothing to delete.
			if(mRecordPageList == null || mRecordPageList.size() <=0 ){
				mChildToast.ShowToast(R.string.no_works);
				return;
			}
			// Toggles delete mode: the icon, the adapter's delete buttons and the delete-all
			// button switch together.
			if( isDelete ){
				mDelete.setImageResource(R.mipmap.nav_icon_delete2);
				mWorkAdapter.setIsShowDelete(false);
				mBtnDeleteAll.setVisibility(View.GONE);
			}else{
				mDelete.setImageResource(R.mipmap.nav_button_complete2);
				mWorkAdapter.setIsShowDelete(true);
				mBtnDeleteAll.setVisibility(View.VISIBLE);
			}
			isDelete = !isDelete;
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 删除所有数据
	 */
	private void showDeleteAllDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this, R.layout.dialog_delete_layout);
        builder.setMessage(R.string.delete_all);
        builder.setTopBackground(R.mipmap.popup_delete_top);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            	
            	// The server request goes out before local data is cleared because
            	// deleteAllUserRecordsList reads the published ids from mRecordPageList.
            	deleteAllUserRecordsList();//删除个人服务端作品列表
            	// Lets the code 43 handler clear the list when the server confirms.
            	isDeleteAll = true;//删除所有数据表示
            	
            	// For each entry, the history and collection rows with its id are removed; both
            	// databases are opened lazily on first use.
            	if(mUserRecordDB != null && mRecordPageList != null && mRecordPageList.size() > 0 ){
            		for(int i=0; i<mRecordPageList.size(); i++){
            			//删除历史浏览数据
            			if(mHistoryDB == null){
    						mHistoryDB = new HistoryDB(MyWorksActivity.this, "BookHistory");
    					}
    					if(mHistoryDB.isExistById(mRecordPageList.get(i).getId())){
    						isDeleteSuccess = true;
    						mHistoryDB.deleteDataById(mRecordPageList.get(i).getId());
    					}
    					//删除收藏数据
    					if(mCollectionDB == null){
    						mCollectionDB = new CollectionDb(MyWorksActivity.this, "BookCollection");
    					}
    					if(mCollectionDB.isExistById(mRecordPageList.get(i).getId())){
    						mCollectionDB.deleteDataById(mRecordPageList.get(i).getId());
    					}
            		}
            		//删除个人录制数据在本地数据库删除和本地文件删除
            		mUserRecordDB.clearAllData();
                	// Removes the whole recording folder, matching clearAllData on the recordings
                	// table.
                	FileUtils.deleteRecursively(BOOK_RECORD_SAVE_PATH);
                	// The list is cleared locally, published entries included, without waiting for
                	// the server response.
                	mRecordPageList.clear();
                	mWorkAdapter.notifyDataSetChanged(mRecordPageList);
                	setNoresultLayout();
            	}
            	mBtnDeleteAll.setVisibility(View.GONE);
            }
        });

        builder.setNegativeButton(R.string.no,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create(false).show();
	}
	
	@Override
	public void onBookLikeClick(View view, RecordPageList likeDatas,int tag) {
		long clickTime = System.currentTimeMillis();
		if(clickTime - mClickTime < CLICK_TIME){
			return;
		}
		mClickTime = clickTime;
		// Likes need a user id; without one the tap is ignored.
		if( mCustomerDatas == null || mCustomerDatas.getUserid()==null){
			return;
		}
		if(isDelete){//处于删除状态不能触发点赞
			return;
		}
		if(likeDatas != null){
			// Only published entries can be liked; taps on local entries do nothing.
			if(likeDatas.getIsPublish() == 1){//个人作品列表
				int likePosition = getItemPosition(likeDatas);
				if(likePosition != -1){
					// The request is sent, then the count and state are toggled at once without
					// waiting for the response. Example: likeCount 5 with clicked 1 becomes 4 with
					// clicked 0.
					getFavorLikeUrl(likePosition);
					if(likeDatas.getClicked() == 1){
						mRecordPageList.get(likePosition).setLikeCount(likeDatas.getLikeCount()-1);
						mRecordPageList.get(likePosition).setClicked(0);
					}else{
						mRecordPageList.get(likePosition).setLikeCount(likeDatas.getLikeCount()+1);
						mRecordPageList.get(likePosition).setClicked(1);
					}
					mWorkAdapter.notifyDataSetChanged(mRecordPageList);
				}
			}
		}
	}
	
	/**
	 * 获取点击位置的点赞位置
	 * @param likeData
	 * @return
	 */
	private int getItemPosition(RecordPageList likeData){
		// Matches by id and returns the first match, or -1 when the list is null or has no match.
		int position = -1;
		if(mRecordPageList != null){
			for(int i=0; i<mRecordPageList.size(); i++){
				if(likeData.getId() == mRecordPageList.get(i).getId()){
					position = i;
					break;
				}
			}
		}
		return position;
	}
	
	@Override
	public void onChannelItemEdit(View view, RecordPageList deleteData,int tag) {
		long clickTime = System.currentTimeMillis();
		if(clickTime - mClickTime < CLICK_TIME){
			return;
		}
		mClickTime = clickTime;
		
		if(deleteData != null){
			//删除单个作品
			isDeleteAll = false;
			// The entry is removed from the list first; deleteData is still used afterwards for
			// its id and publish flag.
			deleteDataToUpdateUi(deleteData);
			// Local entries (0) lose their database row and recording folder; published ones get a
			// server delete (code 43), whose response only shows a toast because isDeleteAll is
			// false.
			if(deleteData.getIsPublish() == 0){
				if(mUserRecordDB != null){
					mUserRecordDB.deleteDataById(deleteData.getInfoId());//本地录制作品列表
					FileUtils.deleteRecursively(BOOK_RECORD_SAVE_PATH+deleteData.getInfoId());//本地录制的作品音频文件
				}
			}else{
				deleteOneUserRecordsList(deleteData.getDelRecordPageUrl(),deleteData.getId());//从服务器删除录制作品列表
			}
			//删除历史浏览
			if(mHistoryDB == null){
				mHistoryDB = new HistoryDB(MyWorksActivity.this, "BookHistory");
			}
			// Removing a history row marks the screen so the caller receives result 1 on exit.
			if(mHistoryDB.isExistById(deleteData.getId())){
				isDeleteSuccess = true;
				mHistoryDB.deleteDataById(deleteData.getId());
			}
			//删除收藏
			if(mCollectionDB == null){
				mCollectionDB = new CollectionDb(MyWorksActivity.this, "BookCollection");
			}
			if(mCollectionDB.isExistById(deleteData.getId())){
				mCollectionDB.deleteDataById(deleteData.getId());
			}
		}
	}
	
	/**
	 * 删除单个数据后ui更新
	 * @param data
	 */
	private void deleteDataToUpdateUi(RecordPageList data){
		int position = -1;
		if(data != null){
			for(int i=0; i<mRecordPageList.size(); i++){
				if(mRecordPageList.get(i).getId() == data.getId()){
					position = i;
					break;
				}
			}
		}
		// Decrementing the matching counter keeps list size minus mLocalNum equal to the remote
		// count. Example: 3 local plus 20 remote, remove a local one, and the size is 22 with
		// mLocalNum 2.
		if(position != -1){
			mRecordPageList.remove(position);
			mWorkAdapter.notifyDataSetChanged(mRecordPageList);
			setNoresultLayout();
			if(data.getIsPublish() == 1){
				mTotalNum = mTotalNum -1;
			}else{
				mLocalNum = mLocalNum -1;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// In delete mode, taps neither open the book nor update mClickTime.
		if(isDelete){
			return;
		}
		long clickTime = System.currentTimeMillis();
		if(clickTime - mClickTime < CLICK_TIME){
			return;
		}
		mClickTime = clickTime;
		BookDatas bookData = null;
		// The size check guards against a position beyond the list.
		if(mRecordPageList != null &&mRecordPageList.size() > position ){
			RecordPageList listData = mRecordPageList.get(position);
			bookData = getBookDatas(listData);
			// startType 1 marks a published work and 2 a local recording for BookPlayActivity.
			if(listData.getIsPublish() == 1){//个人作品列表
				enterBookPlayActivity(1,bookData);
			}else{//本地作品列表
				enterBookPlayActivity(2,bookData);
			}
		}
	}
	
	/**
	 * 录制本转换为绘本实体数据
	 * @param recordData
	 * @return
	 */
	private BookDatas getBookDatas(RecordPageList recordData){
		if(recordData==null){
			return null;
		}
		// Copies the entry's fields into the BookDatas that is passed to BookPlayActivity.
		BookDatas mBookData = new BookDatas();
		mBookData.setId(recordData.getId());
		mBookData.setInfoId(recordData.getInfoId());
		mBookData.setName(recordData.getInfoName());
		mBookData.setNickName(recordData.getNickname());
		mBookData.setDetailUrl(recordData.getDetailUrl());
		mBookData.setRecordDate(recordData.getRecordDate());
		mBookData.setClicked(recordData.getClicked());
		mBookData.setFavorLikeUrl(recordData.getFavorLikeUrl());
		mBookData.setOriginalAuthor(recordData.getOriginalAuthor());
		mBookData.setPlayCount(recordData.getPlayCount());
		mBookData.setLikeCount(recordData.getLikeCount());
		mBookData.setRecordPageUrl(recordData.getRecordPageUrl());
		mBookData.setAvatar(recordData.getAvatar());
		mBookData.setImage(recordData.getImage());
		mBookData.setContentImage(recordData.getContentImage());
		mBookData.setPlayLogUrl(recordData.getPlayLogUrl());
		return mBookData;
	}
	
	/**
	 * 进入绘本播放界面
	 * @param startType
	 */
	private void enterBookPlayActivity(int startType,BookDatas bookData){
		//退出界面停止播放上一个页面的音频
		boolean isRunService = ServiceValid.isServiceWork(this, "com.belmenex.childrensapp.service.AudioPlayerService");
		// If the audio player service is running, a stop event is posted before the player screen
		// opens.
		if(isRunService){
			EventBus.getDefault().post(new UpdateHistoryBus("stopAudioPlayerService"));
		}
		Intent intent = new Intent();
		intent.setClass(MyWorksActivity.this, BookPlayActivity.class);
		Bundle bubdle = new Bundle();
		bubdle.putSerializable("bookDataIntent", bookData);//上个界面传递过来的绘本数据
		bubdle.putSerializable(INTENT_HOME_INDEX_KEY, mHomeMenuDatas);//上个界面传递的导航条
		bubdle.putInt("bookClickIntent", startType);//上个界面传递进入绘本的类型
		bubdle.putBoolean("fromDetailActivityTag", false);//是否从详情界面进入的
		intent.putExtras(bubdle);
		// Request code 4 is matched in onActivityResult.
		startActivityForResult(intent, 4);
	}
	
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Pages only when not in delete mode, the first response has arrived and fewer remote
		// entries are loaded than the total; otherwise it ends the refresh animation at once.
		// Example: 3 local, size 23, total 25 gives 20 < 25, so a request is sent.
		if(!isDelete && mIsRequestSuccess && mRecordPageList != null && (mRecordPageList.size()-mLocalNum) <mTotalNum){
			getUserRecordUrl();
		}else{
			mRefreshGridView.onRefreshComplete();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on result 1 from the player opened with request code 4, and only when the
		// extra is present.
		if(requestCode == 4 && resultCode == 1 && data != null){
			BookDatas bookData = (BookDatas) data.getSerializableExtra(INTENT_PUBLISH_DATA);
			if(bookData != null){
				deleteNotPublishData(bookData);
			}
		}
	}
	
	/**
	 * 删除未上传的作品数据
	 * @param bookData
	 */
	private void deleteNotPublishData(BookDatas bookData){
		if(mRecordPageList != null && mRecordPageList.size() > 0 ){
			int position = -1;
			for(int i=0; i<mRecordPageList.size(); i++){
				// Only a local entry (publish flag 0) with the same infoId matches; the first
				// match is removed and mLocalNum drops by one.
				if(mRecordPageList.get(i).getIsPublish() == 0 && mRecordPageList.get(i).getInfoId() == bookData.getInfoId()){
					position = i;
					break;
				}
			}
			if(position != -1){
				mRecordPageList.remove(position);
				mWorkAdapter.notifyDataSetChanged(mRecordPageList);
				mLocalNum = mLocalNum -1;
				setNoresultLayout();
			}
		}
	}
	
	private Handler.Callback mCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// mHandler is null after onDestroy, so messages arriving late are ignored.
			if(mHandler == null){
				return false;
			}
			switch (msg.what) {
			case 42:
				// Every list response, failed or not, ends the loading state and enables paging.
				mIsRequestSuccess = true;
				if(mRefreshGridView != null){
					mRefreshGridView.onRefreshComplete();
				}
				RequestParamater userRecord= (RequestParamater) msg.obj;
				boolean isUpdate = updateRecordList(userRecord);
				if(isUpdate){
					setNoresultLayout();
					refreshGridView();
				}
				break;
			case 43:
				// Delete responses change the list only for delete-all; single deletes were
				// already removed from the list.
				if(isDeleteAll){//删除所有数据，否则只删除个人单个视频数据
					RequestParamater deleteReParamater= (RequestParamater) msg.obj;
					boolean isDelete = deleteRecordList(deleteReParamater);
					if(isDelete){
						mRecordPageList.clear();
						mWorkAdapter.notifyDataSetChanged(mRecordPageList);
						setNoresultLayout();
					}
				}
				break;
			case 45:
				RequestParamater mRequestParamater = (RequestParamater) msg.obj;
				// The like count and state were already changed in onBookLikeClick, so nothing
				// here alters the list.
				toLikeRequest(mRequestParamater);
				break;
			}
			return false;
		}
	};
	
	
	/**
	 * 将当前activity销毁
	 */
	protected void onDestroy() {
		// Cancels requests tagged TAG and clears pending handler messages before the activity is
		// torn down.
		if (mVolleyRequest != null) {
			mVolleyRequest.cancelVolleyRequest(TAG);
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroy();
	}
	
	
	protected void onResume() {
		super.onResume();
		// Applies the screen brightness and starts analytics page tracking each time the screen
		// becomes visible.
		ScreenUtils.setScreenBrightness(this);
		MobclickAgent.onPageStart(TAG); 
		MobclickAgent.onResume(this);
	}
	
	
	protected void onPause() {
		super.onPause();
		// Ends analytics page tracking, paired with onResume.
		MobclickAgent.onPageEnd(TAG); 
		MobclickAgent.onPause(this);
	}
	
}
