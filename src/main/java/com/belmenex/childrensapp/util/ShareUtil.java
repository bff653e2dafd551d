/*
 * Builds ShareDatas from a video, opens the OnekeyShare panel with it, and after a completed share
 * requests bonus points when the loginWay preference is not 1. The request carries what-code 38 to
 * shareHandler, whose callback parses the response and shows an IntegralToast with the added and
 * total score. Per-platform text is adjusted just before sending through
 * ShareContentCustomizeCallback. The point request reads the public videoInfo field, not the
 * object given to buildShareData, so callers must set that field.
 */
package com.belmenex.childrensapp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.onekeyshare.ShareDatas;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.common.PathConstants;
import com.belmenex.childrensapp.datas.CustomerDatas;
import com.belmenex.childrensapp.datas.IntegralDatas;
import com.belmenex.childrensapp.datas.VideoInfoData;
import com.belmenex.childrensapp.db.IndexDB;
import com.belmenex.childrensapp.request.RequestConfig;
import com.belmenex.childrensapp.request.ResponseParser;
import com.belmenex.childrensapp.request.VolleyRequest;
import com.belmenex.childrensapp.uistytle.IntegralToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/***
 * 点播分享的类
 */
public class ShareUtil implements PathConstants{

	private static final String TAG = ShareUtil.class.getSimpleName();

	private MessageHandler shareHandler = null;
	private Context context = null;
	public VideoInfoData videoInfo = null;
	private IntegralDatas integralDatas = null;

	/**
	 * callback is a field initializer, so it is already assigned when the constructor body builds
	 * MessageHandler with it.
	 */
	public ShareUtil(Context context) {
		this.context = context.getApplicationContext();
		this.shareHandler = new MessageHandler(callback);
	}

