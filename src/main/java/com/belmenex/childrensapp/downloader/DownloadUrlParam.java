/*
 * Carries one URL request through the downloader. The caller fills in the URL, target handler,
 * message code and video data. DownloadUrlRequest then builds a fresh instance holding the status,
 * the response body and the copied handler, code and video for the result message.
 */
package com.belmenex.childrensapp.downloader;

import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.util.WeakHandler;

public class DownloadUrlParam {
	/**
	 * Status values stored in mRequestStatus; when it is REQUEST_FAILED the result string is null.
	 */
	public static final String REQUESR_SUCCESS = "request_success";
	public static final String REQUEST_FAILED = "request_failed";

	// 请求返回的数据结果
	private String mRequestResult = null;
	// 请求是否成功
	private String mRequestStatus = null;
	// 请求的GET url
	private String mRequestUrl = null;

	/**
	 * 一般情况下下面的参数在网络返回之后会用到
	 */
	// 该变量是用于处理异步请求返回之后的数据
	private WeakHandler mHandler = null;
	/**
	 * Becomes Message.what of the result message and stays 0 if never set.
	 */
	private int mMsgWhat = 0;

	// 请求类型
	private String mRequestType = null;

	private VideoInfoData mVideoInfoData = null;

	// get, set
	public String getmRequestResult() {
		return mRequestResult;
	}

	public void setmRequestResult(String mRequestResult) {
		this.mRequestResult = mRequestResult;
	}

	public String getmRequestStatus() {
		return mRequestStatus;
	}

	public void setmRequestStatus(String mRequestStatus) {
		this.mRequestStatus = mRequestStatus;
	}

	public String getmRequestUrl() {
		return mRequestUrl;
	}

	public void setmRequestUrl(String mRequestUrl) {
		this.mRequestUrl = mRequestUrl;
	}

	public WeakHandler getmHandler() {
		return mHandler;
	}

	public void setmHandler(WeakHandler mHandler) {
		this.mHandler = mHandler;
	}

	public int getmMsgWhat() {
		return mMsgWhat;
	}

	public void setmMsgWhat(int mMsgWhat) {
		this.mMsgWhat = mMsgWhat;
	}

	public String getmRequestType() {
		return mRequestType;
	}

	public void setmRequestType(String mRequestType) {
		this.mRequestType = mRequestType;
	}
	

	public VideoInfoData getmVideoInfoData() {
		return mVideoInfoData;
	}

	public void setmVideoInfoData(VideoInfoData mVideoInfoData) {
		this.mVideoInfoData = mVideoInfoData;
	}

}
