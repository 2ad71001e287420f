/*
 * Tests HomeAdapter outside any store screen. A plain Activity hosts a SimpleRecycleView with a
 * horizontal LinearLayoutManager. The adapter's context, items and selectedPosition fields are set
 * directly, with two items, one idle and one downloading. idle() lets the list lay out, and the
 * bound texts, progress views and icon are then read. Calling each row's focus listener in turn
 * shows which status background marks the focused row.
 */
package com.talrira.adapters;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrira.customview.SimpleRecycleView;
import com.yby.store.v12.star.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.list.adapter.AppItemInfo;
import stub.store.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeAdapterTest {

    @Test
    public void bindsRowsAndMarksFocusedRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppItemInfo idle = new AppItemInfo();
        idle.mAppName = "Movie Box";
        idle.mDownloadVer = "3";
        AppItemInfo loading = new AppItemInfo();
        loading.mAppName = "Music Hall";
        loading.mIsDownloading = true;
        loading.mDownloadProg = 40;

        HomeAdapter adapter = new HomeAdapter();
        adapter.context = activity;
        adapter.items = Arrays.asList(idle, loading);
        // Set before the list binds, so no row starts as selected.
        adapter.selectedPosition = -1;
        SimpleRecycleView list = new SimpleRecycleView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Without running the looper, RecyclerView has laid out no children and getChildAt gives
        // null.
        AppRun.idle();

        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("Movie Box", ((TextView) first.findViewById(R.id.textView_appname)).getText().toString());
        assertEquals("V:3", ((TextView) first.findViewById(R.id.textView_ver)).getText().toString());
        // An idle row hides its progress bar as INVISIBLE, not GONE; the downloading row shows it.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.progressBar1).getVisibility());
        // mDownloadProg 40 is shown as "40%".
        assertEquals("40%", ((TextView) second.findViewById(R.id.tv_percent)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.imageView_icon)).getDrawable());

        // The listeners are called by hand instead of moving real focus; the first row is focused
        // first, then the second.
        first.getOnFocusChangeListener().onFocusChange(first, true);
        second.getOnFocusChangeListener().onFocusChange(second, true);
        // Only the row focused last gets statue_bg_half_transert; the first row must drop back to
        // program_bg_txt_installed.
        assertEquals(R.drawable.statue_bg_half_transert,
                shadowOf(second.findViewById(R.id.textView_installstatus).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.program_bg_txt_installed,
                shadowOf(first.findViewById(R.id.textView_installstatus).getBackground()).getCreatedFromResId());
    }
}
