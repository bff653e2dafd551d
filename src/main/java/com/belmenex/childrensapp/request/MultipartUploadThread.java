/*
 * Posts a multipart form to a URL and hands the decoded reply to a MessageHandler. The constructor
 * builds an OkHttp client with 15-second read, write and connect timeouts and stores the params,
 * URL, handler and message code. run, started via start(), turns the params into form parts and
 * enqueues the call, so the thread ends at once and the result arrives on OkHttp's callback
 * thread. Success sends the body text and failure sends null, both under the same message code.
 */
package com.belmenex.childrensapp.request;

import android.content.Context;
import android.os.Message;

import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.tools.ChildToast;
import com.belmenex.childrensapp.util.MessageHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

/**
 * 上传文件线程
 */
public final class MultipartUploadThread extends Thread implements PathConstants{

	// 图片类型
	public static final MediaType IMAGE_MEDIA_TYPE = MediaType.parse("image/*");
	// 网络请求
	public OkHttpClient client;
	
	private ChildToast toast = null;
	/** 参数key-value */
	private Map<String, Object> params = null;
	/** 请求的url */
	private String url = null;
	/** 消息处理器 */
	private MessageHandler resultHandler = null;
	/** 消息标识 */
	private int messageWhat = 0;

	public MultipartUploadThread(Context context, MessageHandler handler, int message, Map<String, Object> param, String urlStr) {
		/**
		 * 参数拦截器
		 */
		Interceptor paramInterceptor = new Interceptor() {
			
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request.Builder builder = chain.request().newBuilder();
				Request request = builder.build();
				return chain.proceed(request);
			}
		};
		
		OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
		okBuilder.addInterceptor(paramInterceptor);
		okBuilder.readTimeout(15, TimeUnit.SECONDS);
		okBuilder.writeTimeout(15, TimeUnit.SECONDS);
		okBuilder.connectTimeout(15, TimeUnit.SECONDS);
		client = okBuilder.build();
		toast = new ChildToast(context);
		params = param;
		url = urlStr;
		resultHandler = handler;
		messageWhat = message;
	}

	@Override
	public void run() {
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// A key with a null value sends no part at all.
				if (entry.getValue() == null) {
					continue;
				} else if (entry.getValue() instanceof File) {
					File file = (File) entry.getValue();
					String fileName = entry.getKey();
					builder.addPart(MultipartBody.Part.createFormData(fileName, file.getName(),
							RequestBody.create(IMAGE_MEDIA_TYPE, file)));
				} else {
					// Other values go out as text via toString(), e.g. Integer 3 becomes "3"; the
					// null type leaves the part without a Content-Type header.
					String stringName = entry.getKey();
					builder.addPart(MultipartBody.Part.createFormData(stringName, null,
							RequestBody.create(null, (entry.getValue()).toString())));
				}
			}
		}

		MultipartBody requestBody = builder.build();

		Request request = new Request.Builder()
				.url(url)
				.method("POST", requestBody)
				.build();

		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ResponseBody body = response.body();
				byte[] returnData = body.bytes();
				MediaType mediaType = body.contentType();
				// UTF-8 is used when Content-Type is missing or has no charset, e.g.
				// "application/json" decodes as UTF-8 while "text/plain; charset=GBK" decodes as
				// GBK.
				Charset charset = Util.UTF_8;
				if (mediaType != null) {
					if (mediaType.charset() != null) charset = mediaType.charset();
				}
				String res = new String(returnData, charset.name());
				if ( resultHandler != null ) {
					Message message = resultHandler.handler.obtainMessage();
					message.what = messageWhat;
					message.obj = res;
					resultHandler.sendMessage(message);
				}
				call.cancel();
			}

			@Override
			public void onFailure(Call call, IOException e) {
				if ( resultHandler != null ) {
					Message message = resultHandler.handler.obtainMessage();
					message.what = messageWhat;
					message.obj = null;
					resultHandler.sendMessage(message);
				}
				call.cancel();
			}
		});
	}
}
