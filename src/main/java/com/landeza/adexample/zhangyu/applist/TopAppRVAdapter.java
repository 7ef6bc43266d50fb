/*
 * Feeds an endlessly scrolling RecyclerView of ad images by wrapping each adapter position onto
 * the AdData list with a modulo. Tapping an image launches the app if it is installed, installs an
 * already downloaded APK if one is present, or else starts a single download. The item's extra
 * field works as the download flag: an empty extra lets a download start, setting it to "1" blocks
 * further starts, and the failure callback clears it again.
 */
package com.landeza.adexample.zhangyu.applist;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.virjar.ratel.va.container.VApp;
import com.landeza.adexample.utils.DownloadListstener;
import com.landeza.adexample.utils.FileUtils;
import com.landeza.adexample.utils.LogUtils;
import com.landeza.adexample.utils.PackageUtils;
import com.landeza.adexample.zhangyu.AdData;
import com.landeza.adexample.zhangyu.ReportUtils;
import com.landeza.adexample.zhangyu.ToastUtils;

import io.virtualapp.R;

import java.io.File;
import java.util.List;

public class TopAppRVAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The list is kept by reference, so setExtra calls change the caller's AdData objects.
     */
    private List<AdData> list;

    public TopAppRVAdapter(Context context, List<AdData> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_applist_rv, parent, false);
        return new CommonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // With an empty list nothing is bound, which avoids a modulo by zero in this method.
        if (list.size() == 0) {
            return;
        }
        CommonViewHolder commonViewHolder = (CommonViewHolder) holder;
        // Positions wrap onto the list: with 3 items, position 7 shows item 7 % 3 = 1.
        Glide.with(context).load(list.get(position % list.size()).getResurl()).into(commonViewHolder.imageView);
        LogUtils.d("加载图片" + list.get(position % list.size()).getResurl());
        commonViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(position);
            }
        });
    }

    public void click(int position) {
        // Uses the same modulo mapping as onBindViewHolder, so the tap matches the image shown.
        AdData adData = list.get(position % list.size());

        if (PackageUtils.checkAppInstalled(context, adData.getPackagename())) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(adData.getPackagename());
            context.startActivity(intent);
        } else {
            if (adData != null) {
                // This path is checked here and checked again in the success callback before
                // installing.
                File apkFile = new File(FileUtils.downloadApkPath + adData.getPackagename() + ".apk");
                if (apkFile.exists()) {
                    LogUtils.d("安装APK路径" + apkFile.getPath());
                    PackageUtils.installApk(VApp.getApp(), apkFile);
                } else {
                    // A non-empty extra means an earlier tap started a download that has not
                    // failed, so this tap does nothing.
                    if (!adData.getExtra().equals("")) {
                        // 防止多次点击下载
                        return;
                    }

                    ToastUtils.showToast("开始下载，请勿重复点击，减少不必要的流量损耗");

                    // The flag is set before the download starts, so a quick second tap already
                    // hits the check above.
                    list.get(position % list.size()).setExtra("1");
                    PackageUtils.downloadApk(adData.getDownloadurl(), adData.getPackagename(), new DownloadListstener() {
                        @Override
                        public void downloadSuccessed() {
                            // The file is checked again here and is installed only if it exists.
                            if (apkFile.exists()) {
                                LogUtils.d("安装APK路径" + apkFile.getPath());
                                PackageUtils.installApk(VApp.getApp(), apkFile);
                            } else {
                                LogUtils.d("安装APK路径不存在" + apkFile.getPath());

                            }
                        }

                        // Clearing the flag on failure lets the next tap start a new download.
                        @Override
                        public void downloadFiled() {
                            // 下载失败，可以重新点击下载
                            adData.setExtra("");
                        }
                    });

                    try {
                        ReportUtils.reportData("2096", 1, adData.getAdid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The huge count makes the list seem endless; binding and clicks wrap each position onto
        // the real list with a modulo.
        return Integer.MAX_VALUE;
    }

    /**
     * Holds only the image view that onBindViewHolder fills and gives a click listener.
     */
    private class CommonViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public CommonViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_applist_rv_image);
        }
    }
}
