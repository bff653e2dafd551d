package com.belmenex.childrensapp.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadJar extends Thread {
	
	private String dowmloadLink = null;
	private String fileSavePath = null;
	private String fileName = null;
	
	public DownloadJar(String dowmloadLink, String fileSavePath, String fileName) {
		this.dowmloadLink = dowmloadLink;
		this.fileSavePath = fileSavePath;
		this.fileName = fileName;
	}
	
	public void run() {
		try {
			URL url = new URL(dowmloadLink);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Accept-Encoding", "identity");
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(5 * 1000);
			if (connection.getResponseCode() == 200) {
				//将已经存在的文件删除
				File tempFile = new File("data/data/com.belmenex.childrensapp/jarLibFile/playjarlib.jar");
				if (tempFile.exists() && tempFile.isFile()) {
					tempFile.delete();
				}
				//下载jar文件
				InputStream inpuInputStream = connection.getInputStream();
				File dir = new File(fileSavePath);
				if(!dir.exists()){
					dir.mkdirs();
		        }   
				File file = new File(fileSavePath, fileName);
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				int len = 0;
				byte[] buffer = new byte[1024];
				while ((len = inpuInputStream.read(buffer)) > 0) {
					fileOutputStream.write(buffer, 0, len);
				} 
				fileOutputStream.close();
				inpuInputStream.close();//关闭流
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
	}

}
