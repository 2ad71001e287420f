/*
 * Feeds a RecyclerView of app tiles from a list of AppItemInfo, showing name, version, download
 * progress and a Glide-loaded icon, and tracks which tile looks highlighted. The context and items
 * fields are set from outside, and context must be non-null before any holder is created or bound.
 * Highlighting comes from two paths that use the same backgrounds: selectedPosition applies it at
 * bind time, and a focus listener on each tile moves it as focus changes, remembering the last
 * tile in focusedView.
 */
package com.talrira.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import app.list.adapter.AppItemInfo;

import com.yby.store.v12.star.R;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.AppViewHolder> {

    /**
     * Used to inflate tiles, load icons and fetch drawables, so it must be set before the adapter
     * is attached.
     */
    public Context context;
    /**
     * getItemCount treats a null list as empty rather than failing.
     */
    public List<AppItemInfo> items;
    /**
     * The tile at this position is bound with the half-transparent status and version backgrounds,
     * and every other bound tile gets the normal ones.
     */
    public int selectedPosition;
    /**
     * Holds the last tile that gained or lost focus, so the listener can reset it before
     * highlighting a new one.
     */
    public View focusedView;

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public HomeAdapter.AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HomeAdapter.AppViewHolder(LayoutInflater.from(context).inflate(R.layout.home_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final HomeAdapter.AppViewHolder holder, int position) {
        // Making tiles focusable lets key navigation reach them and fire the focus listener below.
        holder.itemView.setFocusable(true);
        final AppItemInfo appInfo = items.get(position);
        holder.appNameView.setText(appInfo.getAppName());

        holder.versionView.setText("V:" + appInfo.mDownloadVer);
        // Both branches set visibility, progress and text because holders are recycled. Without
        // the reset, a tile reused for an idle app would still show the previous app's progress,
        // for example 40%.
        if (appInfo.mIsDownloading) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(appInfo.mDownloadProg);
            holder.percentView.setVisibility(View.VISIBLE);
            holder.percentView.setText(appInfo.mDownloadProg + "%");
        } else {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.progressBar.setProgress(0);
            holder.percentView.setVisibility(View.INVISIBLE);
            holder.percentView.setText("0%");
        }

        // A null or empty URL loads the bundled default icon directly. Otherwise the URL loads,
        // with that same icon as placeholder until the image arrives.
        if (TextUtils.isEmpty(appInfo.mIconURL)) {
            DrawableTypeRequest<Integer> request = Glide.with(context).load(R.drawable.default_app);
            request.placeholder(R.drawable.default_app);
            request.into(holder.iconView);

        } else {
            DrawableTypeRequest<String> request = Glide.with(context).load(appInfo.mIconURL);
            request.placeholder(R.drawable.default_app);
            request.into(holder.iconView);
        }


        if (selectedPosition == position) {
            holder.installStatusView.setBackgroundResource(R.drawable.statue_bg_half_transert);
            holder.versionView.setBackgroundResource(R.drawable.version_bg_half_transert);
        } else {
            holder.installStatusView.setBackground(context.getResources().getDrawable(R.drawable.program_bg_txt_installed));
            holder.versionView.setBackground(context.getResources().getDrawable(R.drawable.version_bg_nor));
        }

        // Each focus event resets whatever focusedView holds, highlights the view only if it
        // gained focus, and then records it. When focus moves from tile A to tile B, only B is
        // highlighted after both events, and focusedView is B.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (focusedView != null) {
                    focusedView.findViewById(R.id.textView_installstatus).setBackground(context.getResources().getDrawable(R.drawable.program_bg_txt_installed));
                    focusedView.findViewById(R.id.textView_ver).setBackground(context.getResources().getDrawable(R.drawable.version_bg_nor));
                }
                if (hasFocus) {
                    view.findViewById(R.id.textView_installstatus).setBackgroundResource(R.drawable.statue_bg_half_transert);
                    view.findViewById(R.id.textView_ver).setBackgroundResource(R.drawable.version_bg_half_transert);
                }
                focusedView = view;
            }
        });
    }

    /**
     * Finds the tile's child views once at creation, so binding does not search the layout each
     * time.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView appNameView;
        public TextView installStatusView;
        public TextView versionView;
        public ProgressBar progressBar;
        public TextView percentView;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.imageView_icon);
            appNameView = (TextView) itemView.findViewById(R.id.textView_appname);
            installStatusView = (TextView) itemView.findViewById(R.id.textView_installstatus);
            versionView = (TextView) itemView.findViewById(R.id.textView_ver);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
            percentView = (TextView) itemView.findViewById(R.id.tv_percent);
        }
    }
}
