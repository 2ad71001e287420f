/*
 * Binds AppItemStore entries to grid cells and highlights one selected position. Each cell shows
 * the app's name, download version, install or update badge, download progress and icon. Cells are
 * reused through AppViewHolder. On every reuse the progress bar, percent text and status view are
 * re-tagged with a tag built from the view id and the current package name, so each tag names the
 * package now shown in that cell. Icons load through Glide with a default placeholder, and a
 * package-name check in the constructor picks the highlight and badge drawables.
 */
package app.list.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.yby.store.v12.star.R;

public class AppGridAdapter extends BaseAdapter {
	
	public  Context context = null;
	public  LayoutInflater inflater = null;
	public  AppItemStore data;
	/**
	 * Created per adapter; release() shuts it down.
	 */
	public  ExecutorHolder cacheHolder = null;
	/**
	 * Starts at 0, so the first cell is highlighted until setSelected is called.
	 */
	public int selectedPos = 0;
	/**
	 * Drawable resource id for the selected cell's background, chosen in the constructor.
	 */
	public int versionBg;
	/**
	 * Background for the new-version badge, chosen in the constructor.
	 */
	public Drawable statusBg;
	
	public AppGridAdapter(Context context, GridView view, AppItemStore data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.data = data;
		cacheHolder = new ExecutorHolder(context);
		
		// Only an exact match of this app's package name switches to the alternate drawables.
		boolean isShark = context.getPackageName().equals("com.yby.store.v12.shark");
		if (isShark) {
			versionBg = R.drawable.version_bg_sel_shark;
			statusBg = context.getResources().getDrawable(R.drawable.program_txt_bg_statue_shark);
		} 
		else {
			versionBg = R.drawable.version_bg_sel;
			statusBg = context.getResources().getDrawable(R.drawable.program_bg_txt_new);
		}
	}
	
	/**
	 * Redraws the whole grid so that both the old and the new selected cell update their
	 * backgrounds.
	 */
	public void setSelected(int position) {
		selectedPos = position;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data.getSize();
	}

	@Override
	public Object getItem(int position) {
		// position indexes the store's ArrayMap storage through valueAt; it is not a computeKey
		// key.
		return data.getValueAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppItemInfo app = (AppItemInfo) getItem(position);
		AppViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.appitem, parent, false);
			holder = new AppViewHolder();
			holder.version = (TextView) convertView.findViewById(R.id.textView_ver);
			holder.icon = (ImageView) convertView.findViewById(R.id.imageView_icon);
			holder.name = (TextView) convertView.findViewById(R.id.textView_appname);
			holder.status = (TextView) convertView.findViewById(R.id.textView_installstatus);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar1);
			holder.percent = (TextView)convertView.findViewById(R.id.tv_percent);
			holder.percent.setTag(TagUtil.buildTag(R.id.tv_percent, app.mPkgName));
			holder.progressBar.setTag(TagUtil.buildTag(R.id.progressBar1, app.mPkgName));
			holder.status.setTag(TagUtil.buildTag(R.id.textView_installstatus, app.mPkgName));
			convertView.setTag(holder);
		} else {
			holder = (AppViewHolder)convertView.getTag();
			holder.progressBar.setTag(TagUtil.buildTag(R.id.progressBar1, app.mPkgName));
			holder.status.setTag(TagUtil.buildTag(R.id.textView_installstatus, app.mPkgName));
			holder.percent.setTag(TagUtil.buildTag(R.id.tv_percent, app.mPkgName));
		}
		
		holder.name.setText(app.mAppName);
		// A recycled row may still show the status of the item it held before.
		holder.status.setVisibility(View.GONE);
		// The status badge follows these rules. An installed app without an update shows
		// "installed" only when mLocalVer is non-zero, and one with an update shows the
		// new-version badge. For an app that is not installed, the text and background are set but
		// the badge stays GONE. A running download, handled below, overrides all of these.
		if (app.mInstallStatus) {
			if (!app.mHasNew) {//没更新显示安装
				if (app.mLocalVer != 0) {
					holder.status.setVisibility(View.VISIBLE);
					holder.status.setText(context.getString(R.string.installed));
					holder.status.setBackground(context.getResources().getDrawable(R.drawable.program_bg_txt_installed));
				}
			} else {//有更新显示更新
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText(context.getString(R.string.newVersion));
				holder.status.setBackground(statusBg);
			}
		} else if(app.mDownloadVer != null) {
			holder.status.setVisibility(View.GONE);
			holder.status.setText(context.getString(R.string.notInstall));
			holder.status.setBackground(context.getResources().getDrawable(R.drawable.program_bg_txt_notinstalled));
		}
		
		// The label is the download version prefixed with "V:", for example V:1.2.
		holder.version.setText("V:" + app.mDownloadVer);
		// While a download runs, the bar and percent text follow mDownloadProg (0 to 100; 45 shows
		// 45%) and the badge switches to downloading. Otherwise both are reset, so a reused cell
		// shows no old progress.
		if (app.mIsDownloading) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(app.mDownloadProg);
			holder.percent.setVisibility(View.VISIBLE);
			String text = app.mDownloadProg + "%";
			holder.percent.setText(text);
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText(context.getString(R.string.downloading));
			holder.status.setBackground(context.getResources().getDrawable(R.drawable.program_bg_txt_installed));
		} else {
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.progressBar.setProgress(0);
			holder.percent.setVisibility(View.INVISIBLE);
			holder.percent.setText("0%");
		}
		
		// A null or empty icon URL loads the bundled default icon. Otherwise the URL is fetched,
		// with the default shown until it arrives.
		if (TextUtils.isEmpty(app.mIconURL)) {
			DrawableTypeRequest<Integer> req = Glide.with(context).load(Integer.valueOf(R.drawable.default_app));
			req.placeholder(R.drawable.default_app);
			req.into(holder.icon);
		} else {
			DrawableTypeRequest<String> req = Glide.with(context).load(app.mIconURL);
			req.placeholder(R.drawable.default_app);
			req.into(holder.icon);
		}
		
		// Both branches set the cell and version backgrounds, since a reused view may have been
		// the selected cell.
		if (selectedPos == position) {
			convertView.setBackgroundResource(versionBg);
			holder.version.setBackgroundResource(R.drawable.version_bg_half_transert);
		} else {
			convertView.setBackgroundResource(R.drawable.program_bg_s1);
			holder.version.setBackground(context.getResources().getDrawable(R.drawable.version_bg_nor));
		}
		return convertView;
	}
	
	
	/**
	 * Call this when the grid is discarded, to stop the holder's executor.
	 */
	public void release() {
		cacheHolder.shutdown();
	}
	
	/**
	 * Keeps a cell's child views so that reuse skips the findViewById lookups.
	 */
	public class AppViewHolder {
		public TextView version;
		public TextView name;
		public TextView status;
		public ImageView icon;
		public ProgressBar progressBar;
		public TextView percent;
	}
}
