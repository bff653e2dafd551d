/*
 * Front end for two request paths that share one context and tag. configure, configureWithRetry or
 * configureCached store settings in fields, and execute or executeSimple copy them into a new
 * RequestConfig and start a LoginThread. setRequestParams plus sendVolleyRequest instead build a
 * RequestParamater and start a VolleyRequestThread. Configuration must come before the matching
 * send call, and fields persist between calls.
 */
package com.belmenex.childrensapp.request;

import android.content.Context;

import com.belmenex.childrensapp.imageloader.VolleyManager;
import com.belmenex.childrensapp.util.MessageHandler;
import com.belmenex.childrensapp.util.WeakHandler;

/**
 * 网络请求结口类
 */
public class VolleyRequest {

	private LoginThread thread = null;
	private VolleyRequestThread requestThread = null;
	private RequestParamater paramater = null;

	private Context context = null;
	// 消息处理器
	private MessageHandler resultHandler = null;
	// 服务器地址
	private String url = null;
	// 请求类型
	private int type = 0;
	// 请求标识
	private String tag = null;
	private String extra = null;
	// cache enabled
	private boolean cacheEnabled = false;
	// retrycount
	private int retryCount = -1;
	/**
	 * 构造函数
	 * 
	 * @param ctx
	 */
	public VolleyRequest(Context ctx) {
		// Holding the application context keeps this object from retaining an Activity passed in
		// by the caller.
		this.context = ctx.getApplicationContext();
	}

	/**
	 * 配置参数
	 * 
	 * @param handler
	 * @param requestType
	 * @param url
	 * @param tag
	 */
	final public void configure(MessageHandler handler , int requestType, String url,
			String tag) {
		resultHandler = handler;
		this.type = requestType;
		this.url = url;
		this.tag = tag;
		// Resets extra but not cacheEnabled or retryCount, so values from an earlier
		// configureCached or configureWithRetry carry into the next execute.
		extra = null;
	}

	/**
	 * 配置参数
	 *
	 * @param handler
	 * @param requestType
	 * @param url
	 * @param tag
	 * @param extra
	 * @param retrycount
	 */
	final public void configureWithRetry(MessageHandler handler , int requestType, String url,
								 String tag, String extra, int retrycount) {
		resultHandler = handler;
		this.type = requestType;
		this.url = url;
		this.tag = tag;
		this.extra = extra;
		this.retryCount = retrycount;
	}

	final public void configureCached(MessageHandler handler , String url, String tag, String extra, boolean cacheEnabled) {
		resultHandler = handler;
		// The request type is fixed at 10 on this path, replacing any type set earlier.
		this.type = 10;
		this.url = url;
		this.tag = tag;
		this.extra = extra;
		this.cacheEnabled = cacheEnabled;
	}
	/**
	 * 请求网络
	 */
	final public void execute() {
		RequestConfig config = new RequestConfig();
		config.resultHandler = this.resultHandler;
		config.baseUrl = this.url;
		config.requestType = this.type;
		config.failureMessage = "request_failed";
		config.token = this.extra;
		config.cacheEnabled = this.cacheEnabled;
		config.retryCount = this.retryCount;
		thread = new LoginThread(this.context, config, tag);
		thread.start();
	}

	/**
	 * Unlike execute, leaves cacheEnabled and retryCount at RequestConfig's defaults of false and
	 * -1.
	 */
	final public void executeSimple() {
		RequestConfig config = new RequestConfig();
		config.resultHandler = this.resultHandler;
		config.baseUrl = this.url;
		config.requestType = this.type;
		config.failureMessage = "request_failed";
		config.token = this.extra;
		thread = new LoginThread(this.context, config, tag);
		thread.start();
	}

	final public void cancel(String tag) {
		// Does nothing until execute or executeSimple has run; it then cancels every request with
		// this tag in VolleyManager's queue, not only this instance's.
		if (thread != null) {
			VolleyManager.getInstance(thread.context).getRequestQueue()
					.cancelAll(tag);
		}
	}

	/**
	 * 配置参数（VolleyRequestThread 请求方式，结果以 RequestParamater 发给 handler）
	 */
	final public void setRequestParams(WeakHandler handler, int what, String url, String tag,
			String requestType) {
		paramater = new RequestParamater();
		paramater.setmHandler(handler);
		paramater.setmMsgWhat(what);
		paramater.setmRequestUrl(url);
		paramater.setmRequestType(requestType);
		this.tag = tag;
	}

	final public void sendVolleyRequest() {
		// paramater is null unless setRequestParams ran first.
		requestThread = new VolleyRequestThread(this.context, paramater, tag);
		requestThread.start();
	}

	final public void cancelVolleyRequest(String tag) {
		if (requestThread != null) {
			requestThread.cancelRequest(tag);
		}
	}

}
