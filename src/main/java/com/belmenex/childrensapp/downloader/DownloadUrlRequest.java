/*
 * Sends a GET for the URL in a DownloadUrlParam through the shared Netroid queue and reports the
 * outcome to that parameter's handler as a Message. run only enqueues a tagged StringRequest. When
 * the request finishes, either callback fills a new DownloadUrlParam and dealRequestResult posts
 * it, so the receiver tells success from failure by its status.
 */
package com.belmenex.childrensapp.downloader;

import android.content.Context;
import android.os.Message;

import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.request.StringRequest;

public class DownloadUrlRequest extends Thread {
	private static final String TAG = DownloadUrlRequest.class.getSimpleName();

	private static final int TIME_OUT = 5000;

	private Context mContext = null;
	private DownloadUrlParam mRequestParamter = null;
	private String mTag = null;

	public DownloadUrlRequest(Context context, DownloadUrlParam requestParameter, String tag) {
		mRequestParamter = requestParameter;
		mContext = context;
		mTag = tag;
	}

	@Override
	public void run() {
		final DownloadUrlParam requestParamater = new DownloadUrlParam();

		// The parameter passed to the constructor must already hold the URL and a non-null
		// handler, which dealRequestResult uses.
		String url = mRequestParamter.getmRequestUrl();
		// 0: GET 请求
		StringRequest stringRequest = new StringRequest(0, url, new Listener<String>() {
			@Override
			public void onSuccess(String response) {
				// 请求成功回来的数据
				requestParamater.setmRequestStatus(DownloadUrlParam.REQUESR_SUCCESS);
				requestParamater.setmRequestResult(response);
				requestParamater.setmHandler(mRequestParamter.getmHandler());
				requestParamater.setmMsgWhat(mRequestParamter.getmMsgWhat());
				requestParamater.setmVideoInfoData(mRequestParamter.getmVideoInfoData());
				dealRequestResult(requestParamater);
			}

			@Override
			public void onError(NetroidError error) {
				requestParamater.setmRequestStatus(DownloadUrlParam.REQUEST_FAILED);
				requestParamater.setmRequestResult(null);
				requestParamater.setmHandler(mRequestParamter.getmHandler());
				requestParamater.setmMsgWhat(mRequestParamter.getmMsgWhat());
				requestParamater.setmVideoInfoData(mRequestParamter.getmVideoInfoData());
				dealRequestResult(requestParamater);
			}
		});
		// The tag groups this request so cancelRequest can drop it later.
		stringRequest.setTag(mTag);
		DownloaderHolder.getRequestQueue().add(stringRequest);
	}

	private void dealRequestResult(DownloadUrlParam requestParamater) {
		// msg.obj is the new result object, not the caller's original parameter.
		Message msg = requestParamater.getmHandler().obtainMessage();
		msg.what = requestParamater.getmMsgWhat();
		msg.obj = requestParamater;
		requestParamater.getmHandler().sendMessage(msg);
	}

	// 取消请求
	public void cancelRequest(String tag) {
		// Cancels every request in the shared queue carrying this tag, which need not be the tag
		// this instance was built with.
		DownloaderHolder.getRequestQueue().cancelAll(tag);
	}
}
