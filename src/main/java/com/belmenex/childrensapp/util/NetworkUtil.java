/*
 * Answers network questions: whether any network is connected, whether the active one is mobile
 * data, and the device's IPv4 and MAC addresses. Addresses are cached through SpTools, so a failed
 * lookup falls back to the last stored value. The isAllowAccess methods combine checkNetState and
 * isMobileNet with the flags mobileNetSwitch and mobileNetSwitchOnece. On mobile data with neither
 * flag set, they either start DialogNetSetActivity or show a toast.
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

public class NetworkUtil {
    
	private static final String TAG = NetworkUtil.class.getSimpleName();
	private static boolean isAllow=false;
	/**
     * 检查网络是否可用
     */
    public static boolean checkNetState(Context context) {
    	boolean netstate = false;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
 
        if (connectivity != null) {
            // Any CONNECTED network returns true at once; netstate itself never changes from
            // false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        
        return netstate;
    }
    
    /**
	 * 获取本地IP，并保存
	 */
    public static String getLocalIpAddres(Context context){
    	String ipaddress = null;
		try {
		   	for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)    
	    	{    
	      		NetworkInterface intf = en.nextElement();    
	      		// Only interfaces named eth0 or wlan0, ignoring case, are searched. The first
	      		// non-loopback address without a colon, so no IPv6, is stored under ipv4Address
	      		// and returned.
	      		if (intf.getName().toLowerCase().equals("eth0") || intf.getName().toLowerCase().equals("wlan0"))
	      		{    
	      			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
	       			{ 	
	     	  			InetAddress inetAddress = enumIpAddr.nextElement(); 		
		      			if (!inetAddress.isLoopbackAddress())
		      			{	       			
		            		ipaddress = inetAddress.getHostAddress().toString();
		            		if ( ipaddress != null && !ipaddress.contains(":") ) 
		            		{
		            		    SpTools.setString(context, "ipv4Address", ipaddress);
		            			return ipaddress;        	
		            		}
		      			}
	       			}    
	     	 	}    
	    	} 		
		} catch ( SocketException ex){	ipaddress = ""; ex.printStackTrace();	}
		catch (Exception e) {	e.printStackTrace();  ipaddress = ""; }
		
		if(ipaddress == null || TextUtils.isEmpty(ipaddress)) {
		    ipaddress= SpTools.getString(context, "ipv4Address", "127.0.0.1"); 
        }
        return ipaddress; 
    }
    
    public static String getLocalMacAddressFromIp(Context context, String  ipStr) {
		
		String macString = null;          
	    try {
	        NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getByName(ipStr));
	        // A null interface or a null hardware address throws inside this try and ends as an
	        // empty string.
	        byte[] mac = networkInterface.getHardwareAddress();
	        macString = byte2hex(mac);
	    }catch(Exception e){
	        e.printStackTrace();
	    	macString = "";
	    }
		
		// An empty result is replaced by the last stored MAC or the default; a found MAC
		// overwrites the stored one.
		if (macString == null || TextUtils.isEmpty(macString)) {
			macString = SpTools.getString(context, "macAddress", "00:00:00:00:00:00");
		} else {
			SpTools.setString(context, "macAddress", macString);
		}
		return  macString;  
	}
    
    public final static String getWIFIMac(Context context){
    	String wifiAdress = "";
    	try{
    		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    		WifiInfo info = wifi.getConnectionInfo();
    		
    		// Missing connection info or an empty MAC, like any exception, returns an empty
    		// string.
    		if (info == null || TextUtils.isEmpty(info.getMacAddress())) {
    			wifiAdress = "";
    		} else {
    			wifiAdress = info.getMacAddress();
    		}
    	}catch(Exception err){
    		err.printStackTrace();
    	}
    	return wifiAdress;
    }
	
	
	 private static  String  byte2hex(byte[] b)
	 {
	  StringBuffer hs = new StringBuffer(b.length);
	  String stmp = "";
	  int len = b.length;
	  for (int n = 0; n < len; n++)
	  {
	   // Masking with 0xFF stops negative bytes from sign-extending, and single digits are
	   // zero-padded, so {0x0A, (byte) 0xF3} gives "0a:f3", with colons only between bytes.
	   stmp = Integer.toHexString(b[n] & 0xFF);
	   if (stmp.length() == 1)
	   {
	    hs = hs.append("0").append(stmp);
	   }
	   else
	   {
	    hs = hs.append(stmp);
	   }
	   if(n+1<len)
	   {
		   hs=hs.append(":");  
	   }
	  }

	  return String.valueOf(hs);
	 }
	 
	 //判断网络是否是移动网络
	 public static boolean isMobileNet(Context context) {
		 boolean isMobileNet = false;
		 ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		 // Only a connected active network of TYPE_MOBILE counts; Wi-Fi or no active network gives
		 // false.
		 if (info != null && info.isConnected()) {
			 int iType = info.getType();
			 
			 if (iType == ConnectivityManager.TYPE_MOBILE) {
				 isMobileNet = true;
			 }
		 }
		 
		 return isMobileNet;
	 }
	 
	 
	 /**
	  * 看视频
	  */
	public static boolean isAllowAccess(Context context){
	 // No network shows a toast and returns false; a non-mobile connection, or mobile data with
	 // either flag set, returns true.
	 boolean isAllowAccess = true;
		 if (NetworkUtil.checkNetState(context)) {
			 
			if(NetworkUtil.isMobileNet(context)){
							
				if (!SpTools.getBoolean(context, "mobileNetSwitchOnece", false) && !SpTools.getBoolean(context, "mobileNetSwitch", false)) {
					// NEW_TASK lets this start from a non-Activity context. The choice is left to
					// the dialog, and the caller gets mobileNetSwitchOnece read again right after
					// the start, though the check above had just found it false.
					Intent intent = new Intent(context, DialogNetSetActivity.class);
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        context.startActivity(intent);
			        isAllowAccess=SpTools.getBoolean(context, "mobileNetSwitchOnece", false);
				}
			}
		 } else {
			 new ChildToast(context).ShowToast(context.getString(R.string.network_invalid));
			 isAllowAccess = false;
		 }

     return isAllowAccess;
	}
	 
	/**
	 * 同 isAllowAccess，对话框里选择允许本次时回调 listener
	 */
	public static boolean isAllowAccess(Context context, DialogNetSetActivity.AllowOneceListener listener){
		// The listener is set before the check, so it is already in place when the dialog starts.
		DialogNetSetActivity.allowOneceListener = listener;
		boolean isAllowAccess = isAllowAccess(context);
		// With a working network, false only follows the dialog start, so the listener is kept on
		// that path alone and cleared otherwise.
		if (isAllowAccess || !checkNetState(context)) {
			DialogNetSetActivity.allowOneceListener = null;
		}
		return isAllowAccess;
	}

	 /**
	  * 看视频
	  */
	 public static boolean isAllowAccessInService(Context context){
		 boolean isAllowAccess = true;
		 if (NetworkUtil.checkNetState(context)) {
			 
			if(NetworkUtil.isMobileNet(context)){
							
				// Same decision as isAllowAccess, but a toast replaces the dialog, so the result
				// is the re-read mobileNetSwitchOnece.
				if (!SpTools.getBoolean(context, "mobileNetSwitchOnece", false) && !SpTools.getBoolean(context, "mobileNetSwitch", false)) {
			        new ChildToast(context).ShowToast(context.getResources().getString(R.string.net_moblie));
			        isAllowAccess=SpTools.getBoolean(context, "mobileNetSwitchOnece", false);
				}
			}
		 } else {
			 new ChildToast(context).ShowToast(context.getString(R.string.network_invalid));
			 isAllowAccess = false;
		 }

     return isAllowAccess;
	}
}
