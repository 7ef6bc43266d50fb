/*
 * Drives the app-list adapters and the CustomProgress view under Robolectric against a LocalServer
 * that serves APK bytes and records each requested path. setUp clears FileProvider's cache, builds
 * an activity, installs org.example.installed with a launcher, points ad.server at the server and
 * creates the download folder. Tests then put APKs on disk with downloaded(), bind rows and click
 * them. Each click is judged by the activity it starts, read from ShadowActivity, or by the report
 * and download requests the server records. Those requests are awaited with waitFor, since they
 * are not there at once. tearDown restores ad.server and closes the server.
 */
package com.landeza.adexample.zhangyu.applist;

import static com.landeza.adexample.LocalServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.landeza.adexample.LocalServer;
import com.landeza.adexample.utils.FileUtils;
import com.landeza.adexample.zhangyu.AdData;
import com.landeza.adexample.zhangyu.AppListBean;
import com.landeza.adexample.zhangyu.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.virtualapp.R;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * Hex MD5 of the three bytes "abc", which is the content downloaded() writes for each APK, so
     * a row given this hash matches its file on disk.
     */
    private static final String MD5_OF_ABC = "900150983cd24fb0d6963f7d28e17f72";

    private Activity activity;
    private ShadowActivity shadowActivity;
    private LocalServer server;
    /**
     * Value of ad.server before the test, put back in tearDown.
     */
    private String setting;

    /**
     * FileProvider keeps the folders of its first use in a static cache, while each Robolectric test
     * has a download folder of its own: start each test with an empty cache, as a new process does.
     */
    private static void clearFileProviderCache() throws ReflectiveOperationException {
        // The cache is a private static field, hence the reflection and get(null); the name must
        // match the field in the support library's FileProvider.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        clearFileProviderCache();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowActivity = shadowOf(activity);
        server = new LocalServer();
        // Each of these APKs is a download the tests expect to succeed, served as the bytes "abc".
        for (String packageName : new String[]{"grid.new", "list.md5bad", "list.new"}) {
            server.serve("/org.example." + packageName + ".apk", "abc".getBytes());
        }
        // Two million zero bytes, the download used by the first three banner ads.
        server.serve("/big.apk", new byte[2_000_000]);
        setting = System.getProperty("ad.server");
        // Report requests built from ad.server go to the local server from here on.
        System.setProperty("ad.server", server.url(""));
        // Every test sees org.example.installed as installed at version 1.0 with a launchable
        // activity.
        install("org.example.installed");
        // downloaded() writes straight into this folder, so the folder is created first.
        Files.createDirectories(new File(FileUtils.downloadApkPath).toPath());
    }

    @After
    public void tearDown() {
        System.setProperty("ad.server", setting);
        server.close();
    }

    /**
     * Registers the package plus an activity named packageName.Main with a MAIN/LAUNCHER filter,
     * so the package manager can give out a launch intent for it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private static void downloaded(String packageName) throws Exception {
        // downloadApkPath is joined directly to the name, so it must end with a separator; the
        // file holds "abc", matching MD5_OF_ABC.
        Files.write(new File(FileUtils.downloadApkPath + packageName + ".apk").toPath(), "abc".getBytes());
    }

    /**
     * Builds a row whose icon and APK URLs point at the local server; the APK path is
     * /packageName.apk, so only the packages served in setUp download successfully.
     */
    private AppListBean app(int id, String packageName, String isHtml, String md5, int process) {
        return new AppListBean(id, server.url("/icon.png"), server.url("/" + packageName + ".apk"), packageName, "1.0", md5,
                "App " + id, isHtml, process, 0, true);
    }

    /**
     * Creates and binds a holder through the adapter's own createViewHolder and bindViewHolder,
     * with a RecyclerView as parent, and returns the item view so a test can read its children or
     * click it.
     */
    private View bind(RecyclerView.Adapter adapter, int position) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private void assertLaunched(String packageName) {
        // getNextStartedActivity removes the intent it returns, so each assertion here takes up
        // one started activity.
        assertEquals(packageName, shadowActivity.getNextStartedActivity().getComponent().getPackageName());
    }

    private void assertInstallerFor(String packageName) {
        // Expects the package installer: ACTION_VIEW with the APK MIME type, on a file named
        // packageName.apk.
        Intent intent = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(packageName + ".apk", intent.getData().getLastPathSegment());
    }

    private void assertReportedAndDownloading(String advId, String packageName) throws InterruptedException {
        // Both the click report and the APK request must reach the server, in either order.
        waitFor(() -> server.requests.contains("/adv/record/click/add/2096?advId=" + advId)
                && server.requests.contains("/" + packageName + ".apk"));
    }

    /** The word that a CustomProgress draws. */
    public static String word(View view) {
        // An array, so the anonymous Canvas can hand the text out; it stays null if nothing is
        // drawn.
        final String[] drawn = new String[1];
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 60);
        // The view is laid out at 200 by 60 and drawn into a Canvas whose drawText records its
        // text instead of drawing it, so the last text drawn is returned.
        view.draw(new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn[0] = text;
            }
        });
        return drawn[0];
    }

    @Test
    public void bannerClickOpensInstallsOrDownloadsOnce() throws Exception {
        downloaded("org.example.ad.downloaded");
        List<AdData> ads = new ArrayList<>();
        for (String packageName : new String[]{"org.example.installed", "org.example.ad.downloaded", "org.example.ad.new", "org.example.ad.failing"}) {
            // Ids run from 1 to 4, taken from the list size; the first three ads download
            // /big.apk, and the fourth asks for /missing.apk, which setUp does not serve.
            ads.add(new AdData.Builder().setAdid(String.valueOf(ads.size() + 1)).setPackageName(packageName)
                    .setDownloadUrl(server.url(ads.size() < 3 ? "/big.apk" : "/missing.apk")).builder());
        }
        TopAppRVAdapter adapter = new TopAppRVAdapter(activity, ads);

        // Position 0 is the installed package, so a click launches it.
        bind(adapter, 0).performClick();
        assertLaunched("org.example.installed");
        // Position 5 shows the second ad, since positions past the end wrap (5 mod 4 = 1), and its
        // APK is already on disk, so the installer opens.
        bind(adapter, 5).performClick();
        assertInstallerFor("org.example.ad.downloaded");

        View newAd = bind(adapter, 2);
        // Two quick clicks must start a single download: the server then sees only /big.apk and
        // the click report for advId 3, two requests in all, as the installed and downloaded ads
        // sent none.
        newAd.performClick();
        newAd.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("开始下载"));
        // The installer starts only after the download ends, so the test polls for it.
        waitFor(() -> shadowActivity.peekNextStartedActivity() != null);
        assertInstallerFor("org.example.ad.new");
        waitFor(() -> server.requests.contains("/adv/record/click/add/2096?advId=3"));
        assertEquals(2, server.requests.size());

        View failing = bind(adapter, 3);
        failing.performClick();
        // The fourth ad's extra going back to the empty string marks the failed download as over,
        // and a second click then asks for /missing.apk again, two times in all.
        waitFor(() -> server.requests.contains("/missing.apk") && ads.get(3).getExtra().equals(""));
        failing.performClick();
        waitFor(() -> server.requests.stream().filter("/missing.apk"::equals).count() == 2);
    }

    @Test
    public void appGridShowsEachStateAndItsIdleClickDownloads() throws Exception {
        downloaded("org.example.grid.downloaded");
        AppListRVAdapter adapter = new AppListRVAdapter(activity, new ArrayList<>(Arrays.asList(
                app(1, "org.example.installed", "0", "", 0), app(2, "org.example.grid.downloaded", "0", "", 0),
                app(3, "org.example.grid.loading", "0", "", 40), app(4, "org.example.grid.new", "0", "", 0))));

        // For an installed app, neither the download icon nor the second progress view shows.
        View installed = bind(adapter, 0);
        assertEquals(View.INVISIBLE, installed.findViewById(R.id.item_game_icon_download).getVisibility());
        assertEquals(View.INVISIBLE, installed.findViewById(R.id.item_game_icon_download_process_2).getVisibility());
        View apk = bind(adapter, 1);
        assertEquals(View.VISIBLE, apk.findViewById(R.id.item_game_icon_download_process_2).getVisibility());

        // A row with process 40 shows its percentage as text.
        TextView process = bind(adapter, 2).findViewById(R.id.item_game_icon_download_process);
        assertEquals(View.VISIBLE, process.getVisibility());
        assertEquals("40%", process.getText().toString());

        View idle = bind(adapter, 3);
        assertEquals(View.VISIBLE, idle.findViewById(R.id.item_game_icon_download).getVisibility());
        idle.performClick();
        assertReportedAndDownloading("4", "org.example.grid.new");
    }

    @Test
    public void baseAdapterCountsHeaderAndFooter() {
        // View types are 0 for the header, 2 for an item and 1 for the footer, and the count adds
        // one each for header and footer.
        AppListRVAdapter adapter = new AppListRVAdapter(activity, Arrays.asList(app(1, "a", "0", "", 0), app(2, "b", "0", "", 0)));
        assertEquals(2, adapter.getItemCount());
        assertEquals(2, adapter.getItemViewType(0));
        adapter.setHasHeaderView(true);
        assertEquals(3, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(2));
        // With header and footer, 2 items give 4 positions: header at 0, items at 1 and 2, footer
        // at 3.
        adapter.setHasfooterView(true);
        assertEquals(4, adapter.getItemCount());
        assertEquals(2, adapter.getItemViewType(2));
        assertEquals(1, adapter.getItemViewType(3));
        // Dropping the header shifts everything back: items at 0 and 1, footer at 2.
        adapter.setHasHeaderView(false);
        assertEquals(3, adapter.getItemCount());
        assertEquals(2, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(2));
    }

    @Test
    public void gameListRowsShowTheirWordAndTheirTapActs() throws Exception {
        downloaded("org.example.list.md5ok");
        downloaded("org.example.list.md5bad");
        // The md5bad row has hash "0", which its file does not match, and the page row has isHtml
        // "1".
        List<AppBean> apps = new ArrayList<>(Arrays.asList(app(1, "org.example.installed", "0", "", 0),
                app(2, "org.example.list.md5ok", "0", MD5_OF_ABC, 0), app(3, "org.example.list.md5bad", "0", "0", 0),
                app(4, "org.example.list.new", "0", "", 0), app(5, "org.example.list.page", "1", "", 0)));
        ListViewAdapter adapter = new ListViewAdapter(activity, apps);
        ListView listView = new ListView(activity);

        // Added after the adapter is built, yet getView(5) finds it, so the adapter reads this
        // same list; version 2.0 against the installed 1.0 makes the row an update.
        apps.add(app(6, "org.example.installed", "0", "", 0));
        apps.get(5).setVersion("2.0");
        View installed = adapter.getView(0, null, listView);
        assertEquals("已安装", word(installed.findViewById(R.id.item_game_install)));
        // The tap starts an activity with a type extra of "110" and launches the package; peek
        // leaves the intent for assertLaunched to take.
        installed.findViewById(R.id.item_game_install).performClick();
        assertEquals("110", shadowActivity.peekNextStartedActivity().getStringExtra("type"));
        assertLaunched("org.example.installed");
        // Reuses the installed row as convertView; the word must change to "更新", and a tap must
        // report and download again.
        View update = adapter.getView(5, installed, listView);
        assertEquals("更新", word(update.findViewById(R.id.item_game_install)));
        update.performClick();
        assertReportedAndDownloading("6", "org.example.installed");

        // The file on disk matches its MD5, so the row shows "可安装" and a tap opens the installer.
        View md5ok = adapter.getView(1, null, listView);
        assertEquals("可安装", word(md5ok.findViewById(R.id.item_game_install)));
        md5ok.performClick();
        assertInstallerFor("org.example.list.md5ok");

        // The file on disk does not match hash "0", so a tap reports and downloads the APK again.
        adapter.getView(2, null, listView).performClick();
        assertReportedAndDownloading("3", "org.example.list.md5bad");

        View fresh = adapter.getView(3, null, listView);
        assertEquals("下载", word(fresh.findViewById(R.id.item_game_install)));
        fresh.performClick();
        assertReportedAndDownloading("4", "org.example.list.new");

        // isHtml "1" opens WebViewActivity instead of downloading; built from that intent, it
        // loads the row's download URL in a WebView that is the first child of the content view.
        adapter.getView(4, null, listView).performClick();
        Intent page = shadowActivity.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.url("/org.example.list.page.apk"), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void progressAt100TurnsToInstallable() {
        // The word is "下载" at 40 percent and turns to "可安装" at 100.
        CustomProgress progress = new CustomProgress(activity);
        progress.setPercent(40);
        assertEquals("下载", word(progress));
        progress.setPercent(100);
        assertEquals("可安装", word(progress));
    }
}
