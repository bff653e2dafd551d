/*
 * Shows one full-screen image with a back button placed below the status bar. The image URL comes
 * from ChildrenApplication.currentUrl when it is set. Otherwise a program-list request is built
 * from the "submissionUrl" value stored in IndexDB, and handlerCallback loads the first program's
 * image and stores its URL in currentUrl, so later openings skip the request. onDestroy releases
 * the handler and the pending request, and analytics page tracking is paired across onResume and
 * onPause.
 */
package com.belmenex.childrensapp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belmenex.childrensapp.BaseStatusBarActivity;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.ProgramDatas;
import com.belmenex.childrensapp.datas.ProgramList;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SubmissionActivity extends BaseStatusBarActivity implements View.OnClickListener, PathConstants {
	/**
	 * Serves both as the analytics page name and as the Volley request tag, so onDestroy cancels
	 * by the same tag.
	 */
	private static final String  pageTag = SubmissionActivity.class.getSimpleName();  
	private ChildrenApplication app = null;
    private VolleyRequest volleyRequest = null;
    private IndexDB indexDb = null;  
    private ImageView backButton = null;
	private NetworkImageView submissionImage = null;
	/**
	 * Collects every program from request 29, but only the first entry's image is used.
	 */
	private List<ProgramList> programList = null;
	
	private MessageHandler requestHandler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submission);
		requestHandler = new MessageHandler(handlerCallback);
		app = ChildrenApplication.getInstance();
		volleyRequest = new VolleyRequest(SubmissionActivity.this);
	    indexDb = new IndexDB(this);
	    programList = new ArrayList<ProgramList>();
	    backButton = (ImageView) findViewById(R.id.submission_back);
	    submissionImage = (NetworkImageView) findViewById(R.id.submissiion_imageview);
		
		int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
		RelativeLayout.LayoutParams backParmas = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT );
		// A 30 px left margin and a top margin equal to the status bar height keep the button
		// clear of the status bar.
		backParmas.setMargins(30, statusBarHeight, 0, 0);
		backButton.setLayoutParams(backParmas);
		
		backButton.setOnClickListener(this);
		if(app.currentUrl != null){
			loadImage(app.currentUrl);
		}else{
			String requestUrl = indexDb.getValue("submissionUrl");
			if(requestUrl != null && !TextUtils.isEmpty(requestUrl)){
				// Doubling each % stops percent signs in the stored URL from being read as format
				// specifiers. The format call then turns %1$s into a literal %s and each %% back
				// into %, so the usertoken value stays a %s placeholder.
				String url = CommonUtils.appendUrlParam(requestUrl.replace("%", "%%"), "usertoken=%1$s&type=AndroidMobile");
				requestUrl = String.format(url,"%s");
				// 29: request id of the program list
				volleyRequest.configure(requestHandler, 29, requestUrl,pageTag);
			    volleyRequest.execute();
			}
		}
	}
	
	private void loadImage(String url) {
		if(url != null){
			// The returned instance is not kept; the call only precedes newImageLoader.
			VolleyManager.getInstance(getApplicationContext());
			ImageLoader imageLoader = VolleyManager.newImageLoader();
			// White default and error images keep the view white while the image loads and if the
			// load fails.
			submissionImage.setDefaultImageResId(R.color.white);
			submissionImage.setErrorImageResId(R.color.white);
			submissionImage.setImageUrl(url, imageLoader);
		}
	}
	
	private Handler.Callback handlerCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 29:
				// A response counts only when failureMessage is "request_success" and the parsed
				// data has return code "0" and a non-empty list; otherwise isOk stays false and
				// the view is unchanged.
				RequestConfig requestConfig = (RequestConfig)msg.obj;
				boolean isOk = false;
				if("request_success".equals(requestConfig.failureMessage)){
					ProgramDatas programDatas = ResponseParser.parseProgram(requestConfig.action);
					if(programDatas!=null && programDatas.getReturnCode().equals("0") && programDatas.getList()!=null && programDatas.getList().size()>0){
						for(int i=0;i<programDatas.getList().size();i++){
							programList.add(programDatas.getList().get(i));
						}
						isOk = true;
					}
				}
				if(isOk){
					if(programList != null && programList.size()>0){
						if(programList.get(0).getImageUrl() != null){
							loadImage(programList.get(0).getImageUrl());
							// Caching the URL on the application object lets the next onCreate
							// load the image without a request.
							app.currentUrl = programList.get(0).getImageUrl();
						}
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submission_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOk = false;
		switch (keyCode) {
		// Back closes the page and consumes the key; other keys go to the superclass.
		case KeyEvent.KEYCODE_BACK:
			finish();
			isOk = true;
			break;

		default:
			break;
		}
		return isOk || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		requestHandler.release();
		// Cancels any request still pending under pageTag.
		volleyRequest.cancel(pageTag);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageTag);
		MobclickAgent.onResume(SubmissionActivity.this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageTag);
		MobclickAgent.onPause(SubmissionActivity.this);
	}
}
