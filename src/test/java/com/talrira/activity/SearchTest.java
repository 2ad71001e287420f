/*
 * Tests of the hidden-app search screen, reached by agreeing and then clicking the hidden tag on
 * the main screen. The server's "updates" entry is emptied first. find() puts a code straight into
 * searchEditText and presses sure. The helpers then read the results grid, its first item's
 * install status and the page indicator. Download, unknown-sources permission, install and launch
 * are checked through the search activity's own recorded started intents. open() must run first,
 * because every helper reads the search field it sets.
 */
package com.talrira.activity;

import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.yby.store.v12.star.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import app.device.AppInstaller;
import app.list.adapter.AppItemRegistry;
import app.list.adapter.InstallManager;
import stub.store.AppRun;
import stub.store.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    StoreServer server;
    /**
     * Null until open() runs.
     */
    SearchActivity search;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer("127.0.0.1");
        server.data.put("updates", new JSONArray());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void open() throws Exception {
        AppRun.agree(AppRun.launch()).findViewById(R.id.tv_yincang).performClick();
        search = (SearchActivity) AppRun.next();
    }

    GridView results() {
        return (GridView) search.findViewById(R.id.gridView2);
    }

    TextView status() {
        // Reads only the first result, the only one each searched code here yields.
        return (TextView) results().getChildAt(0).findViewById(R.id.textView_installstatus);
    }

    String indicator() {
        return ((TextView) search.findViewById(R.id.tv_page_online)).getText().toString();
    }

    void find(String code) {
        // The text is set directly, skipping the keypad, so only the sure button's handling is
        // exercised.
        search.searchEditText.setText(code);
        search.findViewById(R.id.linear_sure).performClick();
    }

    void waitForStatus(final String text) throws Exception {
        // Polls through AppRun.waitFor because status changes come from the download thread.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status().getText().toString().equals(text);
            }
        }));
    }

    @Test
    public void keypadTypesDeletesAndClears() throws Exception {
        open();
        GridView keys = (GridView) search.findViewById(R.id.letter_grid);
        // Key index 1 types "2" and index 4 types "5", giving "25".
        keys.performItemClick(keys.getChildAt(1), 1, 1);
        keys.performItemClick(keys.getChildAt(4), 4, 4);
        assertEquals("25", search.searchEditText.getText().toString());
        search.findViewById(R.id.linear_back).performClick();
        assertEquals("2", search.searchEditText.getText().toString());
        search.findViewById(R.id.linear_back).performClick();
        // Back removes one character per click: "2" becomes "", and a further click on an empty
        // field must leave it empty.
        search.findViewById(R.id.linear_back).performClick();
        assertEquals("", search.searchEditText.getText().toString());
        // Index 9 types "0", and clear must empty the field in one click.
        keys.performItemClick(keys.getChildAt(9), 9, 9);
        search.findViewById(R.id.linear_clear).performClick();
        assertEquals("", search.searchEditText.getText().toString());
    }

    @Test
    public void sureFindsHiddenAppsByCodeOnly() throws Exception {
        open();
        find("2580");
        // Straight after sure, the indicator reads 0/1: one result is counted but none is shown
        // yet; after idle() lays the grid out, it reads 1/1.
        assertEquals("0/1", indicator());
        AppRun.idle();
        assertEquals("Sports Live", ((TextView) results().getChildAt(0).findViewById(R.id.textView_appname)).getText().toString());
        assertEquals("1/1", indicator());

        find("");
        // An empty code and an unknown code both give 0/0.
        assertEquals("0/0", indicator());
        find("9999");
        assertEquals("0/0", indicator());
    }

    @Test
    public void resultDownloadsThenInstallsThroughUnknownSources() throws Exception {
        open();
        find("2580");
        AppRun.idle();
        results().performItemClick(results().getChildAt(0), 0, 0);
        assertEquals("Downloading", status().getText().toString());
        // Waits for the download to finish before the permission request is read.
        waitForStatus("Downloaded");
        ShadowActivity.IntentForResult ask = shadowOf(search).getNextStartedActivityForResult();
        // The package manager does not report permission to request installs, so the screen must
        // ask for unknown sources through a for-result start with UNKNOWN_CODE.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.getAction());
        assertEquals(AppInstaller.UNKNOWN_CODE, ask.requestCode);

        // Even with result 0, the screen must go on to the installer, whose data is a content: URI
        // naming sportslive.apk.
        search.onActivityResult(AppInstaller.UNKNOWN_CODE, 0, null);
        Intent installer = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("content", installer.getData().getScheme());
        assertTrue(installer.getData().getPath().endsWith("sportslive.apk"));

        // With install permission granted, a second click must reach a VIEW intent without the
        // settings step; peek leaves the intent in place.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        results().performItemClick(results().getChildAt(0), 0, 0);
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(search).peekNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            }
        }));
    }

    @Test
    public void installedCurrentResultIsOpened() throws Exception {
        // Installed at version 2, which this result treats as current, so clicking must launch the
        // app instead of downloading.
        AppRun.installApp("com.example.kidscorner", 2);
        open();
        find("1379");
        AppRun.idle();
        results().performItemClick(results().getChildAt(0), 0, 0);
        assertEquals("com.example.kidscorner.Main", shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installNoticeMarksResultInstalledAndFinishClears() throws Exception {
        open();
        find("2580");
        AppRun.idle();
        // Before any notice, the status is hidden.
        assertEquals(View.GONE, status().getVisibility());
        // Takes effect at once: the status must read Installed in green without idle().
        InstallManager.notifyListener("com.example.sportslive");
        assertEquals("Installed", status().getText().toString());
        assertEquals(Color.GREEN, status().getCurrentTextColor());

        search.finish();
        // Finishing search must empty the shared AppItemRegistry that held its results.
        assertEquals(0, AppItemRegistry.getInstance().getSize());
    }
}
