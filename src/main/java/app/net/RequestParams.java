/*
 * Builds the plain-text parameter strings that ApiClient encrypts, plus the Base64 "dev" value
 * derived from a timestamp through a native call.
 */
package app.net;

import android.util.Base64;

import com.talrira.activity.HelloActivity;

import app.device.AppConfig;

public class RequestParams
{


    //model=型号
    public static String modelParams() {
        return "model=" + AppConfig.DeviceInfo.MODEL;
    }

    //packname=_packname,version=_version
    public static String packageParams() {
        // Pairs are joined with commas, for example "packname=com.x,version=1.0".
        return new StringBuffer()
                .append("packname=").append(AppConfig.DeviceInfo.APP_PKG)
                .append(",").append("version=").append(AppConfig.DeviceInfo.APP_VERSION)
                .toString();
    }

    public static String encodeDev(String utc) {

        byte[] dev_result = HelloActivity.getJniApi().get_dev(null, utc.getBytes());

        // NO_WRAP keeps the value on one line for the form field.
        String result=Base64.encodeToString(dev_result, Base64.NO_WRAP);

        return result;
    }
}
