/*
 * Holds the one shared directory where downloaded APK files are placed.
 */
package com.landeza.adexample.utils;

public class FileUtils {

    /**
     * 下载的APK所在目录，以分隔符结尾，由VApp启动时设置
     */
    public static String downloadApkPath;
}
