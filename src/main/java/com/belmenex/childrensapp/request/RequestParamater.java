/*
 * Plain mutable holder for one request and its outcome. It carries the JSON body, URL and type
 * going out and the result text and status coming back. A WeakHandler, an int message code, a play
 * flag and a counter travel with them.
 */
package com.belmenex.childrensapp.request;

import com.belmenex.childrensapp.util.WeakHandler;

import org.json.JSONObject;

public class RequestParamater
{
	/**
	 * Status strings offered for mRequestStatus; the setter does not restrict the field to them,
	 * and it stays null until set.
	 */
	public static final String REQUESR_SUCCESS = "request_success";
	public static final String REQUEST_FAILED = "request_failed";
	private JSONObject mRequestJsonObject = null;
	private String mRequestResult = null;
	private String mRequestStatus = null;
	private String mRequestUrl = null;
	private WeakHandler mHandler = null;
	private int mMsgWhat = 0;
	private String mRequestType = null;
	private boolean mIsPlay = false;
	/**
	 * Starts at -1 until setmRequestCounter is called; mMsgWhat starts at 0, mIsPlay at false and
	 * the object fields at null.
	 */
	private int mRequestCounter = -1;
	
	public JSONObject getmRequestJsonObject()
	{
		return mRequestJsonObject;
	}
	
	public void setmRequestJsonObject(JSONObject mRequestJsonObject)
	{
		this.mRequestJsonObject = mRequestJsonObject;
	}
	
	public String getmRequestResult()
	{
		return mRequestResult;
	}
	
	public void setmRequestResult(String mRequestResult)
	{
		this.mRequestResult = mRequestResult;
	}
	
	public String getmRequestStatus()
	{
		return mRequestStatus;
	}
	
	public void setmRequestStatus(String mRequestStatus)
	{
		this.mRequestStatus = mRequestStatus;
	}
	
	public String getmRequestUrl()
	{
		return mRequestUrl;
	}
	
	public void setmRequestUrl(String mRequestUrl)
	{
		this.mRequestUrl = mRequestUrl;
	}
	
	public WeakHandler getmHandler()
	{
		return mHandler;
	}
	
	public void setmHandler(WeakHandler mHandler)
	{
		this.mHandler = mHandler;
	}
	
	public int getmMsgWhat()
	{
		return mMsgWhat;
	}
	
	public void setmMsgWhat(int mMsgWhat)
	{
		this.mMsgWhat = mMsgWhat;
	}
	
	public String getmRequestType()
	{
		return mRequestType;
	}
	
	public void setmRequestType(String mRequestType)
	{
		this.mRequestType = mRequestType;
	}
	
	public boolean ismIsPlay()
	{
		return mIsPlay;
	}
	
	public void setmIsPlay(boolean mIsPlay)
	{
		this.mIsPlay = mIsPlay;
	}
	
	public int getmRequestCounter()
	{
		return mRequestCounter;
	}
	
	public void setmRequestCounter(int mRequestCounter)
	{
		this.mRequestCounter = mRequestCounter;
	}
}
