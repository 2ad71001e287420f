/*
 * Listens for the "shop.update" broadcast and downloads the APK named in its extras into a storage
 * directory with HttpDownloader. Progress is published through AppConfig.DOWN_PERCENT, and the
 * finished file is announced by an "app_update_install_broad" broadcast carrying its path.
 * onReceive fills url, version, pkgName, context and storageDir before calling downloadUpdate. The
 * download callbacks later reach context through sendInstallBroadcast, so onReceive must have set
 * these fields first.
 */
package com.talrira.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import app.device.AppConfig;
import net.http.client.HttpDownloader;
import net.http.client.callback.DownloadCallback;

import java.io.File;
import java.io.IOException;

public class MsgBroadcastReceiver extends BroadcastReceiver {
    public String url = "";
    public String version = "";
    public String pkgName = "";
    public Context context;
    public String storageDir;

    public MsgBroadcastReceiver(Activity activity) {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // API level 25 and below write to the external storage root. Newer levels use the app's
        // private files directory.
        if (Build.VERSION.SDK_INT <= 25) {
            storageDir = Environment.getExternalStorageDirectory() + "/";
        } else {
            storageDir = context.getFilesDir().getAbsolutePath() + "/";
        }

        String action = intent.getAction();

        // Other actions are ignored. The msg and type extras are read but their values are not
        // kept.
        if ("shop.update".equals(action)) {
            url = intent.getStringExtra("url");
            version = intent.getStringExtra("version");
            pkgName = intent.getStringExtra("pkgname");
            intent.getStringExtra("msg");
            intent.getStringExtra("type");
            System.out.println("===========onReceive===========");
            downloadUpdate();
        }
    }

    public final void downloadUpdate() {
        // A null or empty url ends the method without downloading.
        if (url != null && !url.equals("")) {
            HttpDownloader downloader = new HttpDownloader();
            // The file name is pkgName, an underscore, version and ".apk", for example
            // com.example.app_12.apk, inside storageDir.
            final String path = storageDir + pkgName + "_" + version + ".apk";
            // Returns without downloading if the resolved path leaves storageDir, as when pkgName
            // or version contain "../" segments.
            if (!isInsideDir(storageDir, path)) {
                return;
            }
            filePath = path;
            try {
                //删除原文件
                File apkFile = new File(filePath);
                // An existing file with the same name is deleted, so the download does not reuse
                // an earlier APK.
                if (apkFile.exists() && apkFile.isFile()) {
                    apkFile.delete();
                }
                downloader.download(url, path, false, new DownloadCallback<File>() {
                    @Override
                    public void onProgress(long total, long current) {
                        super.onProgress(total, current);
                        int value = 0;
                        // Progress is current/total truncated to a whole percent: 512 of 2048
                        // bytes gives 0.25, then 25. Equal values always give 100.
                        if (current == total) {
                            value = 100;
                        } else {
                            float res = (float) current / total;
                            value = (int) (res * 100);
                        }
                        AppConfig.DOWN_PERCENT = value;
                        System.out.println("progress = " + value + "%");
                    }

                    @Override
                    public void onFailure(Throwable throwable, int errorNo, String strMsg) {

                        System.out.println("onFailure  errorNo=" + errorNo);
                        super.onFailure(throwable, errorNo, strMsg);
                        // HTTP status 416 (Range Not Satisfiable) is treated like success and also
                        // sends the install broadcast with the same path.
                        if (errorNo == 416) {
                            sendInstallBroadcast(path);
                        }
                    }

                    @Override
                    public void onSuccess(File file) {
                        System.out.println("onSuccess");

                        super.onSuccess(file);
                        sendInstallBroadcast(path);

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String filePath = "";

    /**
     * Uses the context saved by the last onReceive, so it must not be called before a broadcast
     * has arrived.
     */
    public final void sendInstallBroadcast(String path) {
        Intent intent = new Intent();
        intent.setAction("app_update_install_broad");
        intent.putExtra("install_path", path);
        context.sendBroadcast(intent);
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator is appended so that a sibling such as /data/files2 does not match /data/files. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

}
