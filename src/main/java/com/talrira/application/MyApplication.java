/*
 * Sets up the whole process at startup. onCreate stores the application in a static instance, then
 * configures the QR code URL, the Universal Image Loader, device details and crash reporting, and
 * finally the API client. Device details go into static fields of AppConfig.DeviceInfo for other
 * code to read. initCrashReport reads APP_VERSION from there, so initDeviceInfo must run first.
 * appList is a static list shared across the process.
 */
package com.talrira.application;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import app.list.adapter.AppVersionHelper;
import app.device.AppConfig;
import app.device.DeviceIdUtil;
import app.device.DeviceMacHelper;
import app.device.QrCodeConfigurator;
import app.net.ApiClient;

import com.talrira.model.AppModel;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends MultiDexApplication {

    /**
     * Set at the start of onCreate, so it is null until the application object has been created.
     */
    public static MyApplication instance;
    public static List<AppModel> appList = new ArrayList<>();
    public static final String certificateFailed = "certificate_failed";

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because the helpers called next receive instance as their context.
        instance = this;

        QrCodeConfigurator.applyQrCodeUrl(instance);

        initImageLoader(instance);
        // Must run before initCrashReport, which reads AppConfig.DeviceInfo.APP_VERSION filled in
        // here.
        initDeviceInfo();
        initCrashReport();

        ApiClient.init(instance, false);
    }

    public final void initCrashReport() {
        //1.BUGLY ------------------------------------------------------------
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppVersion(AppConfig.DeviceInfo.APP_VERSION);                //App的版本
        strategy.setAppChannel(this.getPackageName());  //设置渠道
        strategy.setAppPackageName(this.getPackageName());  //App的包名
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
        CrashReport.setIsDevelopmentDevice(this, false);
        // Crash reports are keyed by the MAC address that DeviceMacHelper returns.
        CrashReport.setUserId(DeviceMacHelper.getMacAddress());
        // 12 * 1024 gives a log cache of 12288 bytes.
        BuglyLog.setCache(12 * 1024);
    }

    /**
     * If reading any value throws, the remaining assignments are skipped and those fields keep
     * their previous values. The exception is only printed.
     */
    public final void initDeviceInfo() {
        try {
            AppConfig.DeviceInfo.MAC_LAN = DeviceMacHelper.getMacAddress();
            AppConfig.DeviceInfo.CPUID = DeviceIdUtil.getDeviceId(instance);
            AppConfig.DeviceInfo.MODEL = android.os.Build.MODEL;
            // Appending an empty string turns the version from AppVersionHelper into a string.
            AppConfig.DeviceInfo.APP_VERSION = AppVersionHelper.getVersion(instance) + "";
            AppConfig.DeviceInfo.APP_PKG = getApplicationContext().getPackageName();

            AppConfig.logError("\nMAC_LAN=" + AppConfig.DeviceInfo.MAC_LAN
                    + "\nCPUID=" + AppConfig.DeviceInfo.CPUID
                    + "\nAPP_VERSION=" + AppConfig.DeviceInfo.APP_VERSION
                    + "\nAPP_PKG=" + AppConfig.DeviceInfo.APP_PKG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the configuration that initImageLoader builds and passes to the ImageLoader singleton.
     */
    public ImageLoaderConfiguration imageLoaderConfig = null;

    public final void initImageLoader(Context context) {
        // Cached image files go under evstore/imagecache inside the app's own cache directory.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "evstore/imagecache");
        imageLoaderConfig = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
                .memoryCacheSize(10 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(1000)
                .imageDownloader(new BaseImageDownloader(context, 5000, 20000))
                .build();
        // The global ImageLoader must be initialised before any image is displayed through it,
        // which is why onCreate does this early.
        ImageLoader.getInstance().init(imageLoaderConfig);
    }
}
