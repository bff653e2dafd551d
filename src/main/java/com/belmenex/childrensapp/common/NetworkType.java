/*
 * Reports the device's active network type and pushes each connectivity change to a listener. The
 * constructor registers a broadcast receiver with the given context, and every connectivity
 * broadcast calls getNetworkType and passes the result to the public listener field if one is set.
 * unregister must be called on the same object to drop that registration.
 */
package com.belmenex.childrensapp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * @ClassName: NetworkType
 */
public class NetworkType {

	private Context context = null;

	public NetworkChangeListener listener = null;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (listener != null) {
                    listener.onNetworkChanged(getNetworkType());
                }
            }
		}
	};

	public interface NetworkChangeListener {

		public void onNetworkChanged(int type);
	}

	public NetworkType(Context context) {
		this.context = context;

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		this.context.registerReceiver(receiver, filter);
	}
	
	public final void unregister() {
		context.unregisterReceiver(receiver);
	}

	public final int getNetworkType() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// -1 when there is no active network, otherwise the ConnectivityManager type constant such
		// as TYPE_WIFI.
		return info != null ? info.getType() : -1;
	}
}
