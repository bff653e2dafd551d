package com.belmenex.childrensapp.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * @function：下载jar包线程
 */
public final class JarDownloadThread extends Thread {

	/*************************************** 参数 ******************************/

	/**
	 * 下载url地址
	 */
	private String url = null;

	/**
	 * 保存文件路径
	 */
	private String saveDir = null;

	/**
	 * 文件名
	 */
	private String fileName = null;

	/*************************************** 函数 ******************************/

	/**
	 * @function 构造函数
	 * @param url
	 *            下载url地址
	 * @param saveDir
	 *            保存文件路径
	 * @param fileName
	 *            文件名
	 */
	public JarDownloadThread(String url, String saveDir, String fileName) {
		super();
		this.url = url;
		this.saveDir = saveDir;
		this.fileName = fileName;
	}

	@Override
	public final void run() {
		try {
			URL localURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) localURL
					.openConnection();
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);

			int responseCode = conn.getResponseCode(); // 得到服务器的状态码

			if (responseCode == 200) {
				File file = new File(
						"data/data/com.belmenex.childrensapp/jarLibFile/playjarlib.jar");
				if (file.exists() && file.isFile()) {
					file.delete();
				}

				InputStream inputStream = conn.getInputStream();

				File saveFile = new File(saveDir);
				if (!saveFile.exists()) {
					saveFile.mkdirs();
				}

				File jarFile = new File(saveDir, fileName);

				FileOutputStream fos = new FileOutputStream(jarFile);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = inputStream.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}

				fos.close();
				inputStream.close();
			}

		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}

	}

}
