/*
 * Runs under Robolectric and drives the main looper by hand. After start-up it prints the ads and
 * the grid and list rows, then clicks the first grid item. It then runs queued main-thread tasks
 * one at a time, so each progress update posted from the download thread is applied and printed
 * before the next. The loop stops once the grid label starts with 安装 or after 15 seconds. A second
 * click is then expected to start the installer, whose intent is read back from the application
 * shadow.
 */
package com.landeza.adexample;

import static android.os.Looper.getMainLooper;
import static com.landeza.adexample.zhangyu.applist.AdaptersTest.word;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landeza.adexample.zhangyu.AdData;
import com.landeza.adexample.zhangyu.ZhangYuAdManager;
import com.landeza.adexample.zhangyu.applist.AppBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.virtualapp.R;

/**
 * Starts the app as Android does, prints what its screen shows, taps the first app's download in the
 * grid and prints its progress in both lists. Not part of the tests: the README's start command runs it
 * (mvn test -Dtest=Launch) beside the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class Launch {

    private RecyclerView grid;
    private ListView list;

    @Test
    public void start() throws InterruptedException {
        // setup runs the activity through create, start and resume, so the assets are parsed and
        // EventBus registration is done.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks queued on the main looper during start-up before any view is read.
        shadowOf(getMainLooper()).idle();
        grid = activity.findViewById(R.id.main_app_list);
        list = activity.findViewById(R.id.main_game_list);
        for (AdData ad : ZhangYuAdManager.getInstance().getAdDatas()) {
            System.out.println("banner ad " + ad.getAdid() + ": " + ad.getPackagename() + " " + ad.getResurl());
        }
        print();

        System.out.println("tap: download " + name(item(0)));
        item(0).performClick();
        String shown = "";
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end && !shown.startsWith("安装"); ) {
            // When nothing is queued, sleeping 5 ms gives the download thread time to post.
            // Otherwise runOneTask applies exactly one task, so intermediate states become
            // visible.
            if (shadowOf(getMainLooper()).isIdle()) {
                Thread.sleep(5);
                continue;
            }
            shadowOf(getMainLooper()).runOneTask();
            // Combines the grid label, the list button's word and the list bean's finished
            // percent; only a change is printed.
            String now = state(item(0)) + " / list " + word(list.getChildAt(0).findViewById(R.id.item_game_install))
                    + " (" + ((AppBean) list.getAdapter().getItem(0)).getFinished() + "%)";
            if (!now.equals(shown)) {
                System.out.println("  grid " + now);
                shown = now;
            }
        }
        print();
        System.out.println("tap: install " + name(item(0)));
        item(0).performClick();
        Intent installer = shadowOf(activity.getApplication()).getNextStartedActivity();
        System.out.println("started " + installer.getAction() + " " + installer.getData() + " " + installer.getType());
    }

    private void print() {
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            System.out.println("app grid: " + name(item(i)) + " [" + state(item(i)) + "]");
        }
        // Child rows are only the rows currently laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("game list: " + name(row) + " [" + word(row.findViewById(R.id.item_game_install)) + "]");
        }
    }

    private View item(int position) {
        // Returns null for a position that is not laid out; the h800dp qualifier gives a tall
        // screen for the grid.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(View item) {
        return ((TextView) item.findViewById(R.id.item_game_name)).getText().toString();
    }

    /**
     * The second progress label takes priority over the first. With neither visible, the result
     * depends on whether the download icon is visible.
     */
    private static String state(View item) {
        for (int id : new int[]{R.id.item_game_icon_download_process_2, R.id.item_game_icon_download_process}) {
            TextView text = item.findViewById(id);
            if (text.getVisibility() == View.VISIBLE) {
                return text.getText().toString();
            }
        }
        return item.findViewById(R.id.item_game_icon_download).getVisibility() == View.VISIBLE ? "download icon" : "installed";
    }
}
