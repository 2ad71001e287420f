/*
 * The host's part of a run under Robolectric, for the start (AppStart) and the tests: starts the
 * store server stand-in, points the app at it, opens the manifest's launcher and each activity the
 * app starts, and lets the main looper run until something has happened.
 */
package stub.store;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.bumptech.glide.Glide;
import com.yby.store.v12.star.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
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
        // FileProvider keeps each authority's roots for the process; this JVM runs many apps.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Glide's caches and jobs would outlive the run, and a server on a reused port shares its urls.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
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

    /**
     * The activity of this app that was started last, or null when there is none; intents for
     * other apps (the system installer) that stand after it are passed over.
     */
    public static Activity next() throws Exception {
        Intent intent;
        // An intent with no component is passed over even when it names an activity of this app by
        // action, whereas Android would resolve it through the package manager and start that
        // activity.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : open(intent);
    }

    /**
     * Agrees on the disclaimer, then lets the splash work until it finishes or shows a message;
     * returns what it opened, or null.
     */
    public static Activity agree(Activity disclaimer) throws Exception {
        disclaimer.findViewById(R.id.tv_agree).performClick();
        final Activity splash = next();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.isFinishing() || ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return next();
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Puts a package with a launcher activity (PKG.Main) on the device. */
    public static void installApp(String pkg, int versionCode) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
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
