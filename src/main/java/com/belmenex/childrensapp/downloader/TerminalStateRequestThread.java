package com.belmenex.childrensapp.downloader;

import android.content.Context;
import android.os.Message;

import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.request.StringRequest;

/**
 * @function：请求下载地址线程，请求结果封装到消息中发送
 */
public class TerminalStateRequestThread extends Thread {

	private static final String tag = TerminalStateRequestThread.class
			.getSimpleName();

	private Context context = null;

	private DownloadMessage message = null;

	private String url = null;

	/**
	 * @function
	 * @param message
	 *            传递的消息
	 * @param baseRequestUrl
	 *            请求标签
	 */
	public TerminalStateRequestThread(Context context,
			DownloadMessage message, String baseRequestUrl) {
		this.message = message;
		this.context = context;
		this.url = baseRequestUrl;
	}

	// ----------------------------------------------------------------
	// 发送请求
	// ----------------------------------------------------------------
	public void run() {
		final DownloadMessage downloadMessage = new DownloadMessage();

		String requestUrl = message.url;

		Request<String> request = new StringRequest(requestUrl,
				new Listener<String>() {
					// --------------------------------------------------------
					// 返回成功，封装到消息中
					// --------------------------------------------------------
					@Override
					public final void onSuccess(String response) {
						// 作为消息内容发送出去
						downloadMessage.status = "request_success";
						downloadMessage.body = response;
						downloadMessage.handler = message.handler;
						downloadMessage.what = message.what;
						downloadMessage.videoData = message.videoData;
						// ----------------------------------------------------
						// 封装消息并发送
						// ----------------------------------------------------
						Message sendMessage = downloadMessage.handler.
								handler
								.obtainMessage();
						sendMessage.what = downloadMessage.what;
						sendMessage.obj = downloadMessage;
						// 发送消息
						downloadMessage.handler.sendMessage(sendMessage);
					}

					// --------------------------------------------------------
					// 返回失败
					// --------------------------------------------------------
					@Override
					public final void onError(NetroidError error) {
						// 作为消息内容发送出去
						downloadMessage.status = "request_failed";
						downloadMessage.body = null;
						downloadMessage.handler = message.handler;
						downloadMessage.what = message.what;
						downloadMessage.videoData = message.videoData;
						// ----------------------------------------------------
						// 封装消息并发送
						// ----------------------------------------------------
						Message sendMessage = downloadMessage.handler.
								handler
								.obtainMessage();
						sendMessage.what = downloadMessage.what;
						sendMessage.obj = downloadMessage;
						// 发送消息
						downloadMessage.handler.sendMessage(sendMessage);
					}
				});
		// 设置标签
		request.setTag(url);

		DownloaderHolder.getRequestQueue().add(request);
	}
}
