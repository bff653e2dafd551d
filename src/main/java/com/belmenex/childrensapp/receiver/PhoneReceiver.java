/*
 * Bridges telephony call-state changes to a caller-supplied CallStateListener. The first broadcast
 * whose action is not an outgoing-call intent fetches the TelephonyManager and registers
 * phoneStateListener; later broadcasts see a non-null manager and skip registering again. Ringing
 * and off-hook states are forwarded to callback when one is set, and stopListening unregisters and
 * clears the manager so the next broadcast registers afresh.
 */
package com.belmenex.childrensapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 来电广播
 */
public class PhoneReceiver extends BroadcastReceiver {

	/**
	 * Non-null exactly while phoneStateListener is registered, so it doubles as the registered
	 * flag checked in onReceive and stopListening.
	 */
	private TelephonyManager telephonyManager;

	/**
	 * Set by the caller; while it is null, call-state changes are dropped.
	 */
	public CallStateListener callback;

	public PhoneReceiver () {
		callback = null;
		telephonyManager = null;
	}

	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: // 挂断
				if (callback != null) {
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:// 响铃
				if (PhoneReceiver.this.callback != null) {
					PhoneReceiver.this.callback.onRinging();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机
				if (PhoneReceiver.this.callback != null) {
					PhoneReceiver.this.callback.onOffhook();
				}
				break;
			default:
				break;
			}
		}
	};

	public final void stopListening() {
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			telephonyManager = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String pstnState = intent.getAction();
		if (pstnState.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
		} else {
			if (telephonyManager == null) {
				telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
	}

	public interface CallStateListener {
		void onRinging();// 响铃
		void onOffhook();// 摘机
	}
}
