/*
 * Checks whether packages are installed and current, verifies a file's MD5, hands an APK to the
 * system installer, and downloads APKs on background threads. Both download entry points run
 * downloadFile, which streams into packageName.apk.tmp under FileUtils.downloadApkPath and renames
 * it to packageName.apk only after the body is fully written, so checkApkFileIsFinished sees only
 * complete files. download reports through DownloadEvent posts on EventBus; downloadApk reports
 * once through a listener on the main thread. downloadApkPath must be set before any path is
 * built, or string concatenation puts the text "null" at the start of the path.
 */
package com.landeza.adexample.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.virjar.ratel.va.container.VApp;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 应用的安装检查、下载和安装
 */
public class PackageUtils {

    /**
     * 第position项的下载进度(百分比)，100时文件已下载完成，-1时下载失败
     */
    public static class DownloadEvent {
        public final int position;
        public final int process;

        public DownloadEvent(int position, int process) {
            this.position = position;
            this.process = process;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which is turned into
     * false.
     */
    public static boolean checkAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //已安装的版本和列表里的版本不同时需要更新
    public static boolean checkApkFileNeedUpdated(String version, String packageName) {
        try {
            // Uses the application's package manager, so VApp.onCreate must have run. A package
            // that is not installed counts as not needing an update.
            String installed = VApp.getApp().getPackageManager().getPackageInfo(packageName, 0).versionName;
            // String.valueOf turns a null version into the text "null" instead of throwing. For
            // example, list version 1.1 against installed 1.0 gives true.
            return !String.valueOf(version).equals(installed);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //下载中的文件名带.tmp，下载完成后才改名为.apk
    public static boolean checkApkFileIsFinished(String packageName) {
        return apkFile(packageName).exists();
    }

    private static File apkFile(String packageName) {
        return new File(FileUtils.downloadApkPath + packageName + ".apk");
    }

    public static boolean checkApkFileMD5(String md5, String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            // BigInteger with signum 1 reads the digest as positive, and %032x pads it to 32 hex
            // digits, so a digest starting with zero bytes still matches. A missing or unreadable
            // file gives false.
            return String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(md5);
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
                "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    //后台下载，进度通过EventBus发出
    public static void download(final String url, final int position, final String packageName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!downloadFile(url, position, packageName)) {
                    EventBus.getDefault().post(new DownloadEvent(position, -1));
                }
            }
        }).start();
    }

    //后台下载，结束后在主线程回调
    public static void downloadApk(final String url, final String packageName, final DownloadListstener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Position -1 keeps downloadFile from posting any progress event.
                final boolean success = downloadFile(url, -1, packageName);
                // The result is handed to the main looper so the listener runs on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.downloadSuccessed();
                        } else {
                            listener.downloadFiled();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 下载到 downloadApkPath/packageName.apk，position不小于0时发出进度
     */
    private static boolean downloadFile(String url, int position, String packageName) {
        File apkFile = apkFile(packageName);
        File tmpFile = new File(apkFile.getPath() + ".tmp");
        apkFile.getParentFile().mkdirs();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            // Any status other than 200 fails before a temporary file is created.
            if (conn.getResponseCode() != 200) {
                LogUtils.d("下载失败 " + conn.getResponseCode() + " " + url);
                return false;
            }
            // getContentLength gives -1 when the length is unknown, and progress then stays 0
            // until the final 100.
            long total = conn.getContentLength();
            long done = 0;
            int lastProcess = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmpFile)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // The percent is capped at 99 so that 100 is posted only after the rename. For
                    // example, 8192 of 100000 bytes gives 819200 / 100000 = 8. The product is
                    // computed in long, and an event is posted only when the percent changes.
                    int process = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
                    if (position >= 0 && process != lastProcess) {
                        lastProcess = process;
                        EventBus.getDefault().post(new DownloadEvent(position, process));
                    }
                }
            }
            if (!tmpFile.renameTo(apkFile)) {
                return false;
            }
            if (position >= 0) {
                EventBus.getDefault().post(new DownloadEvent(position, 100));
            }
            return true;
        } catch (IOException e) {
            LogUtils.d("下载失败 " + e + " " + url);
            tmpFile.delete();
            return false;
        }
    }
}
