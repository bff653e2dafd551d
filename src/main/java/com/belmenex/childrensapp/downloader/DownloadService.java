package com.belmenex.childrensapp.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.belmenex.childrensapp.ChildrenApplication;
import com.belmenex.childrensapp.common.Constans;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.DownloadDb;
import com.belmenex.childrensapp.tools.PlayInfo;
import com.belmenex.childrensapp.util.CommonUtils;
import com.belmenex.childrensapp.util.MessageHandler;
import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.RequestQueue;
import com.vincestyling.netroid.request.FileDownloadRequest;
import com.vincestyling.netroid.stack.HttpStack;
import com.vincestyling.netroid.stack.HurlStack;
import com.vincestyling.netroid.toolbox.BasicNetwork;
import com.vincestyling.netroid.toolbox.FileDownloader;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * @function：下载服务
 */
public class DownloadService extends Service implements PathConstants {

	public static final String tag = DownloadService.class.getSimpleName();

	/**
	 * 视频SQLLite
	 */
	private DownloadDb videoDb = null;

	/**
	 * 音频SQLLite
	 */
	private DownloadDb audioDb = null;
	/**
	 * 下载controller
	 */
	private FileDownloader downloader = null;

	private ChildrenApplication application = null;

	private MessageHandler callbackHandler = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// -----------------------------------------------------------
		// 构建下载库
		// -----------------------------------------------------------
		DownloaderHolder.instance = new DownloaderHolder();
		DownloaderHolder.instance.fileCache = null;
		HttpStack httpStack = new HurlStack("netroid_sample");
		DownloaderHolder.instance.requestPool = new BasicNetwork(
				httpStack, "UTF-8");
		DownloaderHolder.instance.requestQueue = new RequestQueue(
				DownloaderHolder.instance.requestPool);

		// 启动请求队列
		DownloaderHolder.instance.requestQueue.start();

		DownloaderHolder.instance.fileDownloader = new FileDownloader(
				DownloaderHolder.getRequestQueue()) {

			@Override
			public final FileDownloadRequest buildRequest(File mSaveFile,
					String url) {
				return new FileDownloadRequest(mSaveFile, url) {
					// 禁用压缩传输，使用identity编码
					@Override
					public final void prepare() {
						addHeader("Accept-Encoding", "identity");
						super.prepare();
					}
				};
			}
		};
		if (DownloaderHolder.instance.fileDownloader == null) {
			throw new IllegalStateException("FileDownloader not initialized");
		}
		downloader = DownloaderHolder.instance.fileDownloader;
		application = ChildrenApplication.getInstance();
		// 初始化数据库
		videoDb = new DownloadDb(this, "VideoDownloads");
		audioDb = new DownloadDb(this, "AudioDownloads");

