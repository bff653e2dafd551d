package com.belmenex.childrensapp.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 只弱引用回调的消息处理器，界面销毁后不会因未处理的消息而无法回收
 */
public class WeakHandler extends MessageHandler {

	private final WeakReference<Handler.Callback> callbackRef;

	public WeakHandler(Handler.Callback callback) {
		super(null);
		callbackRef = new WeakReference<Handler.Callback>(callback);
	}

	@Override
	protected Handler.Callback getCallback() {
		return callbackRef.get();
	}

	public Message obtainMessage() {
		return handler.obtainMessage();
	}

	public void sendEmptyMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	public void removeCallbacksAndMessages(Object token) {
		handler.removeCallbacksAndMessages(token);
	}

	@Override
	public void release() {
		super.release();
		callbackRef.clear();
	}
}
