/*
 * Mutable record for one app in the store lists. It holds catalogue data (name, package, icon URL,
 * download URL and version), local install state and live download state. Fields are public and
 * set directly: ApkDownloader clears mIsDownloading on failure, and AppGridAdapter reads the flags
 * and mDownloadProg when drawing.
 */
package app.list.adapter;

import android.graphics.drawable.Drawable;

public class AppItemInfo {
	public   String is_show = "0";
	public   String mAppName = "App";
	/**
	 * Must be non-null before the item is added to AppItemRegistry or AppItemStore, because
	 * computeKey hashes it.
	 */
	public   String mPkgName = null;
	public   String keytr;
	public   String mFilePath;
	public   float mRate = 0.0f;
	public   String mIconURL = null;
	public   Drawable mDrawableIcon = null;
	public   boolean mInstallStatus = false;
	public   String mDownloadURL = null;
	/**
	 * Zero means no local version; the grid shows the installed badge only when this is non-zero.
	 */
	public   int mLocalVer = 0;
	public   String mDownloadVer = "0.0";
	public   boolean mHasNew = false;
	public   boolean mIsDownloading;
	public   int mDownloadProg;
	
	public String getIsShow() {
		return is_show;
	}
	
	/**
	 * 获取自定义key
	 * 
	 * @return
	 */
	public String getTrKey() {
		return keytr;
	}
	
	/**
	 * 获取应用名称
	 * 
	 * @return
	 */
	public String getAppName() {
		return mAppName;
	}
	
	public String getPkgName() {
		return mPkgName;
	}
	
	@Override
	public String toString() {
		return "APPItemInfo{"
				+ "mAppName='" + mAppName + '\'' 
				+ ", mPkgName='" + mPkgName + '\'' 
				+ ", is_show='" + is_show + '\'' 
				+ ", keytr='" + keytr + '\'' 
				+ ", mFilePath='" + mFilePath + '\'' 
				+ ", mRate=" + mRate 
				+ ", mIconURL='" + mIconURL + '\'' 
				+ ", mDrawableIcon=" + mDrawableIcon 
				+ ", mInstallStatus=" + mInstallStatus 
				+ ", mDownloadURL='" + mDownloadURL + '\'' 
				+ ", mLocalVer=" + mLocalVer 
				+ ", mDownloadVer='" + mDownloadVer + '\'' 
				+ ", mHasNew=" + mHasNew 
				+ ", mIsDownloading=" + mIsDownloading 
				+ ", mDownloadProg=" + mDownloadProg 
				+ '}';
	}
}
