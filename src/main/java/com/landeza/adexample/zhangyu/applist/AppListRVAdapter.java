/*
 * Binds AppListBean entries to app-list rows, each showing a name and a Glide-loaded icon plus an
 * overlay for the app's state. Each bind picks one of four states. If the app is installed, a tap
 * launches it. If the APK file exists or progress is 100, a tap installs it. While a download
 * runs, the row shows the percentage and is not clickable. If nothing has started, a tap reports a
 * click and starts the download. updateDownloadProcess stores a new progress value and rebinds
 * that row, which moves it between these states.
 */
package com.landeza.adexample.zhangyu.applist;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.virjar.ratel.va.container.VApp;
import com.landeza.adexample.utils.FileUtils;
import com.landeza.adexample.utils.LogUtils;
import com.landeza.adexample.utils.PackageUtils;
import com.landeza.adexample.zhangyu.AppListBean;
import com.landeza.adexample.zhangyu.ReportUtils;
import com.landeza.adexample.zhangyu.adapter.BaseRecyclerViewAdaper;
import com.landeza.widget.RoundImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.virtualapp.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

public class AppListRVAdapter extends BaseRecyclerViewAdaper<AppListBean> {
    private Context context;


    public AppListRVAdapter(Context context, List<AppListBean> data) {
        // The caller's list is kept by reference, so updateDownloadProcess writes into that same
        // list.
        this.mData = data;
        this.context = context;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every view type uses the same item layout, and onBindViewHolder uses position directly
        // as an index into mData.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_list,
                parent, false);
        return new AppListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final AppListBean bean = mData.get(position);

        AppListViewHolder itemHolder = (AppListViewHolder) holder;

        itemHolder.appName.setText(bean.getApkName());

        Glide.with(context).load(bean.getIcon()).into(itemHolder.imageView);

        // All overlay views are hidden first because holders are recycled; each branch below shows
        // again only what its state needs.
        itemHolder.downloadIcon.setVisibility(View.INVISIBLE);
        itemHolder.downloadProcess.setVisibility(View.INVISIBLE);
        itemHolder.downloadBg.setVisibility(View.INVISIBLE);
        itemHolder.installPorcess.setVisibility(View.INVISIBLE);

        // The installed check comes first, so it wins over a downloaded file or any progress
        // value.
        if (PackageUtils.checkAppInstalled(context, bean.getPackageName())) {
            itemHolder.layout.setClickable(true);
            itemHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(bean.getPackageName());
                    context.startActivity(intent);
                }
            });
        } else {
            // The downloaded APK is expected at downloadApkPath + packageName + ".apk", the same
            // path the install click rebuilds.
            File installFile = new File(FileUtils.downloadApkPath + bean.getPackageName() + ".apk");
            if (installFile.exists()) {
                itemHolder.installPorcess.setVisibility(View.VISIBLE);
                itemHolder.downloadProcess.setVisibility(View.INVISIBLE);
                itemHolder.downloadBg.setVisibility(View.VISIBLE);
                itemHolder.downloadProcess.setVisibility(View.INVISIBLE);

                itemHolder.layout.setClickable(true);
                itemHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 安装App
                        PackageUtils.installApk(VApp.getApp(), new File(FileUtils.downloadApkPath.concat(bean.getPackageName()).concat(".apk")));
                    }
                });

            } else {

                // Progress 0 means not started, and 100 means finished although no file sits at
                // the expected path; any other value is a running download. Example: progress 42
                // shows "42%" with the row not clickable.
                if (bean.getProcess() != 0) {
                    if (bean.getProcess() == 100) {
                        itemHolder.installPorcess.setVisibility(View.VISIBLE);
                        itemHolder.downloadProcess.setVisibility(View.INVISIBLE);
                        itemHolder.downloadBg.setVisibility(View.VISIBLE);
                        itemHolder.downloadProcess.setVisibility(View.INVISIBLE);

                        itemHolder.layout.setClickable(true);
                        itemHolder.layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 安装App
                                PackageUtils.installApk(VApp.getApp(), new File(FileUtils.downloadApkPath.concat(bean.getPackageName()).concat(".apk")));
                            }
                        });

                    } else {
                        itemHolder.downloadProcess.setText(bean.getProcess() + "%");
                        itemHolder.downloadBg.setVisibility(View.VISIBLE);
                        itemHolder.downloadIcon.setVisibility(View.INVISIBLE);
                        itemHolder.downloadProcess.setVisibility(View.VISIBLE);
                        itemHolder.layout.setClickable(false);
                    }
                } else {

                    itemHolder.downloadIcon.setVisibility(View.VISIBLE);
                    itemHolder.installPorcess.setVisibility(View.INVISIBLE);
                    itemHolder.layout.setClickable(true);
                    itemHolder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                // Reports a click (index 1) for this bean's id under a fixed appid
                                // before the download starts. The report runs on its own thread,
                                // so it does not delay the download.
                                ReportUtils.reportData("2096", 1,String.valueOf(bean.getId()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            // The stored URL is URL-decoded before logging and downloading; the
                            // one-argument URLDecoder.decode uses the platform default charset.
                            LogUtils.d("下载" + URLDecoder.decode(bean.getDownloadUrl()));

                            // position is the value captured when this row was bound and is passed
                            // to the download together with the package name.
                            PackageUtils.download(URLDecoder.decode(bean.getDownloadUrl()),
                                    position, bean.getPackageName());
                        }
                    });
                }

            }
        }


    }

    /**
     * Sets the progress on the bean at position and rebinds only that row; for example, process
     * 100 makes the next bind show the install state.
     */
    public void updateDownloadProcess(int position, int process) {
        mData.get(position).setProcess(process);
        notifyItemChanged(position);
    }

    class AppListViewHolder extends BaseViewHolder {

        LinearLayout layout;
        RoundImageView imageView;
        ImageView downloadIcon;
        CircleImageView downloadBg;
        TextView downloadProcess;

        TextView appName;
        TextView installPorcess;

        public AppListViewHolder(View itemView) {
            // Passes mClickListener as it is when the holder is created, so a listener assigned
            // later does not reach holders that already exist.
            super(itemView, mClickListener);

            layout = itemView.findViewById(R.id.item_game_layout);

            imageView = itemView.findViewById(R.id.item_game_icon);

            downloadIcon = itemView.findViewById(R.id.item_game_icon_download);

            downloadBg = itemView.findViewById(R.id.item_game_icon_download_bg);

            downloadProcess = itemView.findViewById(R.id.item_game_icon_download_process);

            appName = itemView.findViewById(R.id.item_game_name);

            installPorcess = itemView.findViewById(R.id.item_game_icon_download_process_2);

        }
    }
}
