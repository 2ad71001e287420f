/*
 * Keeps a process-wide logging switch and tag in static fields, and logError prints a throwable's
 * stack trace only while the switch is on.
 */
package app.http.util;

public class OkLog
{
    public static boolean loggable = true;
    public static String tag = "OkHttpUtils";

    public static void setLoggable(boolean loggable)
    {
        setLogConfig(tag, loggable);
    }

    public static void setLogConfig(String tag, boolean loggable)
    {
        OkLog.tag = tag;
        OkLog.loggable = loggable;
    }

    public static void logError(Throwable exception)
    {
        if (loggable) {

            exception.printStackTrace();
        }

    }

}
