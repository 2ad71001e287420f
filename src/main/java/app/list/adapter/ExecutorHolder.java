/*
 * Owns an ExecutorService field that AppGridAdapter.release() shuts down. Its constructor also
 * sizes a bitmap LruCache at one eighth of the heap limit and measures entries in bytes.
 */
package app.list.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;

public class ExecutorHolder {

	public ExecutorService executor = null;

	public ExecutorHolder(Context context) {

		// setup a memory cache
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// Use 1/8 of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			public int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in bytes rather than number
				// of items.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};

		CacheInit cache = new CacheInit(context);
	}

	/**
	 * Synchronized and repeatable: shutdownNow interrupts running tasks, and clearing the field
	 * turns later calls into no-ops.
	 */
	public synchronized void shutdown() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}
}
