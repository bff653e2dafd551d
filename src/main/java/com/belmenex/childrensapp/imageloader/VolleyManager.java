/*
 * Keeps one Volley RequestQueue for the app and builds ImageLoaders on it that share the
 * BitmapLruCache. getInstance must run before newImageLoader, because the static queue is only
 * filled when the instance is built.
 */
package com.belmenex.childrensapp.imageloader;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyManager {

	private static final String TAG = VolleyManager.class.getSimpleName();

	private static VolleyManager instance = null;
	private static RequestQueue requestQueue = null;

	private Context context = null;

	private VolleyManager(Context context) {
		// The application context is used so the queue does not keep a caller's Activity alive.
		this.context = context.getApplicationContext();
		requestQueue = getRequestQueue();
	}

	public static VolleyManager getInstance(Context context) {
		if (instance == null) {
			instance = new VolleyManager(context);
		}
		return instance;
	}

	public final RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		return requestQueue;
	}

	public final <T> void addToRequestQueue(Request<T> request) {
		getRequestQueue().add(request);
	}

	/**
	 * Each call returns a new ImageLoader, but all of them share one queue and one bitmap cache.
	 */
	public static ImageLoader newImageLoader() {
		BitmapLruCache bitmapLruCache = BitmapLruCache.getInstance();
		return new ImageLoader(requestQueue, bitmapLruCache);
	}

	public final ImageLoader getmImageLoaer() {
		return newImageLoader();
	}
}
