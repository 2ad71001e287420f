/*
 * Downloads an item's APK on a worker thread into the save folder and reports back to a
 * DownloadListener through a Handler. Call setSavePath first, because every file path is built
 * from savePath. downloadApk looks the item up in AppItemRegistry and redownloadApk looks it up in
 * AppItemStore, both by key. Each worker posts message 1 for progress (arg1 key, arg2 percent) and
 * 2 on completion, with the file path in the Bundle. It posts 3 on any exception, and the handler
 * then clears the item's mIsDownloading flag.
 */
package app.list.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {

	/**
	 * Created by the first getInstance call; the context given there is not kept.
	 */
	public static ApkDownloader instance = null;
    /**
     * Absolute path of the download folder; it stays null until setSavePath runs.
     */
    public String savePath = null;

	public  ApkDownloader(Context ctx) {
	}

	public static ApkDownloader getInstance(Context ctx) { 
		if (instance == null) { 
			instance = new ApkDownloader(ctx);
		}
		return instance;
	}
 
    /**
     * Creates the folder and any missing parents, then stores its absolute path. The path is
     * stored whatever mkdirs returns.
     */
    public void setSavePath(String path) {
    	try {
    		File file = new File(path);
    		if(!file.exists()) {
    		    file.mkdirs();  
    		}
    		savePath = file.getAbsolutePath();
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * index is a key built by computeKey, not a list position, and it is passed back unchanged in
     * both listener callbacks.
     */
    public void downloadApk(final int index, final DownloadListener listener) {
    	
    	final AppItemInfo appItem = AppItemRegistry.getInstance().getItem(index);
    	// The no-argument Handler binds to the calling thread's Looper. Call downloadApk from a
    	// thread that has one, and the listener callbacks run on that thread.
    	@SuppressLint("HandlerLeak")
    	Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
					case 1:
						int cur = msg.arg1;
						int percent = msg.arg2;
						listener.onProgress(cur, percent);
						break;
					case 2:
                        String path = msg.getData().getString("apk_filepath");
						listener.onFinished(msg.arg1, path);						
						break;
					case 3:
						// The download failed: a later click starts it again.
						appItem.mIsDownloading = false;
						break;
				}
			}
    	};
    	
        Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String rel = appItem.mDownloadURL;
				int slashIndex = rel.lastIndexOf("/");
				if (slashIndex < 0) {					
					return ;
				}
				String fileName = rel.substring(slashIndex + 1);
				try {
					String filePath = savePath + File.separator + fileName;
			        // An existing file with the same name is truncated and overwritten.
			        FileOutputStream fos = new FileOutputStream(filePath);
					HttpURLConnection conn = (HttpURLConnection)(new URL(appItem.mDownloadURL)).openConnection();
					InputStream is = conn.getInputStream();
					byte[] data = new byte[BUFFER_SIZE];
					int count = 0;
					int percent = 0;
					// last reported percentage; progress is reported in steps of 5
					int iOffset = -5;
					long iTotal = conn.getContentLength();
					long iProgress = 0;
					while((count = is.read(data)) > 0) {
						fos.write(data, 0, count);
						iProgress += count;
						percent  = (int)((iProgress * 100)/ iTotal );
						// Percent is integer-truncated: 130,000 of 1,000,000 bytes gives 13.
						// Starting iOffset at -5 reports the first chunk even at 0%. After that a
						// message goes out only when percent is at least 5 above the last reported
						// value, for example 0, 5, 12, 17.
						if (percent - iOffset >= 5) {
							Message msg = Message.obtain();
							msg.arg1 = index;
							msg.arg2 = percent;
							msg.what = 1;
							handler.sendMessage(msg);
							iOffset = percent;
						}
					}
					// The file is flushed and closed before the completion message, so the
					// listener receives the finished APK.
					fos.flush();
					fos.close();
					is.close();
					conn.disconnect();
					File file = new File(filePath);
					if (file.exists()) {
						// The world-readable and world-executable bits let processes other than
						// this app open the APK; setWritable(true) sets only the owner bit.
						file.setWritable(true);
						file.setReadable(true, false);
						file.setExecutable(true, false);
					}
					Message downloadMsg = Message.obtain();
					downloadMsg.arg1 = index;
					// The completion handler reads only arg1 and the Bundle path, so the 100 here
					// is not used for progress.
					downloadMsg.arg2 = 100;
					Bundle bundle = new Bundle();
					bundle.putString("apk_filepath", filePath);
					downloadMsg.setData(bundle);
					downloadMsg.what = 2;
					handler.sendMessage(downloadMsg);
				} catch(Exception e) {
					e.printStackTrace();
					// Any exception, from connecting, reading or writing, posts message 3, and the
					// partly written file stays on disk.
					handler.sendEmptyMessage(3);
				}
			}
		});
        thread.start();
    }   
    
    
    /**
     * Follows the same flow as downloadApk, but takes the item from AppItemStore and replaces any
     * existing file with an empty one before connecting.
     */
    public void redownloadApk(final int index, final DownloadListener listener) {
    	final AppItemInfo item = AppItemStore.getInstance().getItem(index);
		@SuppressLint("HandlerLeak")
    	Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
					case 1:
						int cur = msg.arg1;
						int percent = msg.arg2;
						listener.onProgress(cur, percent);
						break;
					case 2:
                        String path = msg.getData().getString("apk_filepath");
						listener.onFinished(msg.arg1, path);						
						break;
					case 3:
						// The download failed: a later click starts it again.
						item.mIsDownloading = false;
						break;
				}
			}
    	};

        Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String rel = item.mDownloadURL;
				int slashIndex = rel.lastIndexOf("/");
				if (slashIndex < 0) {					
					return ;
				}
				String fileName = rel.substring(slashIndex + 1);
				try {
					String filePath = savePath + File.separator + fileName;
					// 删除已存在的本地文件
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					//重新下载
			        FileOutputStream fos = new FileOutputStream(filePath);
					HttpURLConnection conn = (HttpURLConnection)(new URL(item.mDownloadURL)).openConnection();
					InputStream is = conn.getInputStream();
					byte[] data = new byte[BUFFER_SIZE];
					int count = 0;
					int percent = 0;
					// last reported percentage; progress is reported in steps of 5
					int iOffset = -5;
					long iTotal = conn.getContentLength();
					long iProgress = 0;
					while((count = is.read(data)) > 0) {
						fos.write(data, 0, count);
						iProgress += count;
						percent  = (int)((iProgress * 100)/ iTotal );
						if (percent -iOffset >= 5) {
							Message msg = Message.obtain();
							msg.arg1 = index;
							msg.arg2 = percent;
							msg.what = 1;
							handler.sendMessage(msg);
							iOffset = percent;
						}
					}
					fos.flush();
					fos.close();
					is.close();
					conn.disconnect();
					File f = new File(filePath);
					if (f.exists()) {
						f.setWritable(true);
						f.setReadable(true, false);
						f.setExecutable(true, false);
					}
					Message downloadMsg = Message.obtain();
					downloadMsg.arg1 = index;
					downloadMsg.arg2 = 100;
					Bundle bundle = new Bundle();
					bundle.putString("apk_filepath", filePath);
					downloadMsg.setData(bundle);
					downloadMsg.what = 2;
					handler.sendMessage(downloadMsg);
				} catch(Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		});
        thread.start();
    }
    
    /**
     * Both callbacks run on the thread that started the download, delivered through its Handler.
     */
    public static interface DownloadListener {
    	/**
    	 * 下载进度回调
    	 * @param index 应用索引
    	 * @param percent 百分比
    	 */
    	public void onProgress(int index, int percent);
    	
    	/**
    	 * 下载完成回调
    	 * @param index 应用索引
    	 * @param apkPath apk文件路径
    	 */
    	public void onFinished(int index, String apkPath);
    }
    
    /**
     * Read buffer of 128 KB (512 * 256 bytes) per download.
     */
    private final static int BUFFER_SIZE = 512 * 256;


	/**
	 * Returns null if setSavePath has not run on that downloader.
	 */
	public static String getSavePath(ApkDownloader downloader) {
		return downloader.savePath;
	}
}
