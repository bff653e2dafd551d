package com.belmenex.childrensapp.downloader;

import android.content.Context;
import android.os.Message;

import com.belmenex.childrensapp.datas.BookPlayDatas;
import com.belmenex.childrensapp.util.FileUtils;
import com.belmenex.childrensapp.util.NetworkUtils;
import com.belmenex.childrensapp.util.MessageHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @function：下载图片线程
 */
public class PictureDownloadThread extends NamedThread {

	/*************************************** 参数 *******************************/

	/**
	 * 文件保存地址
	 */
	private String saveDir = null;

	/**
	 * 线程池
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * 下载对象列表
	 */
	List<BookPlayDatas> datas = null;

	/**
	 * 用于计数
	 */
	CountDownLatch latch = null;

	/**
	 * 上下文
	 */
	private Context context = null;

	private static final String tag = PictureDownloadThread.class
			.getSimpleName();

	/**
	 * 消息机制
	 */
	private MessageHandler callback = null;

	/**
	 * 消息码
	 */
	private int what = 0;

	/*************************************** 函数 *******************************/

	/**
	 * @function 构造函数
	 */
	public PictureDownloadThread(Context context, List<BookPlayDatas> datas,
			MessageHandler activityHandler) {
		this.context = context;
		this.datas = datas;
		this.callback = activityHandler;
		this.what = 675;
	}

	@Override
	public void run() {

		try {
			if (datas != null && datas.size() > 0) {
				this.saveDir = datas.get(0).getPicSavePath();
				// ---------------------------------------------------------------
				// 计数
				// --------------------------------------------------------------
				latch = new CountDownLatch(datas.size());

				File saveFile = new File(saveDir);
				if (!saveFile.exists()) {
					saveFile.mkdirs();
				}

				for (int i = 0; i < datas.size(); i++) {
					final BookPlayDatas data = datas.get(i);

					executor.execute(new Runnable() {
						@Override
						public void run() {
							try {
							if (data != null
									&& data.getPicAbsolutePath() != null) {
								// 如果指定路径下不存在，则去下载
								if (!(new File(data.getPicAbsolutePath())
										.exists())) {
									String picName = data.getPicName() + ".jpg";

									// 下载
									String downloadPath = downloadPicture(
											data.getPictureLinkAddress(),
											picName,
											data.getPicAbsolutePath());
									// 如果图片下载不成功，则把Path置为null
									if (downloadPath == null) {
										for (int index = 0; index < datas
												.size(); index++) {
											if (data.getPicName().equals(
													datas.get(index)
															.getPicName())) {
												datas.get(index)
														.setPicAbsolutePath(
																null);
												break;
											}
										}
									}

								}
							}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								latch.countDown();
							}
						}
					});

					Thread.sleep(100);
				}
				latch.await();

				// 发送消息路由到Handler
				if (callback != null) {
					Message msg = callback.handler
							.obtainMessage();
					msg.obj = datas;
					msg.what = what;

					// 有网即刻发送，否则延迟3s发送
					if (NetworkUtils.isNetworkConnected(context)) {
						callback.sendMessage(msg);
					} else {
						callback.handler.sendMessageDelayed(
								msg, 3000);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 取消当前所有正在下载的任务
	 */
	public final void cancelAll() {
		if (executor != null) {
			if (!executor.isShutdown()) {
				executor.shutdownNow();
			}
		}
	}

	/**
	 * @function：下载图片
	 * @param fileUrl
	 *            下载链接
	 * @param fileName
	 *            文件名
	 * @param absolutePath
	 *            下载失败时要删除的文件路径
	 * @return 本地图片绝对路径
	 */
	public final String downloadPicture(String fileUrl, String fileName,
			String absolutePath) {
		String picturePath = null;
		int length = 0;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		// 如果网络连接上
		if (NetworkUtils.isNetworkConnected(context)) {
			String mSaveDir = saveDir;
			try {
				URL url = new URL(fileUrl);
				HttpURLConnection pictureConn = (HttpURLConnection) url
						.openConnection();
				if (pictureConn != null) {
					pictureConn.setConnectTimeout(5000);
					pictureConn.setReadTimeout(5000);
					pictureConn.setRequestProperty("Accept-Encoding", "identity");
					pictureConn.setRequestMethod("GET");

					if (pictureConn.getResponseCode() == 200) {
						length = pictureConn.getContentLength();
						inputStream = pictureConn.getInputStream();
					}
				}

				if (inputStream != null && length > 0) {
					File pictureFile = new File(mSaveDir);
					if (!pictureFile.exists()) {
						pictureFile.mkdir();
					}
					File talFile = new File(mSaveDir, fileName);

					fos = new FileOutputStream(talFile);
					byte[] buffer = new byte[1024];
					int len;
					do {
						len = inputStream.read(buffer);
						if (len > 0) {
							fos.write(buffer, 0, len);
						}
					} while (len > 0);
					fos.close();
					inputStream.close();

					File file = new File(mSaveDir + fileName);
					if (file.exists()) {

						picturePath = mSaveDir + fileName;

						// 比较拷贝下来的文件大小是否小于Content-Length
						if (FileUtils.getFileSize(new File(picturePath)) < length) {
							// 删除不符的文件
							FileUtils.deleteFile(picturePath);
							picturePath = null;
						}
					} else {
						picturePath = null;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// 下载失败则删除残留文件
				if (new File(absolutePath).exists()) {
					FileUtils.deleteFile(absolutePath);
				}
				picturePath = null;
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return picturePath;
	}
}
