package com.talrira.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talrira.application.MyApplication;
import com.talrira.broadcast.MsgBroadcastReceiver;
import com.talrira.jni.JniApi;
import com.talrira.model.AppModel;
import com.yby.store.v12.star.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.device.AppConfig;
import app.device.AppInstaller;
import app.net.ApiClient;

/**
 * The splash: checks for a newer version of this app, loads the catalogue, then opens MainActivity.
 */
public class HelloActivity extends Activity {

    public static JniApi jniApi = new JniApi();

    public static JniApi getJniApi() {
        return jniApi;
    }

    /** The application the update receivers are registered on. */
    private static Context receiversOwner;

    public Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On the application context, so both outlive the splash; once an application, so a splash
        // opened again in the same process does not download and install the update twice.
        Context app = getApplicationContext();
        if (receiversOwner != app) {
            receiversOwner = app;
            app.registerReceiver(new MsgBroadcastReceiver(this), new IntentFilter("shop.update"));
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    AppInstaller.installSilently(context, intent.getStringExtra("install_path"), context.getString(R.string.app_name));
                }
            }, new IntentFilter("app_update_install_broad"));
        }

        ApiClient.checkUpdate(new ApiClient.Callback() {
            @Override
            public void onSuccess(final String result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onUpdateInfo(result);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                AppConfig.logError("update check failed " + msg);
            }
        });

        ApiClient.fetchAppList(new ApiClient.Callback() {
            @Override
            public void onSuccess(final String result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAppList(result);
                    }
                });
            }

            @Override
            public void onFailure(final String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HelloActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Broadcasts shop.update when the answer names a newer version of this app.
     */
    public void onUpdateInfo(String result) {
        try {
            JSONObject info = new JSONObject(result);
            String version = info.optString("version");
            if (AppConfig.DeviceInfo.APP_PKG.equals(info.optString("pkgname"))
                    && Integer.parseInt(version) > Integer.parseInt(AppConfig.DeviceInfo.APP_VERSION)) {
                Intent intent = new Intent("shop.update");
                intent.putExtra("url", info.optString("url"));
                intent.putExtra("version", version);
                intent.putExtra("pkgname", info.optString("pkgname"));
                intent.putExtra("msg", info.optString("msg"));
                intent.putExtra("type", info.optString("type"));
                getApplicationContext().sendBroadcast(intent);
            }
        } catch (Exception e) {
            AppConfig.logError("update answer unreadable " + e);
        }
    }

    public void onAppList(String result) {
        try {
            JSONArray array = new JSONArray(result);
            MyApplication.appList.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                AppModel model = new AppModel();
                model.name = o.optString("name");
                model.pkgName = o.optString("pkgName");
                model.url = o.optString("url");
                model.ico = o.optString("ico");
                model.ver = o.optString("ver");
                model.is_show = o.optString("is_show");
                model.keytr = o.optString("keytr");
                MyApplication.appList.add(model);
            }
        } catch (Exception e) {
            Toast.makeText(this, ApiClient.AUTH_PARSE_EXCEPTION, Toast.LENGTH_LONG).show();
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
