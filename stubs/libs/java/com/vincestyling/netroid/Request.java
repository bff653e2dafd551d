/*
 * Stand-in for the Netroid library's Request (not served by any registry), written from the app's calls:
 * a URL, its headers and listener, a tag for cancelAll, and cancel(). Subclasses read the HTTP reply.
 */
package com.vincestyling.netroid;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Request<T> {
	private final int method;
	private final String url;
	protected Listener<T> listener;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private Object tag;
	private volatile boolean canceled;

	public Request(int method, String url, Listener<T> listener) {
		this.method = method;
		this.url = url;
		this.listener = listener;
	}

	public void setListener(Listener<T> listener) {
		this.listener = listener;
	}

	public int getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	/** Called on the network thread right before the request is sent. */
	public void prepare() {
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	/** Reads the reply of an opened connection. */
	public abstract T handleResponse(HttpURLConnection connection, String charset) throws IOException, NetroidError;

	/** Runs a listener callback on the main thread. */
	protected void deliver(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}
}
