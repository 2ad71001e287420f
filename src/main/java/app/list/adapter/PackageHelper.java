/*
 * Lookups on the system PackageManager: the installed packages, and a package's version code and
 * application icon by package name.
 */
package app.list.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.List;

public class PackageHelper {
	
	public PackageManager packageManager;
	
	
	/**
	 * constructor
	 * 
	 */
	public PackageHelper(Context context) {
		this.packageManager = context.getPackageManager();
	}
	
	/**
	 * 获取所有安装应用
	 */
	public List<PackageInfo> getInstalledPackages() {
		// Flags 0 returns PackageInfo without extra details such as activities or signatures.
		return packageManager.getInstalledPackages(0);
	}

	/**
	 * 根据包名获取应用版本号
	 * @param packageName 应用包名
	 * @return
	 */
	public int getAppVersionCode(String packageName) {
		try {
			PackageInfo packinfo;
			packinfo = packageManager.getPackageInfo(packageName, 0);
			if (packinfo != null) {
				return packinfo.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// An unknown package returns 1, the same value as an installed app whose version code is
		// 1.
		return 1;
	}
	
	/**
	 * 根据包名获取应用图标
	 * @param packageName
	 * @return
	 */
	public Drawable getAppIcon(String packageName) {
		Drawable icon = null;
		try {
			icon = packageManager.getApplicationInfo(packageName, 0).loadIcon(packageManager);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Null when the package is not installed.
		return icon;
	}
	
}
