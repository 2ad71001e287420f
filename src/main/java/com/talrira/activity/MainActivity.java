/*
 * Shows a focus-driven grid of store apps where the user can launch installed ones or download and
 * install the others, and offers an exit popup. onCreate sets up the helpers and posts message 100
 * to loadHandler. That handler builds items from MyApplication.appList, marks installed ones into
 * the shared AppItemStore through updateAppList, and only then calls setupGridView, so gridView
 * and gridAdapter stay null until it runs. Grid clicks start ApkDownloader downloads whose
 * callbacks update the AppItemInfo objects and tagged child views. Installs are picked up by the
 * InstallManager listener, the PACKAGE_ADDED receiver or a successful silent install.
 */
package com.talrira.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.list.adapter.AppGridAdapter;
import app.list.adapter.AppItemInfo;
import app.list.adapter.AppItemStore;
import app.list.adapter.AppListStore;
import app.list.adapter.ApkDownloader;
import app.list.adapter.InstallManager;
import app.list.adapter.PackageHelper;
import app.list.adapter.TagUtil;

import app.device.AppConfig;
import app.device.AppInstaller;

import com.talrira.application.MyApplication;
import com.talrira.model.AppModel;
import com.yby.store.v12.star.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MainActivity extends Activity {
	private Context activityContext = null;
	private GridView gridView = null;

	/**
	 * Shared with AppGridAdapter; store positions match grid positions because updateAppList adds
	 * items at indices 0, 1, 2 in gridApps order.
	 */
	private AppItemStore appRepository = AppItemStore.getInstance();
	private PackageHelper packageHelper = null;
	private InstallManager statusTracker = null;
	private ApkDownloader downloadManager = null;

	private AppGridAdapter gridAdapter = null;
	/**
	 * Last position reported by onItemSelected; used to restore the grid selection when focus
	 * comes back from hideView.
	 */
	private int selectedPosition;
	private InstallManager.InstallListener statusListener = null;

	private int qrcodeResId = R.drawable.local_qrcode;
	private TextView hideView;

	/**
	 * Every message, whatever its what value, re-applies the current selection to the adapter; the
	 * download callbacks post here to refresh the grid after changing item state.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			gridAdapter.setSelected(selectedPosition);
		}
	};

	/**
	 * Path of the most recent finished download, kept so onActivityResult can call
	 * installFromProvider again when a result with request code AppInstaller.UNKNOWN_CODE arrives.
	 */
	private String filePath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AppInstaller.UNKNOWN_CODE){
			if (!TextUtils.isEmpty(filePath)){
				new AppInstaller(MainActivity.this,filePath).installFromProvider();
			}
		}
	}

	/**
	 * Handles PACKAGE_ADDED broadcasts; the scheme-specific part of the data URI is the package
	 * name, so package:com.foo gives com.foo.
	 */
	private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getData() == null) {
				return;
			}
			String pkgName = intent.getData().getSchemeSpecificPart();
			int index = -1;
			// gridApps is null until loadHandler has run, so a broadcast that arrives earlier is
			// ignored.
			if (gridApps != null && gridApps.size() > 0) {
				for (int i = 0; i < gridApps.size(); i++) {
					AppItemInfo item = gridApps.get(i);
					if (item.getPkgName().equals(pkgName)) {
						index = i;
						break;
					}
				}
				// 找到
				if (index != -1) {
					// The index was found in gridApps but is used to read the store, which holds
					// gridApps in the same order.
					AppItemInfo item = appRepository.getValueAt(index);
					// 已安装
					item.mInstallStatus = true;
					item.mLocalVer = packageHelper.getAppVersionCode(pkgName);
					gridAdapter.setSelected(index);// 刷新UI
				}
			}
		}
	};

	/**
	 * Visible subset of allApps: only entries whose is_show value is "0".
	 */
	private ArrayList<AppItemInfo> gridApps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		this.activityContext = this;
		this.packageHelper = new PackageHelper(this);
		hideView = (TextView) findViewById(R.id.tv_yincang);
		this.downloadManager = ApkDownloader.getInstance(activityContext);
		// Downloads are written under the app's private files directory.
		this.downloadManager.setSavePath(this.getFilesDir().getAbsolutePath());
		this.statusTracker = InstallManager.getInstance(activityContext);
		
		// Registered before the list loads; onNotify copes with an empty store because with size 0
		// its loop never runs and i >= size returns at once.
		initInstallListener();
		// Handled on a later loop pass after onCreate returns, so the code below runs before
		// gridView exists; the hideView listeners only touch gridView and gridAdapter when they
		// fire.
		loadHandler.sendEmptyMessage(100);

		hideView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		// When hideView loses focus the grid selection is restored; when it gains focus the grid
		// highlight is cleared 100 ms later.
		hideView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					gridView.setSelection(selectedPosition);
				} else {
					hideView.postDelayed(new Runnable() {
						@Override
						public void run() {
							gridAdapter.setSelected(-1);
						}
					}, 100);
				}
			}
		});

		//如果是shark版本则使用shark的标签背景
		if (getPackageName().equals("com.yby.store.v12.shark")){
			hideView.setBackgroundResource(R.drawable.selector_tag_yincang_shark);
		}

		// Paired with unregisterReceiver in onDestroy.
		this.registerPackageReceiver();
	}

	@Override
	protected void onDestroy() {
		// One try covers all teardown steps, so an exception in one of them is printed and
		// super.onDestroy still runs, but the remaining steps in the block are skipped.
		try {
			if (this.gridAdapter != null) {
				this.gridAdapter.release();
			}

			if (this.statusTracker != null) {
				this.statusTracker.clearListener();
			}

			if (packageReceiver != null) {
				unregisterReceiver(packageReceiver);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press makes hideView focusable again.
		hideView.setFocusable(true);
		// Back never closes the activity directly; it opens the exit popup and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// DOWN from hideView moves focus into the grid at the last selected position instead
			// of leaving the choice to the default focus search.
			if (hideView.hasFocus() && !gridView.hasFocus()) {
				gridView.requestFocus();
				gridView.setSelection(selectedPosition);
				gridAdapter.setSelected(selectedPosition);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called only from loadHandler after the store is filled, since the adapter is built over
	 * appRepository.
	 */
	private void setupGridView() {
		this.gridView = (GridView) this.findViewById(R.id.gridView1);
		// The selector is transparent, so the highlight comes from gridAdapter.setSelected and not
		// from the GridView itself.
		this.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.gridAdapter = new AppGridAdapter(this, this.gridView, this.appRepository);
		this.gridView.setAdapter(this.gridAdapter);

		this.gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				gridAdapter.setSelected(position);
				selectedPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppItemInfo item = appRepository.getValueAt(position);
				// Remote version minus local version: mDownloadVer "12" with mLocalVer 10 gives 2.
				// parseInt throws on a non-numeric version string.
				int diff = (Integer.parseInt(item.mDownloadVer) - item.mLocalVer);	//版本差
				boolean canInstall = (item.mInstallStatus == false || (item.mInstallStatus && diff > 0));
				// Installed items are launched, so on this path canInstall only matters for items
				// that are not installed.
				if (item.mInstallStatus)
				{
					try {
						// The store's own package is never launched from its own grid.
						if (item.mPkgName.equals(AppConfig.DeviceInfo.APP_PKG)){
							// 商店自身不启动
						} else {
							Intent intent = activityContext.getPackageManager().getLaunchIntentForPackage(item.mPkgName);
							MainActivity.this.startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (canInstall && item.mIsDownloading == false) {
					// Set before the download starts and cleared in onFinished, so further clicks
					// on this item do nothing while it downloads.
					item.mIsDownloading = true;

					int viewId = R.id.textView_installstatus;
					String tag = TagUtil.buildTag(viewId, item.mPkgName);
					// Row views are looked up by a tag built from view id and package name, so
					// only rows the adapter has currently bound can be found.
					TextView textView_installstatus = (TextView) gridView.findViewWithTag(tag);
					textView_installstatus.setText(R.string.downloading);
					textView_installstatus.setBackgroundResource(R.drawable.program_bg_txt_installed);
					textView_installstatus.setVisibility(View.VISIBLE);

					viewId = R.id.progressBar1;
					tag = TagUtil.buildTag(viewId, item.mPkgName);
					ProgressBar progressBar1 = (ProgressBar) gridView.findViewWithTag(tag);
					if (progressBar1 != null) {
						progressBar1.setSecondaryProgress(100);
						progressBar1.setVisibility(View.VISIBLE);
					}

					// The download is keyed by the store key at this position; the callbacks get
					// an index that is resolved back through appRepository.getItem.
					ApkDownloader.getInstance(activityContext).redownloadApk(appRepository.getKeyAt(position), new ApkDownloader.DownloadListener() {

						@Override
						public void onProgress(int index, int prog) {
							AppItemInfo item = appRepository.getItem(index);
							if (item == null) {
								return;
							}
							// Only changed, positive progress values are stored; each change
							// schedules a refresh 3 s later, so several changes inside that window
							// queue several refreshes.
							if (item.mDownloadProg != prog && prog > 0) {
								item.mDownloadProg = prog;
								refreshHandler.sendEmptyMessageDelayed(100, 3000);
							}
						}

						@SuppressLint("NewApi")
						@Override
						public void onFinished(int index, String filepath) {
							AppItemInfo item = appRepository.getItem(index);
							if (item == null) {
								return;
							}

							// Clearing mIsDownloading here lets the item be clicked and downloaded
							// again.
							item.mIsDownloading = false;
							item.mDownloadProg = 0;
							item.mFilePath = filepath;

							int id = R.id.textView_installstatus;
							String tag = TagUtil.buildTag(id, item.mPkgName);
							TextView textView_installstatus = (TextView) gridView.findViewWithTag(tag);

							id = R.id.tv_percent;
							tag = TagUtil.buildTag(id, item.mPkgName);
							TextView tv_percent = (TextView) gridView.findViewWithTag(tag);

							id = R.id.progressBar1;
							tag = TagUtil.buildTag(id, item.mPkgName);
							ProgressBar progressBar1 = (ProgressBar) gridView.findViewWithTag(tag);
							// The percent label is reset together with the bar, and only when the
							// bar's view was found.
							if (progressBar1 != null) {
								progressBar1.setProgress(0);
								progressBar1.setVisibility(View.INVISIBLE);

								tv_percent.setText("0%");
								tv_percent.setVisibility(View.INVISIBLE);
							}
							// Kept for the retry path in onActivityResult.
							filePath = filepath;
							// The system installer still reads the file, and the user may decline it.
							if (AppInstaller.installSilently(activityContext,filePath,item.mAppName)) {
								// After a successful silent install the row is marked installed at
								// once; otherwise only a refresh is posted, and the installed
								// state arrives later through the package receiver or
								// InstallManager.
								updateInstallStatus(item.mPkgName);
							} else {
								refreshHandler.sendEmptyMessage(100);
							}
						}
					});

				}
			}
		});

		// Leaving the grid passes -1 to setSelected, the same value hideView uses when it takes
		// focus.
		this.gridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean focus) {
				if (!focus) {
					gridAdapter.setSelected(-1);
				}
			}
		});

		// The grid starts focused, with the first item selected.
		this.gridView.requestFocus();
		this.gridView.requestFocusFromTouch();
		this.gridView.setSelection(0);
	}

	/**
	 * Builds and shows a new exit popup on each Back press; Cancel dismisses it, and Exit finishes
	 * the activity and kills the process.
	 */
	void showExitDialog() {
		View contentView = android.view.View.inflate(this, R.layout.exit_pop, null);
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT );
		TextView cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		TextView exit = (TextView) contentView.findViewById(R.id.tv_exit);
		final ImageView exitQrCode = (ImageView) contentView.findViewById(R.id.exit_qrcode);


		//根据不同的包名决定按钮样式和需要显示的二维码。
		String pkgName = getPackageName();
		// Styling depends on the package name; qrcodeResId is a field, so the star drawable, once
		// chosen, stays for later popups.
		if ("com.yby.store.v12.shark".equals(pkgName)) {
			cancel.setBackground(getResources().getDrawable(R.drawable.exit_btn_selector_shark));
			exit.setBackground(getResources().getDrawable(R.drawable.exit_btn_selector_shark));

		} else if ("com.yby.store.v12.star".equals(pkgName)) {
			qrcodeResId = R.drawable.local_server_star;
		}

		// The QR image is loaded from AppConfig.QRCodeUrl with no disk cache, so it is fetched
		// again each time; the local drawable is shown while loading and on failure.
		DrawableTypeRequest<String> requestBuilder = Glide.with(this)
				.load(AppConfig.QRCodeUrl);
		requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
		requestBuilder.placeholder(qrcodeResId);
		requestBuilder.error(qrcodeResId);
		requestBuilder.into(exitQrCode);

		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exit only acts while the popup is showing.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});

		popupWindow.setTouchable(true);
		// Focusable so the popup, and not the activity, receives key events while it is shown.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_ee7337)));
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		popupWindow.showAsDropDown(contentView, 100, 100);
	}

	/**
	 * Every item from MyApplication.appList, whether shown or not, which is published to
	 * AppListStore.list_all.
	 */
	private ArrayList<AppItemInfo> allApps = new ArrayList<>();

	@SuppressLint("HandlerLeak")
	private Handler loadHandler = new Handler(){
		public void handleMessage(Message msg) {
			// gridApps is recreated for each message while allApps keeps its earlier entries;
			// list_all is cleared before being refilled from allApps.
			if (msg.what == 100){
				gridApps = new ArrayList<>();
				for (AppModel model:MyApplication.appList){
					AppItemInfo itemInfo=new AppItemInfo();
					itemInfo.is_show=model.getIs_show();
					itemInfo.keytr=model.getKeytr();
					itemInfo.mAppName=model.getName();
					itemInfo.mDownloadURL=model.getUrl();
					itemInfo.mPkgName=model.getPkgName();
					itemInfo.mIconURL=model.getIco();
					itemInfo.mDownloadVer=model.getVer();
					itemInfo.mRate = 0.0f;
					allApps.add(itemInfo);
					if (itemInfo.getIsShow().equals("0")){
						gridApps.add(itemInfo);
					}
				}
				AppListStore.list_all.clear();
				AppListStore.list_all.addAll(allApps);
				// Order matters: the store must be filled before setupGridView builds the adapter
				// over it.
				updateAppList(gridApps);
				setupGridView();
			}

		};
	};

	/**
	 * onNotify does the same steps as updateInstallStatus: find the item by package, refresh its
	 * icon, version and flags, delete the downloaded APK, then update the visible row's label.
	 */
	private void initInstallListener() {
		statusListener = new InstallManager.InstallListener() {
			@Override
			public void onNotify(String pkgName) {
				int size = appRepository.getSize();
				int i = 0;
				AppItemInfo item = null;

				View v = null;
				for (i = 0; i < size; i++) {
					item = appRepository.getValueAt(i);
					if (item.mPkgName.equals(pkgName)) {
						// Only on-screen rows have child views, so the store index is offset by
						// the first visible position: item 7 with first visible 4 is child 3, and
						// an off-screen item gives null.
						v = gridView.getChildAt(i - gridView.getFirstVisiblePosition());
						break;
					}
				}

				// i only reaches size when no package matched.
				if (i >= size) {
					return;
				}

				if (item != null) {
					item.mDrawableIcon = packageHelper.getAppIcon(item.mPkgName);
					item.mLocalVer = packageHelper.getAppVersionCode(item.mPkgName);
					item.mHasNew = false;
					item.mInstallStatus = true;
					try {
						// The downloaded APK is removed once the package is installed; a null
						// mFilePath makes new File throw, and the catch absorbs it.
						File file = new File(item.mFilePath);
						if (file.exists()) {
							file.delete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (v != null) {
					TextView t = (TextView) v.findViewById(R.id.textView_installstatus);

					// The label is only set when the local version code is non-zero.
					if (t != null && item.mLocalVer != 0) {
						String text = activityContext.getString(R.string.installed);
						int color = Color.WHITE;
						t.setTextColor(color);
						t.setText(text);
					}
				}
			}
		};

		this.statusTracker.setListener(statusListener);
	}

	/**
	 * Package broadcasts carry a package: URI, so the filter needs this data scheme to match them.
	 */
	private void registerPackageReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
	}

	/**
	 * Marks installed items, reads their icon and local version, and sets mHasNew when the remote
	 * version is higher (local 3 with remote "5" gives true). Every item, installed or not, is
	 * added to the store at its list position.
	 */
	private void updateAppList(ArrayList<AppItemInfo> items) {
		List<PackageInfo> packages = packageHelper.getInstalledPackages();
		// A set gives quick membership checks against the installed package list.
		HashSet<String> set = new HashSet<String>();
		for (PackageInfo pi : packages) {
			set.add(pi.packageName);
		}
		int position = 0;
		for (AppItemInfo item : items) {
			if (set.contains(item.mPkgName)) {
				item.mInstallStatus = true;
				item.mDrawableIcon = packageHelper.getAppIcon(item.mPkgName);
				item.mLocalVer = packageHelper.getAppVersionCode(item.mPkgName);
				if (item.mLocalVer < Integer.parseInt(item.mDownloadVer)) {
					item.mHasNew = true;
				} else {
					item.mHasNew = false;
				}
			}
			appRepository.addItem(item, position);
			position++;
		}
	}

	/**
	 * Same steps as onNotify, run right after a successful silent install.
	 */
	private void updateInstallStatus(String pkgName) {
		int size = appRepository.getSize();
		int i = 0;
		AppItemInfo item = null;

		View v = null;
		for (i = 0; i < size; i++) {
			item = appRepository.getValueAt(i);
			if (item.mPkgName.equals(pkgName)) {
				v = gridView.getChildAt(i - gridView.getFirstVisiblePosition());
				break;
			}
		}

		if (i >= size) {
			return;
		}

		if (item != null) {
			item.mDrawableIcon = packageHelper.getAppIcon(item.mPkgName);
			item.mLocalVer = packageHelper.getAppVersionCode(item.mPkgName);
			item.mHasNew = false;
			item.mInstallStatus = true;
			try {
				File file = new File(item.mFilePath);
				if (file.exists()) {
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (v != null) {
			TextView t = (TextView) v.findViewById(R.id.textView_installstatus);
			if (t != null && item.mLocalVer != 0) {
				String text = activityContext.getString(R.string.installed);
				int color = Color.WHITE;
				t.setTextColor(color);
				t.setText(text);
			}
		}
	}

}
