package com.talrira.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.yby.store.v12.star.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import app.device.AppConfig;
import stub.store.AppRun;
import stub.store.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The disclaimer, the splash and the way from the launcher to the grid and the keypad. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Created per test in setUp and stopped in tearDown.
     */
    StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer("127.0.0.1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void disclaimerAgreeOpensSplashAndIsRemembered() throws Exception {
        // On a fresh app data directory the first screen is the disclaimer.
        Activity disclaimer = AppRun.launch();
        assertTrue(disclaimer instanceof NewDisclaimerActivity);
        String text = ((TextView) disclaimer.findViewById(R.id.tv_disclaimer_content)).getText().toString();
        // The content text is passed as the assertion message, so a failure prints what was shown.
        assertTrue(text, text.contains("contact@appstore.example"));
        disclaimer.findViewById(R.id.tv_agree).performClick();
        assertTrue(disclaimer.isFinishing());
        final Activity splash = AppRun.next();
        assertTrue(splash instanceof HelloActivity);
        // The first splash ends its work first, so the second launch's splash is the last started.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.isFinishing();
            }
        }));

        // After agreeing once, a second launch must finish the disclaimer at once and go on to the
        // splash.
        Activity again = AppRun.launch();
        assertTrue(again.isFinishing());
        assertTrue(AppRun.next() instanceof HelloActivity);
        // Two splash screens have run by now, yet exactly one receiver may match "shop.update", so
        // registration must not repeat.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("shop.update")).size());
    }

    @Test
    public void disagreeFinishes() throws Exception {
        Activity disclaimer = AppRun.launch();
        disclaimer.findViewById(R.id.tv_disagree).performClick();
        assertTrue(disclaimer.isFinishing());
        // Disagreeing must start nothing further.
        assertNull(AppRun.next());
    }

    @Test
    public void launcherReachesGridWithShownApps() throws Exception {
        Activity main = AppRun.agree(AppRun.launch());
        assertTrue(main instanceof MainActivity);
        GridView grid = (GridView) main.findViewById(R.id.gridView1);
        // Three shown apps; position 2 is Weather Now at V:5.
        assertEquals(3, grid.getCount());
        TextView name = (TextView) grid.getChildAt(2).findViewById(R.id.textView_appname);
        TextView ver = (TextView) grid.getChildAt(2).findViewById(R.id.textView_ver);
        assertEquals("Weather Now", name.getText().toString());
        assertEquals("V:5", ver.getText().toString());
    }

    @Test
    public void splashShowsFailureCodeWithoutServer() throws Exception {
        // Binding port 0 takes a free port, and closing it at once leaves a port where connections
        // are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        AppRun.pointAt("http://127.0.0.1:" + closed.getLocalPort());
        // With no server, agree gives null instead of the main screen, and the splash's toast must
        // carry exactly "Code:708".
        assertNull(AppRun.agree(AppRun.launch()));
        assertEquals("Code:708", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchOpensWithTenDigitKeys() {
        // setup() runs create, start and resume directly, with no disclaimer or server step.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
        GridView keys = (GridView) search.findViewById(R.id.letter_grid);
        assertEquals(10, keys.getCount());
        // The keypad has ten keys with "0" at index 9, so index i types digit i + 1 for i from 0
        // to 8.
        assertEquals("0", keys.getAdapter().getItem(9));
    }

    @Test
    public void controlsDrawFocusOutOfTouchMode() throws Exception {
        // Set before launch, so the first screen is already out of touch mode when focus is
        // requested.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Activity disclaimer = AppRun.launch();
        assertFocusDrawn(disclaimer.findViewById(R.id.tv_agree), disclaimer.findViewById(R.id.tv_disagree));
        assertFocusDrawn(disclaimer.findViewById(R.id.tv_disagree), disclaimer.findViewById(R.id.tv_agree));

        Activity main = AppRun.agree(disclaimer);
        TextView tag = (TextView) main.findViewById(R.id.tv_yincang);
        assertEquals("Hidden", tag.getText().toString());
        assertFocusDrawn(tag);
        assertTrue(main.findViewById(R.id.gridView1).requestFocus());
        // Once focus moves to the grid, the tag's background must fall back to letter_bg_nor.
        assertEquals(R.drawable.letter_bg_nor, drawn(tag));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // idle() lets the popup finish laying out before its buttons are focused.
        AppRun.idle();
        assertFocusDrawn(dialog.findViewById(R.id.tv_cancel), dialog.findViewById(R.id.tv_exit));
        assertFocusDrawn(dialog.findViewById(R.id.tv_exit), dialog.findViewById(R.id.tv_cancel));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
        View sure = search.findViewById(R.id.linear_sure);
        View clear = search.findViewById(R.id.linear_clear);
        View back = search.findViewById(R.id.linear_back);
        assertFocusDrawn(sure, clear, back);
        assertFocusDrawn(clear, sure, back);
        assertFocusDrawn(back, sure, clear);
    }

    /** Focuses the first view; it must draw letter_bg_sel and the others letter_bg_nor. */
    static void assertFocusDrawn(View focused, View... others) {
        // Every requested view must accept focus, or the check fails before the drawables are
        // compared.
        assertTrue(focused.requestFocus());
        assertEquals(R.drawable.letter_bg_sel, drawn(focused));
        for (View other : others) {
            assertEquals(R.drawable.letter_bg_nor, drawn(other));
        }
    }

    static int drawn(View view) {
        // getCurrent() gives the state drawable the background shows for the view's present state,
        // and its recorded resource id tells selected from normal.
        return shadowOf(view.getBackground().getCurrent()).getCreatedFromResId();
    }
}
