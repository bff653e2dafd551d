package com.belmenex.childrensapp.downloader;

import com.belmenex.childrensapp.datas.VideoInfoData;

import java.io.Serializable;

/**
 * @function：下载任务
 */
public class DownloadTask implements Serializable {

	public static final String KEY_VIDEODATA = "videodata";
	/**
	 * 任务中的数据，包括VideoId/Img Url/State等
	 */
	private VideoInfoData mData = null;

	public static final String KEY_URL = "url";
	/**
	 * 下载地址
	 */
	private String mDownloadUrl = null;

	/**
	 * 下载控制器
	 */
	private com.vincestyling.netroid.toolbox.FileDownloader.DownloadController mDownloadController = null;

	public DownloadTask(VideoInfoData data, String url) {
		this.mData = data;
		this.mDownloadUrl = url;
	}

	public VideoInfoData getmData() {
		return mData;
	}

	public void setmData(VideoInfoData mData) {
		this.mData = mData;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public void setDownloadUrl(String mUrl) {
		this.mDownloadUrl = mUrl;
	}

	public com.vincestyling.netroid.toolbox.FileDownloader.DownloadController getDownloadController() {
		return mDownloadController;
	}

	public void setDownloadController(com.vincestyling.netroid.toolbox.FileDownloader.DownloadController mDownloadController) {
		this.mDownloadController = mDownloadController;
	}

}
