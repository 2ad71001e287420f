/*
 * Stand-in for the Bugly crash-report SDK's log class: keeps the cache size it is given and sends
 * nothing anywhere.
 */
package com.tencent.bugly.crashreport;

public class BuglyLog {

    public static int cacheSize;

    public static void setCache(int size) {
        cacheSize = size;
    }
}
