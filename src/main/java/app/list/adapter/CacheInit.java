/*
 * Looks up the app's cache directory path when constructed.
 */
package app.list.adapter;

import android.content.Context;

public class CacheInit {
	
	public CacheInit(Context context) {
		String path = context.getCacheDir().getPath();
	}
}
