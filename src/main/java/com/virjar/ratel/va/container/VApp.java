/*
 * Application that stores itself statically and sets the APK download directory when the process
 * starts.
 */
package com.virjar.ratel.va.container;

import android.app.Application;
import android.os.Environment;

import com.landeza.adexample.utils.FileUtils;

import java.io.File;

/**
 * 应用的Application
 */
public class VApp extends Application {

    private static VApp app;

    public static VApp getApp() {
        // Returns null until onCreate has run.
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Must run before PackageUtils builds any download path.
        FileUtils.downloadApkPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator;
    }
}
