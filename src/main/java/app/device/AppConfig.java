package app.device;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppConfig {

    public static final String TAG = "talrira";

    /**
     * The store server's addresses. A run points them at another server by setting these fields.
     * ApiClient tells an update request from a list request by "appnewest" in the URL.
     */
    public static String update = "http://store.example/api/appnewest";
    public static String appList = "http://store.example/api/applist";
    public static String QRCodeUrl = "";

    /**
     * Sent as the X-Forwarded-For header, so it is never null.
     */
    public static String REAL_IP = "";

    /**
     * Host name to IP address, filled by DnsResolver and read by HybridDns.
     */
    public static Map<String, String> PLAY_DOMAIN = new ConcurrentHashMap<>();

    public static int DOWN_PERCENT = 0;

    public static class DeviceInfo {
        public static String MAC_LAN = "";
        public static String MODEL = "";
        public static String CPUID = "";
        public static String APP_VERSION = "";
        public static String APP_PKG = "";
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