		// 初始化消息机制
		callbackHandler = new MessageHandler(messageCallback);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// 从intent中获取mData对象
			VideoInfoData data = (VideoInfoData) intent
					.getSerializableExtra("download_data");
			if (data != null) {
				switch (intent.getFlags()) {
				case Constans.DOWNLOAD_START:
					// 判断mData中的Url是否为空
					if (data.getmPlayUrl() == null
							|| TextUtils.isEmpty(data.getmPlayUrl())) {

						// 如果下载地址为空则先请求节点返回下载地址
						requestDownloadUrl(data);
					} else {
						startDownload(data);
					}
					break;
				case Constans.DOWNLOAD_PAUSE:
					// 暂停：等待中或下载中的任务才可暂停
					FileDownloader.DownloadController downloaderController = downloader
							.get(data.getmFilePath(), data.getmVideoId());
					if (downloaderController != null) {
						downloaderController.pause();
					}
					break;
				case Constans.DOWNLOAD_RESUME:
					FileDownloader.DownloadController controller = downloader
							.get(data.getmFilePath(), data.getmVideoId());
					// 暂停，使之继续
					if (controller != null) {
						controller.resume();
					} else {
						if (data.getmPlayUrl() == null
								|| TextUtils.isEmpty(data.getmPlayUrl())) {
							requestDownloadUrl(data);
						} else {
							File savedFile = new File(data.getmFilePath());
							String downloadUrl = data.getmPlayUrl();
							// 校验传进来的url是否包含中文，如果包含则转码
							if (CommonUtils.containsChinese(downloadUrl)) {
								downloadUrl = CommonUtils.encodeUrl(downloadUrl)
										.replace("+", "%20");
							}
							downloader.add(savedFile, downloadUrl,
									data.getmTerminalStateUrl(),
									data.getmVideoId(),
									createDownloadListener(data));
						}
					}
					break;
				case Constans.DOWNLOAD_DELETE:
					// 点击删除后要取消下载任务
					FileDownloader.DownloadController downloadController = downloader
							.get(data.getmFilePath(), data.getmVideoId());
					if (downloadController != null) {
						downloadController.discard();
					}
				}

			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * @function：初始化下载监听
	 */
	private Listener<Void> createDownloadListener(VideoInfoData videoInfo) {
		final VideoInfoData info = videoInfo;
		return new Listener<Void>() {

			// 下载结束
			@Override
			public void onSuccess(Void response) {
				super.onSuccess(response);
				if (info != null) {
					info.setmIsFinish(1);
					// 如果是音频则在音频数据库中标记下载完成，视频同理
					if (info.getmMediaType() == 1) {
						if (audioDb != null && audioDb.isExistById(info.getmVideoId())) {
							audioDb.updateIsFinishById(1, info.getmVideoId());
						}
					} else {
						if (videoDb != null && videoDb.isExistById(info.getmVideoId())) {
							videoDb.updateIsFinishById(1, info.getmVideoId());
						}
					}
					EventBus.getDefault().post(
							new PlayInfo(2, info));
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (info != null) {
					EventBus.getDefault().post(
							new PlayInfo(3, info));
				}
			}

			@Override
			public void onStart(long progress) {
				super.onStart(progress);
				if (info != null) {
					int temp = (int) Math.floor(progress * 1f);

					if (info.getmMediaType() == 1) {
						if (audioDb.isExistById(info.getmVideoId())) {
							audioDb.updateProgramSizeById(temp, info.getmVideoId());
							audioDb.updateIsPauseById(0, info.getmVideoId());
						}
					} else {
						if (videoDb.isExistById(info.getmVideoId())) {
							videoDb.updateProgramSizeById(temp, info.getmVideoId());
							videoDb.updateIsPauseById(0, info.getmVideoId());
						}
					}
					EventBus.getDefault().post(
							new PlayInfo(0, info));
				}
			}

			@Override
			public void onPreExecute() {
				super.onPreExecute();
			}

			// 下载进度
			@Override
			public void onProgressChange(long totalLength, long currLength) {
				super.onProgressChange(totalLength, currLength);
				float progress = (float) currLength / totalLength * 100;
				float temp = (int) Math.floor(progress);
				EventBus.getDefault().post(new PlayInfo(temp, info));

			}

			// 暂停时状态改变
			@Override
			public void onCancel() {
				super.onCancel();
				if (info != null) {
					if (info.getmMediaType() == 1) {
						if (audioDb.isExistById(info.getmVideoId())) {
							audioDb.updateIsPauseById(1,
									info.getmVideoId());
						}
					} else {
						if (videoDb.isExistById(info.getmVideoId())) {
							videoDb.updateIsPauseById(1,
									info.getmVideoId());
						}
					}
					EventBus.getDefault().post(
							new PlayInfo(1, info));
				}
			}

			// 出错
			@Override
			public void onError(NetroidError error) {
				super.onError(error);
			}
		};

	}

	/**
	 * @function：进入下载
	 */
	private void startDownload(VideoInfoData data) {

		FileDownloader.DownloadController controller = downloader.get(
				data.getmFilePath(), data.getmVideoId());
		// 当前下载任务已存在，继续下载
		if (controller != null) {
			controller.resume();
		} else {
			String downloadUrl = data.getmPlayUrl();
			// 校验传进来的url是否包含中文，如果包含则转码
			if (CommonUtils.containsChinese(downloadUrl)) {
				downloadUrl = CommonUtils.encodeUrl(downloadUrl)
						.replace("+", "%20");
			}

			File savedFile = new File(data.getmFilePath());
			downloader.add(savedFile, downloadUrl,
					data.getmTerminalStateUrl(), data.getmVideoId(),
					createDownloadListener(data));
		}

	}

	/**
	 * @function：先请求节点返回下载地址
	 */
	private void requestDownloadUrl(VideoInfoData infoData) {
		VideoInfoData data = infoData;
		String appendUrl = "&usertoken=" + application.getUserToken()
				+ "&type=AndroidMobile";

		String requestUrl = data.getmTerminalStateUrl() + appendUrl;

		DownloadMessage downloadMessage = new DownloadMessage();
		downloadMessage.status = "request_failed";
		downloadMessage.videoData = data;
		downloadMessage.handler = callbackHandler;
		downloadMessage.what = 81;
		// 请求地址
		downloadMessage.url = requestUrl;

		TerminalStateRequestThread requestThread = new TerminalStateRequestThread(
				this, downloadMessage, tag);
		requestThread.start();
	}

	/**
	 * @function：从返回的状态中解析出返回的url
	 */
	private static String parsePlayUrl(String str) {
		String playUrl = null;
		try {
			if (str != null && !TextUtils.isDigitsOnly(str)) {

				JSONObject jsonObject = new JSONObject(str);
				String urlObject = jsonObject.getString("urlobj");
				if (urlObject != null) {
					JSONArray urlObjectArray = new JSONArray(urlObject);
					if (urlObjectArray.length() > 0) {
						String firstObject = urlObjectArray.getString(0);
						JSONObject firstJsonObject = new JSONObject(
								firstObject);
						playUrl = firstJsonObject.getString("playUrl");
					}
				}
			}
		} catch (Exception e) {
		}
		return playUrl;
	}

	/**
	 * @function：消息路由回调
	 */
	private Handler.Callback messageCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 81:
				DownloadMessage downloadMessage = (DownloadMessage) msg.obj;
				String playUrl = parsePlayUrl(downloadMessage.body);
				if (playUrl != null && !TextUtils.isEmpty(playUrl)) {
					VideoInfoData infoData = downloadMessage.videoData;
					if (infoData != null) {
						// 赋值
						infoData.setmPlayUrl(playUrl);
						startDownload(infoData);
					}
				}
				break;
			}
			return true;
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		callbackHandler.release();
		// 释放请求队列、下载器等
		if (DownloaderHolder.instance.requestQueue != null) {
			DownloaderHolder.instance.requestQueue.stop();
			DownloaderHolder.instance.requestQueue = null;
		}

		if (DownloaderHolder.instance.fileDownloader != null) {
			DownloaderHolder.instance.fileDownloader.clearAll();
			DownloaderHolder.instance.fileDownloader = null;
		}

		DownloaderHolder.instance.requestPool = null;
		DownloaderHolder.instance.downloader = null;
		DownloaderHolder.instance.fileCache = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

}