	/***
	 * 处理分享后增加积分请求的返回结果
	 */
	private Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only what 38, the code the points request is configured with, is handled: on
			// "request_success" the body in action is parsed and the toast shown only for
			// returnCode "0" and result 1. Returning false lets the Handler's own handleMessage
			// run too.
			switch (msg.what) {
				case 38:
					RequestConfig obj = (RequestConfig) msg.obj;
					if ("request_success".equals(obj.failureMessage)) {
						String result = obj.action;
						integralDatas = ResponseParser.parseIntegral(result);
						/**
						 * 解析分享后数据，如果解析成功并且分享成功，显示领取积分
						 */
						if (null != integralDatas && integralDatas.getReturnCode().equals("0")
								&& integralDatas.getResult() == 1) {
							new IntegralToast(context).show(
									integralDatas.getResultObj().getAddScore()
											+ context.getResources().getString(R.string.integral),
									context.getResources().getString(R.string.integral_text2)
											+ integralDatas.getResultObj().getIntegral()
											+ context.getResources().getString(R.string.integral));
						}
					}

					break;

				default:
					break;

			}
			return false;
		}
	};

	/**
	 *
	 * 功 能：解析请求成功的返回结果，返回其中的resultObj，否则返回null<br/>
	 */
	public static String parseResult(RequestConfig requestConfig) {
		// Returns resultObj only for a successful request whose parsed resultObj is non-empty;
		// every other case gives null.
		String key = null;
		if ("request_success".equals(requestConfig.failureMessage)) {
			String json = requestConfig.action;
			CustomerDatas customerDatas = ResponseParser.parseCustomer(json);
			if (customerDatas != null && customerDatas.getResultObj() != null && !TextUtils.isEmpty(customerDatas.getResultObj())) {
				key = customerDatas.getResultObj();
			}
		}
		return key;
	}

	/***
	 * 组拼数据生成分享数据实体ShareDatas
	 *
	 * @param shareUrl
	 *            此处分享的URL暂用一个，因不同分享平台内容不一样，所以在分享的时候会给特殊格式化
	 * @param videoInfo
	 *            VideoInfo此次在外面获取
	 */
	public final ShareDatas buildShareData(String shareUrl, VideoInfoData videoInfo) {
		// A null videoInfo gives null. The one shareUrl fills the title link, url and site url;
		// the image path stays null so only the network image URL is offered.
		ShareDatas datas = null;
		if (null != videoInfo) {
			datas = new ShareDatas();
			/**
			 * 分享标题，值为视频名称
			 */
			datas.setmTitle(videoInfo.getmVideoName());
			/** 标题的超链接 点播url */
			datas.setmTitleUrl(shareUrl);
			/**父级名称*/
			datas.setmText(videoInfo.getmParentName());
			/**
			 * 分享网址 点播url
			 */
			datas.setmUrl(shareUrl);
			/**
			 * 应用名称
			 */
			datas.setmSite(context.getResources().getString(R.string.app_name));
			/**
			 * 点播url
			 */
			datas.setmSiteUrl(shareUrl);
			/**
			 * 图片地址
			 */
			datas.setmImagePath(null);
			/**
			 * 图片网络地址
			 */
			datas.setmImageUrl(videoInfo.getmImageUrl());
			/**
			 * 分享描述信息 视频名称
			 */
			datas.setmComment(videoInfo.getmVideoName());
		}

		return datas;
	}

	public final void showShare(ShareDatas shareDatas) {
		// Every field comes from shareDatas; url is filled from the title URL, which
		// buildShareData sets to the same value.
		final OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(shareDatas.getmTitle());
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(shareDatas.getmTitleUrl());
		// text是分享文本，所有平台都需要这个字段
		oks.setText(shareDatas.getmText());
		// url在微信、weibo、Facebook等平台中使用
		oks.setUrl(shareDatas.getmTitleUrl());
		// comment是我对这条分享的评论，仅在人人网使用
		oks.setComment(shareDatas.getmComment());
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(shareDatas.getmSite());
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(shareDatas.getmSiteUrl());

		//分享网络图片
		oks.setImageUrl(shareDatas.getmImageUrl());

		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
			}

			// Points are requested only when the loginWay preference, default 1, is not 1, and
			// only if IndexDB holds a non-empty addMemberPointsUrl.
			@Override
			public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
				/**
				 * 只有登录后可以获得积分，如果用户没登录不需要发送此请求
				 */
				if (PreferenceUtil.getInt(context, "loginWay", 1) == 1) {
				} else {
					VolleyRequest request = new VolleyRequest(context);

					IndexDB indexDB = new IndexDB(context);
					String url = indexDB.getValue("addMemberPointsUrl");

					String content = context.getResources().getString(R.string.share_progarm);
					String success = context.getResources().getString(R.string.get_integral);
					String name = videoInfo.getmVideoName();
					try {
						// content and success are encoded only when both contain Chinese; the
						// video name is encoded when present and then passed through
						// encodeUrlSpaces.
						if (CommonUtils.containsChinese(content) && CommonUtils.containsChinese(success)) {
							content = URLEncoder.encode(content, "UTF-8");
							success = URLEncoder.encode(success, "UTF-8");
						}

						if (name != null) {
							name = URLEncoder.encode(name, "UTF-8");
						}

						name = CommonUtils.encodeUrlSpaces(name);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					if (url != null && !TextUtils.isEmpty(url)) {
						// Existing % signs are doubled so String.format leaves them intact: a
						// stored "a=%20" becomes "a=%%20" and formats back to "a=%20". The format
						// fills bid with the video id, which must be integral for %d, desc with
						// the text, type with 1, and writes usertoken as a literal %s to be filled
						// later.
						url = CommonUtils.appendUrlParam(url.replace("%", "%%"), "bid=%1$d&desc=%2$s&usertoken=%3$s&type=%4$d");
						String desc = content + name + success;
						url = String.format(url, videoInfo.getmVideoId(), desc, "%s", 1);
						request.configure(shareHandler, 38, url, TAG);
						request.execute();
					}
				}
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams params) {
				// SinaWeibo gets the link inside its text and no separate url; ShortMessage and
				// Email get the share label followed by the title URL.
				if ("SinaWeibo".equals(platform.getName())) {
					params.setText(params.getTitle() + ":" + params.getUrl());
					params.setUrl(null);
				}
				if ("Wechat".equals(platform.getName())) {
					/**
					 * 分享到微信好友
					 */
				}
				if ("WechatMoments".equals(platform.getName())) {
					/**
					 * 分享到微信朋友圈
					 */
				}
				/**
				 * 短信分享
				 */
				if ("ShortMessage".equals(platform.getName())) {
					params.setText(context.getResources().getString(R.string.share) + ":" + params.getTitleUrl());
				}
				/**
				 * 邮件
				 */
				if ("Email".equals(platform.getName())) {
					params.setText(context.getResources().getString(R.string.share) + ":" + params.getTitleUrl());
				}

			}
		});

		oks.show(context);
	}
}
