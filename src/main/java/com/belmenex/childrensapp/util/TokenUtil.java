/*
 * Builds an encrypted token string: device, network and server values are joined with $, encrypted
 * with DESede by DesEncryptor keyed from secret, and returned as hex.
 */
package com.belmenex.childrensapp.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Random;

import javax.crypto.spec.SecretKeySpec;

import com.belmenex.childrensapp.tools.DesEncryptor;

/**
 * @Title:Token加密秘钥类
 */
public final class TokenUtil {
	private static final String TAG = TokenInfo.class.getSimpleName();
	
	/**
	 * 功 能：得到要加密的令牌信息<br/>
	 *
	 * 参 数：<br/>
	 * 1>deviceToken为设备标识id<br/>
	 * 2>secret为软件秘钥<br/>
	 * 3>newToken为请求服务器返回的令牌<br/>
	 *
	 * 返 回：加密后的16进制字符串<br/>
	 *
	 * 说 明：无<br/>
	 *
	 */
	public static String encryptToken(Context context, String deviceToken, String secret, String newToken) {
		/**存放本机ip*/
		String localIp = NetworkUtils.getLocalIpAddress(context);
		/**存放本机mac*/
		String localMac = "";

		/** 获取本地ip，本机Mac*/
		if (null != localIp && !TextUtils.isEmpty(localIp)) {
			// The MAC lookup needs the IP, so with no IP the mac field stays empty.
			localMac = NetworkUtils.getMacAddressByIp(context, localIp);
		}
		
		/**设置令牌secret为秘钥*/
		DesEncryptor mDesEncryptor = new DesEncryptor();
		try {
			StringBuffer key = new StringBuffer(secret);
			
			/**判断并保证密钥达到24位，不够在末尾补0*/
			while (key.length() < 24) {
				key.append("0");
			}
			
			mDesEncryptor.key = new SecretKeySpec(key.toString().getBytes(), "DESede");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		TokenInfo mTokenInfo = new TokenInfo();
		mTokenInfo.encryToken = newToken;
		mTokenInfo.ip = localIp;
		mTokenInfo.mac = localMac.toLowerCase();
		//随机数字
		mTokenInfo.random = generateRandomNumber();
		//预留字段
		mTokenInfo.resevered = "SV";
		//设备标识
		mTokenInfo.stbId = deviceToken;
		//用户id
		mTokenInfo.userId = deviceToken;

		// Field order is random$token$userId$stbId$ip$mac$SV, with userId and stbId both set to
		// deviceToken.
		StringBuffer sb = new StringBuffer();
		sb.append(mTokenInfo.random);
		sb.append("$");
		sb.append(mTokenInfo.encryToken);
		sb.append("$");
		sb.append(mTokenInfo.userId);
		sb.append("$");
		sb.append(mTokenInfo.stbId);
		sb.append("$");
		sb.append(mTokenInfo.ip);
		sb.append("$");
		sb.append(mTokenInfo.mac);
		sb.append("$");
		sb.append(mTokenInfo.resevered);

		/**返回16进制传输*/
		String result = mDesEncryptor.encryptToHex(sb.toString());
		
		return result;
	}
	
	/**
	 * 功 能：随机生成一段随机数<br/>
	 *
	 * 参 数：<br/>
	 * 无<br/>
	 *
	 * 返 回：随机数字符串<br/>
	 *
	 * 说 明：无<br/>
	 *
	 */
	public static String generateRandomNumber() {
		Random random = new Random();
		
		// nextInt gives 0..99999998; taking it modulo 99,900,000 and adding 100,000 keeps results
		// within 100000..99999999, e.g. 99,950,000 maps to 150,000.
		int id = (random.nextInt(99999999)) % (99999999-100000+1) + 100000;   
		
		return id + "";
	}
	
	private static class TokenInfo{

		String random;
		String encryToken;
		String userId;
		String stbId;
		String ip;
		String mac;
		String resevered;
		
		@Override
		public String toString() {
			return "random=" + random + ", encryToken" + encryToken + ", userId="
					+ userId + ", stbId=" + stbId + ", ip=" + ip + ", mac=" + mac
					+ ", resevered=" + resevered;
		}
		
	}
}
