/*
 * Tests of the store app updating itself. After the splash, a "shop.update" broadcast carries a
 * url, a version and a package name. Its receiver downloads the file into the app's files
 * directory as <package>_<version>.apk, broadcasts "app_update_install_broad" with the file path,
 * and starts an installer VIEW intent. The helpers poll the application's recorded broadcasts and
 * started intents to see that chain through. The server's "updates" list decides whether an update
 * is offered.
 */
package com.talrira.activity;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import app.device.AppConfig;
import stub.store.AppRun;
import stub.store.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    StoreServer server;
    /**
     * The application the app under test runs in; its recorded broadcasts and started activities
     * are read through shadowOf.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer("127.0.0.1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    Intent broadcast(String action) {
        Intent found = null;
        // The loop keeps overwriting found, so the latest matching broadcast wins; null means none
        // was sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /** Waits for the installer that the update receiver opens, and returns the file it names. */
    String installed() throws Exception {
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broadcast("app_update_install_broad") != null;
            }
        }));
        // idle() runs anything posted to the main looper, so the installer start is recorded
        // before the started intents are drained.
        AppRun.idle();
        Intent intent;
        // Splash and screen starts come first; the loop skips them until the first VIEW intent,
        // and gives null if none exists.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent.getData().getLastPathSegment();
            }
        }
        return null;
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        AppRun.launch().findViewById(com.yby.store.v12.star.R.id.tv_agree).performClick();
        AppRun.next();
        // Version 2 comes from the update broadcast, giving the name <package>_2.apk.
        assertEquals("com.yby.store.v12.star_2.apk", installed());
        Intent update = broadcast("shop.update");
        assertEquals("2", update.getStringExtra("version"));
        File apk = new File(app.getFilesDir(), "com.yby.store.v12.star_2.apk");
        assertEquals(apk.getPath(), broadcast("app_update_install_broad").getStringExtra("install_path"));
        // The same length as the server's file means the whole file arrived, and the progress must
        // end at 100.
        assertEquals(new File("stubs/data/files/com.yby.store.v12.star_2.apk").length(), apk.length());
        assertEquals(100, AppConfig.DOWN_PERCENT);
    }

    @Test
    public void wholeFileAnswer416IsInstalled() throws Exception {
        // Removing entry 1 leaves no newer version, so no update starts on its own and only the
        // test's broadcast below drives one.
        server.data.getJSONArray("updates").remove(1);
        server.http.createContext("/whole", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of -1 sends the 416 with no body; the receiver must still treat the
                // version 3 file as ready and open the installer.
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
            }
        });
        AppRun.agree(AppRun.launch());
        Intent update = new Intent("shop.update");
        update.putExtra("url", server.base() + "/whole");
        update.putExtra("version", "3");
        update.putExtra("pkgname", app.getPackageName());
        app.sendBroadcast(update);
        assertEquals("com.yby.store.v12.star_3.apk", installed());
    }

    @Test
    public void noNewerVersionBroadcastsNothing() throws Exception {
        server.data.getJSONArray("updates").remove(1);
        AppRun.agree(AppRun.launch());
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The "step: update ok" log line under AppConfig.TAG marks the finished update
                // check; only after it can an absent broadcast prove anything.
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppConfig.TAG)) {
                    if (item.msg.startsWith("step: update ok")) {
                        return true;
                    }
                }
                return false;
            }
        }));
        AppRun.idle();
        assertNull(broadcast("shop.update"));
        // No version 1 file may be left in the files directory.
        assertFalse(new File(app.getFilesDir(), "com.yby.store.v12.star_1.apk").exists());
    }
}
