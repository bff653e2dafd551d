/*
 * Single in-memory bitmap cache, keyed by URL, that VolleyManager's ImageLoaders share.
 * getInstance builds it lazily, and its LruCache is limited to a quarter of the VM heap limit,
 * counted in bitmap bytes.
 */
package com.belmenex.childrensapp.imageloader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * @ClassName: BitmapLruCache
*/
public final class BitmapLruCache implements ImageLoader.ImageCache {

	private static BitmapLruCache instance;

	private static LruCache<String, Bitmap> cache;

	private BitmapLruCache() {
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// For example, a 256 MB heap limit allows 64 MB of bitmaps before least recently used
		// entries are evicted.
		int cacheSize = maxMemory / 4;
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected final int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static BitmapLruCache getInstance() {
		if (instance == null) {
			instance = new BitmapLruCache();
		}
		return instance;
	}

	@Override
	public final Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public final void putBitmap(String url, Bitmap bitmap) {
		// An entry already cached under the URL is kept, not replaced.
		if (getBitmap(url) == null) {
			cache.put(url, bitmap);
		}
	}
}
