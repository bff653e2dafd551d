/*
 * Runs one HTTP GET through the shared Volley queue and reports the outcome to a Handler. The
 * worker thread only builds and enqueues the StringRequest. The success and error callbacks later
 * copy the routing fields (handler, message code, request type, play flag, counter) from the
 * caller's RequestParamater into a fresh one, mark it "request_success" or "request_failed", and
 * post it as Message.obj. Each request carries the given tag, so cancelRequest with the same tag
 * drops whatever is still queued.
 */
package com.belmenex.childrensapp.request;

import android.content.Context;
import android.os.Message;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.imageloader.VolleyManager;

public class VolleyRequestThread extends Thread{
	/********************* 日志标识TAG **********************/
	private static final String            TAG                  =     VolleyRequestThread.class.getSimpleName();
	/********************* 请求超时时间 **********************/
	private static final int               TIME_OUT             =     30*1000;
	/********************* 请求上下文 **********************/
	private Context                        mContext             =     null;
	/********************* 请求信息封装类 **********************/
	private  RequestParamater              mRequestParamter     =     null;
	/********************* 应用主类 **********************/
	private  ChildrenApplication           mChildrenApplication =     null;
	/**
	 * Tag set on the request; cancelRequest needs the same string to cancel it.
	 */
	private  String                        mTag                 =     null; 
	
	public VolleyRequestThread(Context the_Context,RequestParamater the_RequestParamter,String the_Tag){
		mRequestParamter  = the_RequestParamter;
		// Keeps the application context, so neither the thread nor the queue lookup holds a
		// reference to a shorter-lived context.
		mContext          = the_Context.getApplicationContext();		
		mTag              = the_Tag;
		mChildrenApplication = ChildrenApplication.getInstance();
	}
	
	@Override
	public void run() {
		// A new object, not the caller's, carries the result; the caller's parameter is only read
		// here.
		final RequestParamater             mRequestParamater = new RequestParamater();
		String                             mRequestUrl       = mRequestParamter.getmRequestUrl();
		StringRequest                      mStringRequest    = 
				new StringRequest(Method.GET, mRequestUrl, 
						new Response.Listener<String>() {						
							@Override
							public void onResponse(String response) {
								mRequestParamater.setmRequestStatus("request_success");
								// The JSON field is cleared on both paths, so the consumer gets
								// raw response text in the result field only.
								mRequestParamater.setmRequestJsonObject(null);
								mRequestParamater.setmRequestResult(response);
								mRequestParamater.setmHandler(mRequestParamter.getmHandler());
								mRequestParamater.setmMsgWhat(mRequestParamter.getmMsgWhat());
								mRequestParamater.setmRequestType(mRequestParamter.getmRequestType());
								mRequestParamater.setmIsPlay(mRequestParamter.ismIsPlay());
								mRequestParamater.setmRequestCounter(mRequestParamter.getmRequestCounter());
								dealRequestResult(mRequestParamater);
							}
						}, 
						new Response.ErrorListener() {						
							@Override
							public void onErrorResponse(VolleyError error) {
								mRequestParamater.setmRequestStatus("request_failed");
								mRequestParamater.setmRequestJsonObject(null);
								// On failure the result is null and the VolleyError is not passed
								// on, so the handler sees only the status string.
								mRequestParamater.setmRequestResult(null);
								mRequestParamater.setmHandler(mRequestParamter.getmHandler());
								mRequestParamater.setmMsgWhat(mRequestParamter.getmMsgWhat());
								mRequestParamater.setmRequestType(mRequestParamter.getmRequestType());
								mRequestParamater.setmIsPlay(mRequestParamter.ismIsPlay());
								mRequestParamater.setmRequestCounter(mRequestParamter.getmRequestCounter());
								dealRequestResult(mRequestParamater);
							}
						});
		mStringRequest.setTag(mTag);
		// Each attempt may wait 30 seconds; the retry count and backoff multiplier use Volley's
		// defaults.
		DefaultRetryPolicy the_DefaultRetryPolicy = new DefaultRetryPolicy(TIME_OUT,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		mStringRequest.setRetryPolicy(the_DefaultRetryPolicy);
		VolleyManager.getInstance(mContext).addToRequestQueue(mStringRequest);	
	}
	private void  dealRequestResult(RequestParamater the_RequestParamater){
		Message           mMessage          = null;
		// Without a handler the result is dropped silently.
		if(the_RequestParamater.getmHandler() != null){
			mMessage = the_RequestParamater.getmHandler().obtainMessage();
			mMessage.what = the_RequestParamater.getmMsgWhat();
			mMessage.obj  = the_RequestParamater;
			the_RequestParamater.getmHandler().sendMessage(mMessage);
		}
	}
	/**
	 * Cancels every request in the shared queue that has this tag, including requests started by
	 * other instances with the same tag.
	 */
	public void cancelRequest(String tag){
		VolleyManager.getInstance(mContext).getRequestQueue().cancelAll(tag);
	}
}
