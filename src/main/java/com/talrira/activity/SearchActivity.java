/*
 * Shows a ten-digit keypad, a text field and a grid of search results. Digits picked on the keypad
 * build a keyword; the sure button matches it against every visible item in AppListStore.list_all
 * and fills the shared AppItemRegistry that ResultGridAdapter draws from. Clicking a result either
 * launches the installed app or downloads its APK through ApkDownloader, updating tagged status
 * and progress views, and then installs it with AppInstaller. InstallManager calls back when a
 * package is installed so the matching item can be refreshed. focusState and lastKeyCode together
 * steer D-pad focus between the keypad and the three buttons.
 */
package com.talrira.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.list.adapter.AppItemInfo;
import app.list.adapter.AppItemRegistry;
import app.list.adapter.ResultGridAdapter;
import app.list.adapter.AppListStore;
import app.list.adapter.ApkDownloader;
import app.list.adapter.InstallManager;
import app.list.adapter.LetterAdapter;
import app.list.adapter.PackageHelper;
import app.list.adapter.TagUtil;
import app.device.AppInstaller;

import com.yby.store.v12.star.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity {
    /**
     * Shows "selected position/total" for the result grid; a search resets it to "0/total".
     */
    public TextView pageIndicator;
    public Context activityContext = null;
    public PackageHelper packageHelper = null;
    public String logTag = "talrira." + SearchActivity.class.getSimpleName();
    /**
     * Path of the most recent finished download; onActivityResult skips installing while it is
     * null or empty, which TextUtils.isEmpty treats alike.
     */
    public String downloadedFilePath;
    public InstallManager installManager = null;
    public InstallManager.InstallListener installListener = null;
    public ResultGridAdapter resultAdapter = null;
    public GridView resultGrid = null;
    /**
     * Backing data for both the result grid adapter and the install listener; every search clears
     * and refills it.
     */
    public AppItemRegistry appList = AppItemRegistry.getInstance();

    public EditText searchEditText;
    public String emptyHint = "";
    public GridView letterGrid;
    public LinearLayout linearSure, linearBack, linearClear;
    /**
     * 字符显示界面
     */
    public List<String> letters;
    /**
     * initLetters makes this the same list object as letters, so the click handler reads exactly
     * the keys the adapter shows.
     */
    public List<String> lettersShown;
    public LetterAdapter letterAdapter;
    /**
     * Result cell that last got the selected background; it is switched back to the normal
     * background when another cell is selected.
     */
    public View lastSelectedView = null;
    /**
     * Keypad cell currently highlighted; stays null until the keypad first reports a selection,
     * which gates most branches of the keypad focus listener.
     */
    public View selectedView;
    /**
     * Next index passed to appList.addItem during a search; reset to 0 before each search so
     * indices start at 0.
     */
    public int resultCount = 0;
    /**
     * Written in onKeyDown before the key is dispatched, so focus listeners fired by that dispatch
     * can tell which D-pad key moved the focus.
     */
    public int lastKeyCode;

    // 焦点位置：1确定键、2清空键、6/9离开返回键（上/左），字符区选中时为其位置
    public int focusState = 0;
    /**
     * Default highlight drawables; initViews swaps both for alternate drawables under one
     * particular package name.
     */
    public int selectedBgRes = R.drawable.letter_bg_sel;
    public int programBgRes = R.drawable.program_bg_s2;


    @Override
    public void finish() {
        super.finish();
        // Empties the shared registry once this screen finishes, so its result list is dropped.
        appList.clear();
    }

    /**
     * 返回值
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the UNKNOWN_CODE request returns, the last downloaded file is installed again, this
        // time through the provider path.
        if (requestCode == AppInstaller.UNKNOWN_CODE && !TextUtils.isEmpty(downloadedFilePath)) {
            AppInstaller ai = new AppInstaller(SearchActivity.this, downloadedFilePath);
            ai.installFromProvider();
        }
    }

    /**
     * initLetters must run before initViews, because LetterAdapter is built from letters.
     * setupInstallListener comes last, because its listener reads resultGrid.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        activityContext = this;
        installManager = InstallManager.getInstance(activityContext);
        packageHelper = new PackageHelper(this);

        // 设置字符内容
        initLetters();
        //查找和键盘布局里面的全部View
        initViews();
        //设置页面获取焦点
        requestSearchFocus();

        //设置相关的操作
        setupInstallListener();
    }

    @Override
    protected void onDestroy() {
        // The manager is a singleton: its listener would keep this activity and its views.
        installManager.clearListener();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only records the key; default handling still runs, and it is that handling which moves
        // focus and fires the listeners reading lastKeyCode.
        lastKeyCode = keyCode;
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    public View.OnFocusChangeListener buttonFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // When a button gains focus, the keypad highlight is reset so the keypad and a button
            // never both look selected.
            if (hasFocus && selectedView != null) {
                selectedView.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.letter_bg_nor);
            }
            if (v.getId() == R.id.linear_back && !hasFocus) {
                // Leaving the back button upward gives state 6, leaving it leftward gives 9, and
                // any other key leaves the state unchanged.
                if (lastKeyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    focusState = 6;
                } else if (lastKeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    focusState = 9;
                }
            } else if (v.getId() == R.id.linear_clear && hasFocus) {
                // Clear records 2 and sure records 1; the keypad focus listener reads these to
                // pick which key to highlight when focus comes back.
                focusState = 2;
            } else if (v.getId() == R.id.linear_sure && hasFocus) {
                focusState = 1;
            }
        }
    };

    public View.OnFocusChangeListener editFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Focusing the field resets it when it still holds the hint text.
                resetInput();
            }
        }
    };

    public AdapterView.OnItemClickListener letterItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            resetInput();
            // The clicked position indexes the shown keys, e.g. position 3 appends "4" and
            // position 9 appends "0"; a bad position throws inside the try and is ignored.
            if (lettersShown != null && lettersShown.size() > 0) {
                try {
                    char c = lettersShown.get(position).charAt(0);
                    searchEditText.append(c + "");
                } catch (Exception e) {
                }
            }
        }
    };
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit posts message 555 to handler.
            handler.sendEmptyMessage(555);
        }
    };

    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back removes the last character, e.g. "123" has length 3 and delete(2, 3) leaves
            // "12"; an empty field returns at once.
            switch (view.getId()) {
                case R.id.linear_back:
                    resetInput();
                    int length = searchEditText.length();
                    if (length < 1) {
                        return;
                    } else {
                        searchEditText.getText().delete(length - 1, length);
                    }
                    break;
                case R.id.linear_clear:
                    resetInput();
                    searchEditText.setText("");
                    break;
            }
        }
    };

    public final void setupInstallListener() {
        installListener = new InstallManager.InstallListener() {
            @Override
            public void onNotify(String packageName) {
                // Scans the registry for the installed package; the grid child index is relative
                // to the first visible cell, e.g. item 7 with first visible 4 gives child 3, and
                // getChildAt returns null for a cell off screen.
                int cnt = appList.getCount();

                int i = 0;
                View itemView = null;
                AppItemInfo item = null;

                for (i = 0; i < cnt; i++) {
                    item = appList.getValueAt(i);
                    if (item.mPkgName.equals(packageName)) {
                        itemView = resultGrid.getChildAt(i - resultGrid.getFirstVisiblePosition());
                        break;
                    }
                }
                // No match leaves the loop with i equal to cnt; returning here means item below is
                // always the matched entry.
                if (i >= cnt) {
                    return;
                }

                if (item != null) {
                    // Re-reads icon and version from the device, marks the item installed and
                    // deletes its downloaded APK; a null path throws inside the try and is only
                    // printed.
                    item.mDrawableIcon = packageHelper.getAppIcon(item.mPkgName);
                    item.mLocalVer = packageHelper.getAppVersionCode(item.mPkgName);
                    item.mHasNew = false;
                    item.mInstallStatus = true;
                    try {
                        File f = new File(item.mFilePath);
                        if (f.exists()) {
                            f.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // With the cell off screen only the item data is updated.
                if (itemView == null) {
                    return;
                } else {
                    TextView tv = (TextView) itemView.findViewById(R.id.textView_installstatus);

                    if (tv != null) {
                        // The label turns green only when the device reports a nonzero version
                        // code for the package.
                        if (item.mLocalVer != 0) {
                            String status = activityContext.getString(R.string.installed);
                            tv.setTextColor(Color.GREEN);
                            tv.setText(status);
                        }
                    }
                }
            }
        };
        // Registers on the manager; onDestroy removes it again.
        installManager.setListener(installListener);
    }

    //生成字符显示区标签
    public final void initLetters() {
        //后面用作数据绑定时的数据源
        letters = new ArrayList<>();
        lettersShown = new ArrayList<>();
        // Keys 1 to 9 then 0; with four columns, positions 0-3 hold 1-4, 4-7 hold 5-8, and 8 and 9
        // hold 9 and 0.
        letters.add("1");
        letters.add("2");
        letters.add("3");
        letters.add("4");
        letters.add("5");
        letters.add("6");
        letters.add("7");
        letters.add("8");
        letters.add("9");
        letters.add("0");
        // Aliases letters instead of copying it, so both names refer to one list.
        lettersShown = letters;
    }

    public final void initResultGrid() {
        resultGrid = (GridView) findViewById(R.id.gridView2);
        // A transparent selector leaves the selection visible only through the cell backgrounds
        // set below.
        resultGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        resultAdapter = new ResultGridAdapter(this, resultGrid, appList);
        resultGrid.setAdapter(resultAdapter);
        resultGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int index, long id) {
                /**
                 * 设置应用的编号   index+1/总数
                 */
                pageIndicator.setText((index + 1) + "/" + appList.getSize());
                // Highlights the new cell and restores the previous one, e.g. index 0 of 5 results
                // shows "1/5" and dims the cell selected before.
                view.setBackgroundDrawable(getResources().getDrawable(programBgRes));
                if (lastSelectedView != null && lastSelectedView != view) {
                    lastSelectedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.program_bg_s1));
                    lastSelectedView = view;
                }
                lastSelectedView = view;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        resultGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long id) {

                // diff is the store version minus the local one, e.g. download "12" and local 10
                // give 2, which takes the download path; mDownloadVer must parse as an integer or
                // parseInt throws.
                final AppItemInfo appItem = appList.getValueAt(index);
                int diff = Integer.parseInt(appItem.mDownloadVer) - appItem.mLocalVer;

                // 已安装且无需更新，或正在下载中
                if ((appItem.mInstallStatus && diff <= 0) || appItem.mIsDownloading) {

                    // A click on an item still downloading but not installed does nothing; a null
                    // launch intent makes startActivity throw, which is swallowed.
                    if (appItem.mInstallStatus) {
                        try {
                            Intent intent = activityContext.getPackageManager().getLaunchIntentForPackage(appItem.mPkgName);
                            SearchActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            // 无法启动时忽略
                        }
                    }
                } else {
                    // not installed, or installed but need update

                    appItem.mIsDownloading = true;

                    // Views are found by a tag built from the view id and package name, so only
                    // the cell bound to this package is touched.
                    String statusTag = TagUtil.buildTag(R.id.textView_installstatus, appItem.mPkgName);
                    TextView tv = (TextView) resultGrid.findViewWithTag(statusTag);
                    tv.setText(R.string.downloading);
                    tv.setVisibility(View.VISIBLE);

                    String progressTag = TagUtil.buildTag(R.id.progressBar1, appItem.mPkgName);
                    ProgressBar pb = (ProgressBar) resultGrid.findViewWithTag(progressTag);

                    if (pb != null) {
                        // A full secondary progress shows the whole track behind the primary
                        // progress.
                        pb.setSecondaryProgress(100);
                        pb.setVisibility(View.VISIBLE);
                    }

                    // Downloads by the registry key at this index; the callbacks get an index back
                    // and look the item up with getItem.
                    ApkDownloader.getInstance(activityContext).downloadApk(appList.getKeyAt(index), new ApkDownloader.DownloadListener() {

                        @Override
                        public void onFinished(int index, String filePath) {
                            AppItemInfo item = appList.getItem(index);

                            // The registry may have been cleared by a newer search while
                            // downloading, so a missing item ends the callback.
                            if (item == null) {
                                return;
                            }

                            // Clears the downloading flag so a later click can launch or download
                            // again; the file path is kept so onNotify can delete the APK after
                            // install.
                            item.mIsDownloading = false;
                            item.mDownloadProg = 0;
                            item.mFilePath = filePath;

                            String key = TagUtil.buildTag(R.id.textView_installstatus, item.mPkgName);
                            TextView tv = (TextView) resultGrid.findViewWithTag(key);
                            if (tv != null) {
                                tv.setTextColor(Color.GREEN);
                                tv.setText(R.string.downloaded);
                            }

                            key = TagUtil.buildTag(R.id.progressBar1, item.mPkgName);
                            ProgressBar pb = (ProgressBar) resultGrid.findViewWithTag(key);
                            if (pb != null) {
                                pb.setProgress(0);
                                pb.setVisibility(View.INVISIBLE);
                            }
                            // Kept for onActivityResult, which passes it to AppInstaller when the
                            // UNKNOWN_CODE request returns. Any later download overwrites it, so
                            // only the most recent file can be retried.
                            downloadedFilePath = filePath;
                            AppInstaller ai = new AppInstaller(SearchActivity.this, downloadedFilePath);

                            // Starts installing the finished file at once; onActivityResult
                            // retries it if the UNKNOWN_CODE request comes back.
                            ai.install();
                        }

                        @Override
                        public void onProgress(int index, int percent) {
                            AppItemInfo item = appList.getItem(index);
                            if (item == null) {
                                return;
                            }
                            // Stores the percent on the item as well as on the bar, which is
                            // skipped when the cell is off screen.
                            item.mDownloadProg = percent;
                            String key = TagUtil.buildTag(R.id.progressBar1, item.mPkgName);
                            ProgressBar pb = (ProgressBar) resultGrid.findViewWithTag(key);

                            if (pb != null) {
                                pb.setVisibility(View.VISIBLE);
                                pb.setProgress(percent);
                            }
                        }

                    });
                }
            }
        });

    }

    //查找和设置页面元素
    public final void initViews() {
        pageIndicator = (TextView) findViewById(R.id.tv_page_online);
        linearSure = (LinearLayout) findViewById(R.id.linear_sure);
        linearSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches with the field text exactly as it stands, hint text included.
                String key = searchEditText.getText().toString();
                searchByKeyword(key);
            }
        });
        searchEditText = (EditText) findViewById(R.id.enter_txt);
        searchEditText.setOnFocusChangeListener(editFocusListener);
        searchEditText.addTextChangedListener(textWatcher);
        linearClear = (LinearLayout) findViewById(R.id.linear_clear);
        linearBack = (LinearLayout) findViewById(R.id.linear_back);
        linearBack.setOnClickListener(buttonClickListener);
        linearClear.setOnClickListener(buttonClickListener);
        linearSure.setOnFocusChangeListener(buttonFocusListener);
        linearClear.setOnFocusChangeListener(buttonFocusListener);
        linearBack.setOnFocusChangeListener(buttonFocusListener);
        // Must run before the keypad listeners fire, since they read selectedBgRes and
        // programBgRes.
        if (getPackageName().equals("com.yby.store.v12.shark")) {
            selectedBgRes = R.drawable.letter_bg_sel_shark;
            programBgRes = R.drawable.program_bg_s2_shark;
            linearClear.setBackgroundResource(R.drawable.selector_tag_yincang_shark);
            linearSure.setBackgroundResource(R.drawable.selector_tag_yincang_shark);
            linearBack.setBackgroundResource(R.drawable.selector_tag_yincang_shark);
        }
        letterGrid = (GridView) findViewById(R.id.letter_grid);
        // Four columns give the 4-4-2 layout of the ten keys.
        letterGrid.setNumColumns(4);//设置每行列数
        letterAdapter = new LetterAdapter(activityContext, letters);
        letterGrid.setAdapter(letterAdapter);
        letterGrid.setOnItemClickListener(letterItemClickListener);
        letterGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // On entry, state 2 from clear highlights child 2 ("3"), state 1 from sure
                    // child 2 ("2"), state 6 selects position 6 ("7"), and otherwise a left press
                    // highlights child 9 ("0"); the first three need selectedView set.
                    if (focusState == 2 && selectedView != null) {
                        selectedView = letterGrid.getChildAt(2);
                        selectedView.findViewById(R.id.item_bg).setBackgroundResource(selectedBgRes);
                    } else if (focusState == 1 && selectedView != null) {
                        selectedView = letterGrid.getChildAt(1);
                        selectedView.findViewById(R.id.item_bg).setBackgroundResource(selectedBgRes);
                    } else if (focusState == 6 && selectedView != null) {
                        letterGrid.setSelection(6);
                    } else if (lastKeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        selectedView = letterGrid.getChildAt(9);
                        selectedView.findViewById(R.id.item_bg).setBackgroundResource(selectedBgRes);
                    }
                } else {
                    // Losing focus clears the adapter's selected position.
                    letterAdapter.setSelected(-1);
                }
            }
        });
        letterGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // While focusState is 6 or 7, reaching position 9 sends focus to the back button
                // instead of selecting "0".
                if ((focusState == 6 || focusState == 7) && position == 9) {
                    linearBack.requestFocus();
                } else {
                    letterAdapter.setSelected(position);
                    // focusState then holds the key position, so values 1, 2, 6 and 9 can come
                    // from the keypad as well as from the buttons.
                    focusState = position;
                    selectedView = view;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Runs last, after the keypad, so pageIndicator is already found when the result grid
        // reports a selection.
        initResultGrid();
    }

    public final void requestSearchFocus() {
        // The screen opens with focus on the sure button.
        linearSure.requestFocus();
    }

    public void searchByKeyword(String keyword) {

        // Starts from an empty registry; items hidden with isShow "0" are skipped, and the rest
        // must match trKey exactly, ignoring case only.
        appList.clear();
        resultCount = 0;

        for (AppItemInfo item : AppListStore.list_all) {

            //判断条件1   可见性
            if ((item.getIsShow().equals("0"))) {
                continue;
                //判断条件2    搜索框内容是否与键值相对应
            } else if (item.getTrKey().equalsIgnoreCase(keyword)) {
                item.mDrawableIcon = packageHelper.getAppIcon(item.mPkgName);
                //设置安装状态标志: only an installed package has an icon
                item.mInstallStatus = item.mDrawableIcon != null;
                item.mLocalVer = packageHelper.getAppVersionCode(item.mPkgName);

                // hasNew is set when the local version is below the store version, e.g. local 3
                // and store "5"; a not-installed item is compared with whatever local version the
                // helper reports.
                if (item.mLocalVer < Integer.parseInt(item.mDownloadVer)) {
                    item.mHasNew = true;
                } else {
                    item.mHasNew = false;
                }


                //存放到搜索有结果的对象Registry
                appList.addItem(item, resultCount++);
            }
        }
        /**
         * 设置应用的编号   初始化为0/总数
         */
        pageIndicator.setText("0/" + appList.getSize());



        // The adapter redraws from the refilled registry and focus moves to the results.
        resultAdapter.notifyDataSetChanged();

        resultGrid.requestFocus();
    }

    /**
     * 清空至初始化搜索框的布局内容
     */
    public final void resetInput() {
        // Only text equal to emptyHint is cleared and turned white; any other text is left as it
        // is.
        if (searchEditText.getText().toString().equals(emptyHint)) {
            searchEditText.setText("");
            searchEditText.setTextColor(Color.parseColor("#ffffff"));
        }
    }

}
