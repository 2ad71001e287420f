/*
 * Installs the APK at an item's mFilePath. The item is found by computeKey key in AppItemRegistry
 * (installFromRegistry) or AppItemStore (installFromStore). The shell result comes back from
 * ShellUtil.execute as a string and is parsed as a boolean to decide whether to fall back. A
 * static listener, set through any instance, receives the package names passed to notifyListener.
 */
package app.list.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * 安装
 * 尝试静默安装,若失败,尝试跳转系统安装activity
 */
public class InstallManager {
	
	public final static String TAG = "talrira." + InstallManager.class.getSimpleName();
	/**
	 * Built by the first getInstance call with that call's context; contexts passed to later calls
	 * are ignored.
	 */
	public static InstallManager instance = null;
	public Context context = null;
	/**
	 * Static, so setting it through any instance replaces it for all instances; notifyListener
	 * does nothing while it is null.
	 */
	public static InstallListener listener = null;
	
	public InstallManager(Context context) {
		this.context = context;
		createHandler();
	}
	
	@SuppressLint("HandlerLeak")
	public final void createHandler() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message data) {
				switch(data.what) {
					case 1:
						dispatchInstallStore(InstallManager.this, data.arg1);
						break;
					case 10:
						dispatchInstallRegistry(InstallManager.this, data.arg1);
						break;
				}
			}
		};
	}
	
	
	public static void dispatchInstallStore(InstallManager manager, int index) {
		manager.installFromStore(index);
	}
	
	public static void dispatchInstallRegistry(InstallManager manager, int index) {
		manager.installFromRegistry(index);
	}
	
	public static InstallManager getInstance(Context context) {
		if (instance == null) {
			instance = new InstallManager(context);
		}
		return instance;
	}
	
	public synchronized void clearListener() {
		listener = null;
	}

	
	/**
	 * 静默安装
	 */
	public final void installFromRegistry(int index) {
		AppItemInfo info = AppItemRegistry.getInstance().getItem(index);
		try {
			// Boolean.valueOf gives true only for the text "true", ignoring case. Any other
			// output, including null, counts as failure and opens the installer screen.
			boolean result = Boolean.valueOf(ShellUtil.execute("pm install -r " + shellQuote(info.mFilePath)));
			if (!result) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(info.mFilePath)), "application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		} catch (Exception e) {
			// Any exception from the shell step leads to the same installer screen.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(info.mFilePath)), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
	
	/**
	 * Same steps as installFromRegistry, with the item taken from AppItemStore.
	 */
	public final void installFromStore(int index) {
		AppItemInfo info = AppItemStore.getInstance().getItem(index);
		try {
			boolean result = Boolean.valueOf(ShellUtil.execute("pm install -r " + shellQuote(info.mFilePath)));
			if (!result) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(info.mFilePath)), "application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		} catch (Exception e) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(info.mFilePath)), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
	
	
	/**
	 * Wraps the value in single quotes and turns each embedded quote into '\'', so the shell sees
	 * one literal argument; for example, a'b becomes 'a'\''b'.
	 */
	public static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}
	
	public static void notifyListener(String pkgName) {
		if (listener != null) {
			listener.onNotify(pkgName);
		}
	}
	
	
	public void setListener(InstallListener listener) {
		InstallManager.listener = listener;
	}
	
	public interface InstallListener {
		
		public void onNotify(String pkgName);
	}
}
