/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.landeza.adexample.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "DZH MESSAGE";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
