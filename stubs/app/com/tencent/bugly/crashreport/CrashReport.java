/*
 * Stand-in for the Bugly crash-report SDK (its CrashReport class), which would send reports to its
 * own servers. This one only keeps what the app gives it and sends nothing anywhere.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static String appId;
    public static boolean debug;
    public static UserStrategy strategy;
    public static boolean developmentDevice;
    public static String userId;

    public static class UserStrategy {
        public String appVersion;
        public String appChannel;
        public String appPackageName;

        public UserStrategy(Context context) {
        }

        public UserStrategy setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public UserStrategy setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public UserStrategy setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
            return this;
        }
    }

    /**
     * Bugly's initCrashReport starts crash capture for the process; this stub installs nothing and
     * only stores the arguments.
     */
    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.debug = debug;
        CrashReport.strategy = strategy;
    }

    public static void setIsDevelopmentDevice(Context context, boolean developmentDevice) {
        CrashReport.developmentDevice = developmentDevice;
    }

    public static void setUserId(String userId) {
        CrashReport.userId = userId;
    }
}
