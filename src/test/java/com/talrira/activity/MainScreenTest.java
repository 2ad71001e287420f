package com.talrira.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.yby.store.v12.star.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.concurrent.Callable;

import app.device.AppConfig;
import app.device.AppInstaller;
import app.list.adapter.AppItemInfo;
import app.list.adapter.AppItemRegistry;
import app.list.adapter.AppItemStore;
import app.list.adapter.InstallManager;
import stub.store.AppRun;
import stub.store.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set fresh in setUp for each test and stopped in tearDown, which JUnit runs even when the
     * test fails.
     */
    StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer("127.0.0.1");
        // Runs before any screen opens, so the app reads an empty updates list for the whole test.
        server.data.put("updates", new JSONArray());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The cast assumes agreeing ends on MainActivity; when the splash fails, agree gives null (see
     * ScreensTest), and the caller's findViewById would throw a NullPointerException.
     */
    MainActivity open() throws Exception {
        return (MainActivity) AppRun.agree(AppRun.launch());
    }

    /**
     * getChildAt counts laid-out children, not adapter positions; the two match here only because
     * all three items are on screen.
     */
    static TextView text(GridView grid, int position, int id) {
        return (TextView) grid.getChildAt(position).findViewById(id);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk the started
     * intents in order and give null once none are left.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void gridShowsVersionAndInstallStatus() throws Exception {
        // Installed version 1 is below the store's version, which the grid shows as V:3, so
        // position 0 must read New version; musichall at version 2 reads Installed; weathernow is
        // not installed, so its status view is GONE.
        AppRun.installApp("com.example.moviebox", 1);
        AppRun.installApp("com.example.musichall", 2);
        GridView grid = (GridView) open().findViewById(R.id.gridView1);
        assertEquals("V:3", text(grid, 0, R.id.textView_ver).getText().toString());
        assertEquals("New version", text(grid, 0, R.id.textView_installstatus).getText().toString());
        assertEquals("Installed", text(grid, 1, R.id.textView_installstatus).getText().toString());
        assertEquals(View.GONE, text(grid, 2, R.id.textView_installstatus).getVisibility());
    }

    @Test
    public void clickingInstalledAppLaunchesIt() throws Exception {
        AppRun.installApp("com.example.musichall", 2);
        GridView grid = (GridView) open().findViewById(R.id.gridView1);
        // The item is clicked with position 1 and id 1; because musichall is installed, the click
        // must launch its Main activity rather than download it.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("com.example.musichall.Main", nextStarted().getComponent().getClassName());
    }

    @Test
    public void clickingNewAppDownloadsAndInstalls() throws Exception {
        final MainActivity main = open();
        final GridView grid = (GridView) main.findViewById(R.id.gridView1);
        // The same AppItemInfo object the screen updates while downloading, so the test can poll
        // its fields from this thread.
        final AppItemInfo item = AppItemStore.getInstance().getValueAt(2);
        String url = item.mDownloadURL;
        // The ".missing" suffix makes the first download fail; waiting for mIsDownloading to clear
        // checks that a failure resets the flag, which the second click needs in order to start
        // again.
        item.mDownloadURL = url + ".missing";
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !item.mIsDownloading;
            }
        }));
        // The real URL is restored before the second click.
        item.mDownloadURL = url;
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // Read straight after the click, before the download thread can finish.
        assertEquals("Downloading", text(grid, 2, R.id.textView_installstatus).getText().toString());
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-null mFilePath marks the finished download; the installer intent is
                // checked only after this point.
                return item.mFilePath != null;
            }
        }));
        // The first intent started after the download is the package installer view.
        Intent installer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().toString().endsWith("weathernow.apk"));
        // The installer reads the file and may be declined: the item is installed only on PACKAGE_ADDED.
        assertTrue(new File(item.mFilePath).exists());
        // Opening the installer alone must neither mark the item installed nor show a status.
        assertFalse(item.mInstallStatus);
        assertEquals(View.GONE, text(grid, 2, R.id.textView_installstatus).getVisibility());

        // Request code UNKNOWN_CODE with result 0 must reopen the installer on the same file URI
        // as before.
        main.onActivityResult(AppInstaller.UNKNOWN_CODE, 0, null);
        assertEquals(installer.getData(), nextStarted().getData());
    }

    @Test
    public void packageAddedAndInstallNoticeMarkInstalled() throws Exception {
        GridView grid = (GridView) open().findViewById(R.id.gridView1);
        // The broadcast's package: URI names weathernow; idle() runs the receiver on the main
        // looper before the assertions.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weathernow"));
        RuntimeEnvironment.getApplication().sendBroadcast(added);
        AppRun.idle();
        assertTrue(AppItemStore.getInstance().getValueAt(2).mInstallStatus);
        assertEquals("Installed", text(grid, 2, R.id.textView_installstatus).getText().toString());

        // No idle is needed here: notifyListener must update both the store item and the grid text
        // before it returns.
        InstallManager.notifyListener("com.example.moviebox");
        assertTrue(AppItemStore.getInstance().getValueAt(0).mInstallStatus);
        assertEquals("Installed", text(grid, 0, R.id.textView_installstatus).getText().toString());
    }

    @Test
    public void backShowsExitDialogWithQrCode() throws Exception {
        MainActivity main = open();
        // A true return means the screen handled Back itself and showed the exit popup.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        final PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(dialog.isShowing());
        // The QR image loads through Glide off the main thread; the wait ends once the view holds
        // a TransitionDrawable whose second layer is a GlideDrawable.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable qr = ((ImageView) dialog.getContentView().findViewById(R.id.exit_qrcode)).getDrawable();
                return qr instanceof TransitionDrawable && ((TransitionDrawable) qr).getDrawable(1) instanceof GlideDrawable;
            }
        }));
        dialog.getContentView().findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());

        // With QRCodeUrl set to an empty string, the second dialog must show the local_server_star
        // resource instead of a loaded image.
        AppConfig.QRCodeUrl = "";
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PopupWindow second = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppRun.idle();
        ImageView qr = (ImageView) second.getContentView().findViewById(R.id.exit_qrcode);
        assertEquals(R.drawable.local_server_star, shadowOf(qr.getDrawable()).getCreatedFromResId());
        // Exit must both finish the activity and kill this process, which ShadowProcess records.
        second.getContentView().findViewById(R.id.tv_exit).performClick();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void hiddenTagOpensSearchAndDpadDownReturnsToGrid() throws Exception {
        MainActivity main = open();
        View tag = main.findViewById(R.id.tv_yincang);
        tag.performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Out of touch mode, requestFocus works on views that are focusable only for the keypad,
        // as a TV remote would use them.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        assertTrue(tag.requestFocus());
        // DPAD_DOWN from the focused tag must be consumed and move focus into the grid.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertTrue(main.findViewById(R.id.gridView1).hasFocus());
    }

    @Test
    public void installManagerOpensInstallerOnItemFile() throws Exception {
        MainActivity main = open();
        AppItemInfo item = AppItemStore.getInstance().getValueAt(0);
        // The file is never written; both install paths must still start the installer on
        // Uri.fromFile of this path.
        item.mFilePath = new File(main.getFilesDir(), "moviebox.apk").getPath();
        InstallManager installs = InstallManager.getInstance(main);
        // installFromStore looks the item up by its AppItemStore key; installFromRegistry below
        // does the same by its AppItemRegistry key.
        installs.installFromStore(AppItemStore.getInstance().getKeyAt(0));
        assertEquals(Uri.fromFile(new File(item.mFilePath)), nextStarted().getData());

        // The same item object is put in the registry at index 0, so both paths read one
        // mFilePath.
        AppItemRegistry.getInstance().addItem(item, 0);
        installs.installFromRegistry(AppItemRegistry.getInstance().getKeyAt(0));
        assertEquals(Uri.fromFile(new File(item.mFilePath)), nextStarted().getData());
    }
}
