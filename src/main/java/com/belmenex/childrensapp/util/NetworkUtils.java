/*
 * Network status checks, address lookups and prompts about mobile data. The address getters store
 * successful results in PreferenceUtil under ipv4Address and macAddress, and fall back to the
 * stored value or a fixed default when a lookup fails. checkMobileNetSwitch and checkMobileNetTip
 * build on isNetworkConnected and isMobileNetwork and read the mobileNetSwitchOnece and
 * mobileNetSwitch preferences to decide whether to show a ChildToast or DialogNetSetActivity.
 */
package com.belmenex.childrensapp.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.belmenex.childrensapp.R;
import com.belmenex.childrensapp.activity.DialogNetSetActivity;
import com.belmenex.childrensapp.tools.ChildToast;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtils {
	private static final String TAG = NetworkUtils.class.getSimpleName();
	private static boolean initialized;

	public static boolean isNetworkConnected(Context context) {
		boolean bool = false;
		// Any network in the CONNECTED state counts, not only the active one.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			// The scan stops at the first entry whose state is CONNECTED; a null manager or a null
			// list leaves the result false.
			NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
			if (networkInfos != null) {
				int i = 0;
				while (true) {
					if (i >= networkInfos.length) {
						break;
					}
					if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
						bool = true;
						break;
					}
					i++;
				}
			}
		}
		return bool;
	}

	public static String getLocalIpAddress(Context context) {
		String localIP;
		Enumeration<NetworkInterface> networkInterfaces;
		NetworkInterface networkInterface;

		try {
			localIP = null;
			networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				networkInterface = networkInterfaces.nextElement();
				// Only interfaces named eth0 or wlan0, in any case, are checked; all others are
				// skipped.
				if (!networkInterface.getName().toLowerCase().equals("eth0")
						&& !networkInterface.getName().toLowerCase().equals("wlan0"))
					continue;
				Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
				while (inetAddresses.hasMoreElements()) {
					InetAddress inetAddress = inetAddresses.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						localIP = inetAddress.getHostAddress().toString();

						// An address containing ':' is IPv6, so the first non-loopback IPv4
						// address is stored under ipv4Address and returned at once.
						if (localIP != null && !localIP.contains(":")) {

							PreferenceUtil.putString(context, "ipv4Address", localIP);
							return localIP;
						}
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
			localIP = "";
		} catch (Exception e) {
			e.printStackTrace();
			localIP = "";
		}

		if (localIP == null || TextUtils.isEmpty(localIP)) {
			// 取缓存中IPv4数据显示
			localIP = PreferenceUtil.getString(context, "ipv4Address", "127.0.0.1");
		}

		return localIP;
	}

	public static String getMacAddressByIp(Context context, String ipAddress) {
		String macAddress = "";

		try {
			InetAddress inetAddress = InetAddress.getByName(ipAddress);
			NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
			byte[] bytes = networkInterface.getHardwareAddress();

			StringBuffer buffer = new StringBuffer(bytes.length);

			int i = bytes.length;
			for (int j = 0; j < i; j++) {
				// Masking with 0xFF keeps the byte unsigned, so -1 gives "ff" rather than
				// "ffffffff"; single digits get a leading zero and colons go between bytes, e.g.
				// {0x0A, 0xFF, 0x01} gives "0a:ff:01".
				String tempM = Integer.toHexString(bytes[j] & 0xFF);

				if (tempM.length() == 1) {
					buffer = buffer.append("0").append(tempM);
				} else {
					buffer = buffer.append(tempM);
				}

				if (j < i - 1) {
					buffer = buffer.append(":");
				}
			}

			macAddress = String.valueOf(buffer);
		} catch (Exception e) {
			e.printStackTrace();
			macAddress = "";
		}
		// A non-empty result is stored under macAddress; on failure the stored value is used,
		// defaulting to 00:00:00:00:00:00.
		if (macAddress != null && !TextUtils.isEmpty(macAddress)) {
			PreferenceUtil.putString(context, "macAddress", macAddress);
		} else {
			// 取缓存中的mac地址
			macAddress = PreferenceUtil.getString(context, "macAddress", "00:00:00:00:00:00");
		}
		return macAddress;
	}
	
	public static final String getWifiMacAddress(Context context) {
		String wifiMacAddress = "";
		try {
			WifiInfo wifiInfo;
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// Returns "" when the connection info or its MAC is missing, or when any call throws.
			if ((wifiInfo = wifiManager.getConnectionInfo()) != null && !TextUtils.isEmpty(wifiInfo.getMacAddress())) {
				wifiMacAddress = wifiInfo.getMacAddress();
			}

		} catch (Exception e) {
			e.printStackTrace();
			wifiMacAddress = "";
		}

		return wifiMacAddress;
	}

	public static boolean isMobileNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		boolean isMobileNet = false;
		// Only the active network counts here, unlike isNetworkConnected, which accepts any
		// connected network.
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				isMobileNet = true;
			}
		}
		return isMobileNet;
	}

	
	/**
	 * Returns true on a non-mobile connection or when either preference is already set, and false
	 * with a toast when no network is connected. On mobile data with neither preference set, it
	 * opens DialogNetSetActivity.
	 */
	public static boolean checkMobileNetSwitch(Context context){
		boolean result = true;
		if(isNetworkConnected(context)){
			if(isMobileNetwork(context)){
				if(!PreferenceUtil.getBoolean(context, "mobileNetSwitchOnece",false)){ //不是第一次弹出
					if(!PreferenceUtil.getBoolean(context, "mobileNetSwitch",false)){ //关闭
						Intent intent = new Intent(context,DialogNetSetActivity.class);
						// Starting an activity from a context that is not an Activity requires
						// FLAG_ACTIVITY_NEW_TASK.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//加上这行代码才可以
						context.startActivity(intent);
						// startActivity does not wait for the dialog, so this returns whatever
						// mobileNetSwitchOnece holds right after launch.
						result = PreferenceUtil.getBoolean(context, "mobileNetSwitchOnece",false);
					}
				}

			}

		}else{
			//显示无网络提示
			new ChildToast(context).showToast(context.getString(R.string.network_invalid));
			result = false;
		}
		return result;
	}
	/**
	 * 使用移动网络且未允许移动网络时，弹出提示
	 * @param context
	 * @return
	 */
	public static boolean checkMobileNetTip(Context context){
		// Follows the same decisions as checkMobileNetSwitch, but shows the net_moblie toast
		// instead of opening the dialog.
		boolean result = true;
		if(isNetworkConnected(context)){
			if(isMobileNetwork(context)){
				if(!PreferenceUtil.getBoolean(context, "mobileNetSwitchOnece",false)){ //不是第一次弹出
					if(!PreferenceUtil.getBoolean(context, "mobileNetSwitch",false)){ //关闭
						new ChildToast(context).showToast(context.getResources().getString(R.string.net_moblie));
						result = PreferenceUtil.getBoolean(context, "mobileNetSwitchOnece",false);
					}
				}

			}
		}else{
			//显示无网络提示
			new ChildToast(context).showToast(context.getString(R.string.network_invalid));
			result = false;
		}
		return result;
	}
}
