/*
 * Plain settings holder that VolleyRequest fills and passes to LoginThread; retryCount keeps -1
 * and cacheEnabled false unless the configuring call set them.
 */
package com.belmenex.childrensapp.request;

import com.belmenex.childrensapp.util.MessageHandler;

import org.json.JSONObject;

public final class RequestConfig {
	JSONObject extraJson = null;
	/**
	 * 请求action或动作
	 */
	public String action = null;
	/**
	 * 错误相关
	 */
	public String failureMessage = null;
	//服务器地址
	String baseUrl = null;
	//消息处理器
	MessageHandler resultHandler = null;
	/**
	 * 请求类型
	 */
	public int requestType = 0;

	/**
	 * token
	 */
	public String token = null;

	public boolean cacheEnabled = false;

	public int retryCount = -1;
}
