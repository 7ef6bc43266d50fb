/*
 * Binds each AppBean to a row that shows its icon, its name and a CustomProgress status button. It
 * picks the row's click action from the package's state: installed and current, installed but
 * outdated, APK fully downloaded, or nothing yet. Apart from outdated rows, a bean whose isHtml is
 * not "0" opens its downloadUrl in WebViewActivity instead of running the app flow. Progress comes
 * back through sentMessage, which stores the percentage in the bean and refreshes the list so that
 * getView hands it to the progress view. Each bean's canDownload flag keeps a second download from
 * starting for it.
 */
package com.landeza.adexample.zhangyu.applist;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.virjar.ratel.va.container.VApp;
import com.landeza.adexample.utils.FileUtils;
import com.landeza.adexample.utils.LogUtils;
import com.landeza.adexample.utils.PackageUtils;
import com.landeza.adexample.zhangyu.ReportUtils;
import com.landeza.adexample.zhangyu.WebViewActivity;
import com.landeza.widget.RoundImageView;

import io.virtualapp.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {

    private Context context;

    /**
     * The caller's list object is kept by reference, so sentMessage and updateChangedItemBean edit
     * that same list.
     */
    private List<AppBean> mData;

    public ListViewAdapter(Context context, List<AppBean> mData) {
        this.mData = mData;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes if it moves in the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LogUtils.d("布局刷新");
        // Rows are inflated once and their views are cached in the tag. Recycled rows reuse the
        // holder, and every branch below resets both the label and the click listener, so no state
        // carries over from the item shown earlier.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_game, parent, false);

            holder.imageView = convertView.findViewById(R.id.item_game_icon);
            holder.title = convertView.findViewById(R.id.item_game_name);
            holder.customProgress = convertView.findViewById(R.id.item_game_install);
            holder.layout = convertView.findViewById(R.id.item_game_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(mData.get(position).getApkName());

        Glide.with(context).load(mData.get(position).getIcon()).into(holder.imageView);

        // This must come before setTextContent, which overwrites the DOWNLOAD_FINISHED mode that
        // setPercent sets at 100.
        holder.customProgress.setPercent(mData.get(position).getFinished());
        if (PackageUtils.checkAppInstalled(context, mData.get(position).getPackageName())) {
            if (PackageUtils.checkApkFileNeedUpdated(mData.get(position).getVersion(),
                    mData.get(position).getPackageName())) {
                holder.customProgress.setTextContent(CustomProgress.CUSTEMPRORESS_NEED_UPDATE);
                // holder is assigned in both branches above and so is not effectively final; the
                // anonymous listener needs this final copy to capture it.
                final ViewHolder finalHolder = holder;
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 需要更新：新版本已下载则安装，否则下载
                        installOrDownload(position, finalHolder);
                    }
                });
            } else {
                holder.customProgress.setTextContent(CustomProgress.CUSTEMPRORESS_INSTALLED);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 已安装
                        LogUtils.d("点击？？");
                        // Any isHtml other than "0" treats downloadUrl as a page to show instead
                        // of an app to launch.
                        if (!mData.get(position).getIsHtml().equals("0")) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("webview_url", mData.get(position).getDownloadUrl());
                            context.startActivity(intent);
                        } else {
                            LogUtils.d("点击？？2");
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(mData.get(position).getPackageName());
                            // 这里加启动参数
                            if (intent != null) {
                                intent.putExtra("type", "110");
                                // NEW_TASK lets startActivity work even when the adapter's context
                                // is not an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
            }
        } else {
            // The package is not installed, so the state comes from whether its APK download has
            // finished.
            if (PackageUtils.checkApkFileIsFinished(mData.get(position).getPackageName())) {
                holder.customProgress.setTextContent(CustomProgress.CUSTEMPRORESS_DOWNLOAD_FINISHED);
                final ViewHolder finalHolder = holder;
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.d("点击？？3");
                        if (!mData.get(position).getIsHtml().equals("0")) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("webview_url", mData.get(position).getDownloadUrl());
                            context.startActivity(intent);
                        } else {
                            LogUtils.d("点击？？4");
                            installOrDownload(position, finalHolder);
                        }
                    }
                });
            } else {
                holder.customProgress.setTextContent(CustomProgress.CUSTEMPRORESS_NOTHING);
                final ViewHolder finalHolder = holder;
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtils.d("点击？？5");
                        if (!mData.get(position).getIsHtml().equals("0")) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("webview_url", mData.get(position).getDownloadUrl());
                            context.startActivity(intent);
                        } else {
                            LogUtils.d("点击？？6");
                            // The label switches to downloading before canDownload is checked, so
                            // a repeat tap keeps the label but starts nothing.
                            finalHolder.customProgress.setTextContent(CustomProgress.CUSTEMPRORESS_DOWNLOADING);
                            if (mData.get(position).isCanDownload()) {
                                // A failing report is caught and printed, so it never blocks the
                                // download that follows.
                                try {
                                    ReportUtils.reportData("2096", 1, String.valueOf(mData.get(position).getId()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                LogUtils.d("下载" + URLDecoder.decode(mData.get(position).getDownloadUrl()));
                                PackageUtils.download(URLDecoder.decode(mData.get(position).getDownloadUrl()),
                                        position, mData.get(position).getPackageName());
                                // Clearing the flag after the download starts keeps later taps
                                // from starting another one. Only replacing the bean through
                                // updateChangedItemBean brings back a fresh flag in this class.
                                mData.get(position).setCanDownload(false);
                            }
                        }
                    }
                });
            }
        }
        LogUtils.d("布局刷新结束");
        return convertView;
    }

    // 已下载且MD5相符则安装，否则下载
    private void installOrDownload(int position, ViewHolder holder) {
        // The APK path is downloadApkPath + packageName + ".apk", for example "com.example.game"
        // gives downloadApkPath + "com.example.game.apk". If the MD5 check passes, the file is
        // installed with the VApp application context. Otherwise the row takes the same download
        // path as a fresh row.
        if (PackageUtils.checkApkFileMD5(mData.get(position).getMD5(), FileUtils.downloadApkPath.concat(mData.get(position).getPackageName()).concat(".apk"))) {
            PackageUtils.installApk(VApp.getApp(),
                    new File(FileUtils.downloadApkPath.concat(mData.get(position).getPackageName()).concat(".apk")));
        } else {
            holder.customProgress.setTextContent(CustomProgress.CUSTEMPRORESS_DOWNLOADING);
            if (mData.get(position).isCanDownload()) {
                try {
                    ReportUtils.reportData("2096", 1, String.valueOf(mData.get(position).getId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.d("下载" + URLDecoder.decode(mData.get(position).getDownloadUrl()));
                PackageUtils.download(URLDecoder.decode(mData.get(position).getDownloadUrl()),
                        position, mData.get(position).getPackageName());
                mData.get(position).setCanDownload(false);
            }
        }
    }

    // 收包处理
    public void sentMessage(int id, int finished) {
        // The loop does not stop at the first match, so every bean with this id is updated and
        // each match triggers its own refresh.
        for (int i = 0; i < mData.size(); i++) {
            Log.d("DZH MESSAGE", "sentMessage: " + mData.get(i).getId() + "   " + finished);
            if (mData.get(i).getId() == id) {
                mData.get(i).setFinished(finished);
                // The refresh reruns getView for the visible rows, which passes the new value to
                // setPercent.
                notifyDataSetChanged();
            }
        }
    }

    public void sentUpdateMessage() {
        LogUtils.d("安装消息");
        this.notifyDataSetChanged();
    }

    public void updateChangedItemBean(int position, AppBean appBean) {
        // No refresh is triggered here, so the caller must follow with sentUpdateMessage or
        // notifyDataSetChanged to show the new bean.
        mData.set(position, appBean);
    }


    /**
     * Caches the four row views found when the row is first inflated, so recycled rows skip the
     * lookups.
     */
    class ViewHolder {

        private RoundImageView imageView;
        private TextView title;
        private CustomProgress customProgress;
        private LinearLayout layout;
    }
}
