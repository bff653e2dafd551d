package com.belmenex.childrensapp.downloader;

import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.util.MessageHandler;

/**
 * @function：下载模块内部传递消息的载体
 */
public final class DownloadMessage {
	/**
	 * 服务器返回Body
	 */
	String body = null;

	/**
	 * 请求状态
	 */
	String status = null;

	/**
	 * 请求url
	 */
	String url = null;

	/**
	 * 用于发送消息
	 */
	MessageHandler handler = null;

	/**
	 * 需要发送的消息码
	 */
	int what = 0;

	private String extra = null;

	VideoInfoData videoData = null;

}
