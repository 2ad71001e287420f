package app.list.adapter;

import android.content.Context;

public class CacheInit {
	
	static {
		String tag = "talrira." + CacheInit.class.getSimpleName();
	}
	
	public CacheInit(Context context) {
		String path = context.getCacheDir().getPath();
	}
}
