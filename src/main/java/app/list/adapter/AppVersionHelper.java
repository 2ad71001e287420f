package app.list.adapter;

import android.content.Context;

public class AppVersionHelper {

	/**
	 * This app's versionCode, or 0 when it can't be read.
	 */
	public static int getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
