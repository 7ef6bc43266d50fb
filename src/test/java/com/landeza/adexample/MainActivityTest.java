/*
 * Runs one scenario from start to destroy. It checks the ads and apps parsed from the assets,
 * posts a progress event directly, and runs a download against a local server that answers 404. It
 * then simulates an install broadcast and finally checks that the activity was unregistered. Each
 * step idles or waits on the main looper because MainActivity receives events on the main thread.
 */
package com.landeza.adexample;

import static android.os.Looper.getMainLooper;
import static com.landeza.adexample.zhangyu.applist.AdaptersTest.word;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landeza.adexample.broadcast.InsertInstallBroadcast;
import com.landeza.adexample.utils.PackageUtils;
import com.landeza.adexample.zhangyu.AdData;
import com.landeza.adexample.zhangyu.ZhangYuAdManager;
import com.landeza.adexample.zhangyu.applist.AppBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.virtualapp.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MainActivityTest {

    private static View item(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Hidden views count as empty text.
     */
    private static String text(View item, int id) {
        TextView view = item.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void startShowsTheShippedAdsAndAppsAndFollowsDownloadsAndInstalls() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(getMainLooper()).idle();
        RecyclerView banner = activity.findViewById(R.id.main_top_ads);
        RecyclerView grid = activity.findViewById(R.id.main_app_list);
        ListView list = activity.findViewById(R.id.main_game_list);

        List<String> ads = new ArrayList<>();
        for (AdData ad : ZhangYuAdManager.getInstance().getAdDatas()) {
            ads.add(ad.getAdid());
        }
        // The expected ids and names below depend on the bundled ads.json and apps.json.
        assertEquals(Arrays.asList("101", "102", "103"), ads);
        assertTrue(banner.getChildCount() > 0);
        List<String> names = Arrays.asList("Snake", "Tetra", "Blocks", "News");
        assertEquals(4, grid.getAdapter().getItemCount());
        // The ListView counts only laid-out rows; the h800dp qualifier gives room for all four.
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(names.get(i), text(item(grid, i), R.id.item_game_name));
            assertEquals(View.VISIBLE, item(grid, i).findViewById(R.id.item_game_icon_download).getVisibility());
            assertEquals(names.get(i), text(list.getChildAt(i), R.id.item_game_name));
            assertEquals("下载", word(list.getChildAt(i).findViewById(R.id.item_game_install)));
        }

        // Drives onDownloadEvent without any network; both the grid label and the list bean must
        // show 40.
        EventBus.getDefault().post(new PackageUtils.DownloadEvent(1, 40));
        shadowOf(getMainLooper()).idle();
        assertEquals("40%", text(item(grid, 1), R.id.item_game_icon_download_process));
        AppBean tetra = (AppBean) list.getAdapter().getItem(1);
        assertEquals(40, tetra.getFinished());

        try (LocalServer server = new LocalServer()) {
            // The path is not served, so the download gets 404, a -1 event follows, and
            // onDownloadEvent sets canDownload on apps[1]. Waiting on the list's bean works
            // because it is the same object as apps[1].
            tetra.setDownloadUrl(server.url("/missing.apk"));
            list.getChildAt(1).performClick();
            LocalServer.waitFor(tetra::isCanDownload);
            assertEquals(View.VISIBLE, item(grid, 1).findViewById(R.id.item_game_icon_download).getVisibility());
            list.getChildAt(1).performClick();
            // A second request must reach the server after the failure.
            LocalServer.waitFor(() -> server.requests.size() == 2);
        }

        PackageInfo snake = new PackageInfo();
        snake.packageName = "org.example.game.snake";
        snake.versionName = "1.0";
        // The shadow package manager now reports the package as installed with version 1.0.
        shadowOf(activity.getPackageManager()).installPackage(snake);
        // Sent explicitly to the receiver, which is expected to post an InsertEvent that refreshes
        // both adapters.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.game.snake"))
                .setComponent(new ComponentName(activity, InsertInstallBroadcast.class)));
        shadowOf(getMainLooper()).idle();
        // The download icon is checked for INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, item(grid, 0).findViewById(R.id.item_game_icon_download).getVisibility());
        assertEquals("已安装", word(list.getChildAt(0).findViewById(R.id.item_game_install)));

        controller.destroy();
        // destroy ran onDestroy, which unregistered the activity.
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }
}
