package com.belmenex.childrensapp.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程消息处理器：把消息交给 Handler.Callback 处理，release 后不再分发
 */
public class MessageHandler implements Handler.Callback {

	private Handler.Callback callback = null;

	/**
	 * 主线程 Handler，请求线程用它取得 Message
	 */
	public final Handler handler = new Handler(Looper.getMainLooper(), this);

	public MessageHandler(Handler.Callback callback) {
		this.callback = callback;
	}

	protected Handler.Callback getCallback() {
		return callback;
	}

	@Override
	public boolean handleMessage(Message msg) {
		Handler.Callback target = getCallback();
		return target != null && target.handleMessage(msg);
	}

	public void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

	public void sendMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	public void send(int what) {
		handler.sendEmptyMessage(what);
	}

	public void sendEmptyMessageDelayed(int what, long delayMillis) {
		handler.sendEmptyMessageDelayed(what, delayMillis);
	}

	public void sendDelayed(int what, long delayMillis) {
		handler.sendEmptyMessageDelayed(what, delayMillis);
	}

	public void post(Runnable runnable) {
		handler.post(runnable);
	}

	public void removeCallbacks(Runnable runnable) {
		handler.removeCallbacks(runnable);
	}

	/**
	 * 移除所有未处理的消息和任务
	 */
	public void removeAllMessages() {
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 移除所有消息并断开回调，之后到达的消息不再处理
	 */
	public void release() {
		callback = null;
		handler.removeCallbacksAndMessages(null);
	}
}
