/*
 * The host's part of a run under Robolectric, for the start (AppStart) and the tests: starts the
 * store server stand-in, points the app at it, opens the manifest's launcher and each activity the
 * app starts, and lets the main looper run until something has happened.
 */
package stub.store;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import app.device.AppConfig;
import app.list.adapter.ApkDownloader;
import app.list.adapter.AppItemRegistry;
import app.list.adapter.AppItemStore;
import app.list.adapter.AppListStore;
import app.list.adapter.InstallManager;
import app.net.ApiClient;
import app.net.DnsResolver;

import static org.robolectric.Shadows.shadowOf;

public class AppRun {

    /**
     * Starts the server on host with the data in stubs/data and points AppConfig and DnsResolver
     * at it. The singletons of an earlier run in this JVM are dropped first.
     */
    public static StoreServer startServer(String host) throws Exception {
        AppItemStore.instance = null;
        AppItemRegistry.instance = null;
        InstallManager.instance = null;
        ApkDownloader.instance = null;
        AppListStore.list_all.clear();
        AppConfig.PLAY_DOMAIN.clear();
        StoreServer server = new StoreServer(host, new File("stubs/data"), ApiClient.key);
        pointAt(server.base());
        return server;
    }

    public static void pointAt(String base) {
        AppConfig.update = base + "/api/appnewest";
        AppConfig.appList = base + "/api/applist";
        AppConfig.QRCodeUrl = base + "/qrcode/" + RuntimeEnvironment.getApplication().getPackageName() + ".png";
        DnsResolver.dnsUrl = base + "/resolve?name=";
    }

    /** The manifest's launcher activity, created, started and resumed. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The activity the app started last, or null when it started none. */
    public static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done answers true; false after ten seconds. */
    public static boolean waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
