/*
 * Builds the home screen from two bundled JSON assets. ads.json initializes the ad manager
 * singleton that feeds a horizontal banner. apps.json becomes a list of AppListBean shown both in
 * a four-column grid and in a list view. The grid adapter gets the apps list itself, while the
 * list adapter gets a new ArrayList holding the same bean objects, so a flag changed on a bean
 * through apps is seen by both. Once the views exist, the activity registers with EventBus, so
 * download and install events update both adapters on the main thread until onDestroy unregisters
 * it.
 */
package com.landeza.adexample;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.landeza.adexample.utils.PackageUtils;
import com.landeza.adexample.zhangyu.AppListBean;
import com.landeza.adexample.zhangyu.ZhangYuAdManager;
import com.landeza.adexample.zhangyu.applist.AppBean;
import com.landeza.adexample.zhangyu.applist.AppListRVAdapter;
import com.landeza.adexample.zhangyu.applist.ListViewAdapter;
import com.landeza.adexample.zhangyu.applist.TopAppRVAdapter;
import com.landeza.adexample.zhangyu.mydiyad.InsertEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import io.virtualapp.R;

/**
 * 首页：顶部广告、应用宫格和游戏列表，数据来自assets
 */
public class MainActivity extends Activity {

    private List<AppListBean> apps = new ArrayList<>();
    private AppListRVAdapter appListRVAdapter;
    private ListViewAdapter listViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            // Must run before getAdDatas is read for the banner below.
            ZhangYuAdManager.getInstance().init(readAsset("ads.json"), this);
            JSONArray array = new JSONArray(readAsset("apps.json"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Every key is required; a missing key or a value that cannot be coerced throws
                // JSONException, which aborts startup through the catch below.
                apps.add(new AppListBean(o.getInt("id"), o.getString("icon"), o.getString("downloadUrl"),
                        o.getString("packageName"), o.getString("version"), o.getString("MD5"), o.getString("apkName"),
                        o.getString("isHtml"), o.getInt("finished"), o.getInt("state"), o.getBoolean("canDownload")));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("assets", e);
        }

        RecyclerView topRecyclerView = findViewById(R.id.main_top_ads);
        topRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        topRecyclerView.setAdapter(new TopAppRVAdapter(this, ZhangYuAdManager.getInstance().getAdDatas()));

        appListRVAdapter = new AppListRVAdapter(this, apps);
        RecyclerView appRecyclerView = findViewById(R.id.main_app_list);
        appRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        appRecyclerView.setAdapter(appListRVAdapter);

        listViewAdapter = new ListViewAdapter(this, new ArrayList<AppBean>(apps));
        ListView listView = findViewById(R.id.main_game_list);
        listView.setAdapter(listViewAdapter);

        // Registered last, so no event arrives before both adapters are assigned.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //下载进度，下载失败时回到可下载
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(PackageUtils.DownloadEvent event) {
        // A failed download arrives as -1: it is shown as 0 and its bean becomes downloadable
        // again. For example, DownloadEvent(2, -1) sets canDownload on apps[2] and sends 0 to both
        // adapters.
        int process = Math.max(event.process, 0);
        if (event.process < 0) {
            apps.get(event.position).setCanDownload(true);
        }
        appListRVAdapter.updateDownloadProcess(event.position, process);
        // The list adapter is addressed by the app id rather than by position.
        listViewAdapter.sentMessage(apps.get(event.position).getId(), process);
    }

    //安装或卸载了应用
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertEvent(InsertEvent event) {
        listViewAdapter.sentUpdateMessage();
        appListRVAdapter.notifyDataSetChanged();
    }

    private String readAsset(String name) throws IOException {
        try (InputStream in = getAssets().open(name)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // asset as one token. An empty asset makes next() throw NoSuchElementException, which
            // the catch in onCreate does not handle.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
