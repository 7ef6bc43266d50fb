/*
 * Exercises PackageUtils against LocalServer and the Robolectric package manager. A served
 * download must post progress up to 100 and leave identical bytes. A 404 through downloadApk must
 * call downloadFiled on the main thread and leave no .apk. MD5 matching must ignore case and fail
 * for a missing file, and the install and version checks must follow the shadow package manager.
 */
package com.landeza.adexample.utils;

import static com.landeza.adexample.LocalServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.landeza.adexample.LocalServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilsTest {

    /**
     * Subscribers without a thread mode run on the download thread, hence the copy-on-write lists.
     */
    private final List<PackageUtils.DownloadEvent> events = new CopyOnWriteArrayList<>();
    private final List<String> callbacks = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onDownloadEvent(PackageUtils.DownloadEvent event) {
        events.add(event);
    }

    @Test
    public void downloadWritesTheApkAndPostsItsProgressUpTo100() throws Exception {
        // 100 000 bytes take many reads, giving several percent steps; the nonzero last byte lets
        // the byte comparison catch a truncated file.
        byte[] apk = new byte[100_000];
        apk[99_999] = 7;
        EventBus.getDefault().register(this);
        try (LocalServer server = new LocalServer()) {
            server.serve("/p.apk", apk);
            PackageUtils.download(server.url("/p.apk"), 3, "org.example.download.progress");
            // waitFor pumps the main looper, but delivery itself happens on the download thread.
            waitFor(() -> !events.isEmpty() && events.get(events.size() - 1).process == 100);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // More than two events means percentages below 100 were posted too.
        assertTrue(events.size() > 2);
        for (PackageUtils.DownloadEvent event : events) {
            assertEquals(3, event.position);
        }
        assertTrue(PackageUtils.checkApkFileIsFinished("org.example.download.progress"));
        // FileUtils.downloadApkPath was set by VApp.onCreate under Robolectric.
        assertArrayEquals(apk, Files.readAllBytes(new File(FileUtils.downloadApkPath + "org.example.download.progress.apk").toPath()));
    }

    @Test
    public void downloadApkThatFailsCallsDownloadFiledOnTheMainThread() throws Exception {
        try (LocalServer server = new LocalServer()) {
            PackageUtils.downloadApk(server.url("/missing.apk"), "org.example.download.missing", new DownloadListstener() {
                @Override
                public void downloadSuccessed() {
                    callbacks.add("successed");
                }

                @Override
                public void downloadFiled() {
                    // Records which thread ran the callback, so the assertion below checks the
                    // handoff to the main looper.
                    callbacks.add(Looper.myLooper() == Looper.getMainLooper() ? "filed on main" : "filed elsewhere");
                }
            });
            waitFor(() -> !callbacks.isEmpty());
        }
        assertEquals("[filed on main]", callbacks.toString());
        // No final file exists because the 404 returned before anything was written.
        assertFalse(PackageUtils.checkApkFileIsFinished("org.example.download.missing"));
    }

    @Test
    public void md5IgnoresCaseAndFailsForAMissingFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "md5.apk");
        Files.write(file.toPath(), "abc".getBytes());
        // The expected digest is written in upper case to show the comparison ignores case.
        assertTrue(PackageUtils.checkApkFileMD5("900150983CD24FB0D6963F7D28E17F72", file.getPath()));
        // A correct digest still fails when the file does not exist.
        assertFalse(PackageUtils.checkApkFileMD5("900150983cd24fb0d6963f7d28e17f72", file.getPath() + ".none"));
    }

    @Test
    public void installedPackagesAndTheirVersionsAreKnown() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.installed";
        info.versionName = "1.0";
        shadowOf(app.getPackageManager()).installPackage(info);

        assertTrue(PackageUtils.checkAppInstalled(app, "org.example.installed"));
        assertFalse(PackageUtils.checkAppInstalled(app, "org.example.absent"));
        // The same version means no update is needed, while a different one means an update is
        // due.
        assertFalse(PackageUtils.checkApkFileNeedUpdated("1.0", "org.example.installed"));
        assertTrue(PackageUtils.checkApkFileNeedUpdated("1.1", "org.example.installed"));
    }
}
