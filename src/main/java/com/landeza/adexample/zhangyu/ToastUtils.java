/*
 * Shows text through one shared static Toast, so a new message replaces the text of the current
 * toast instead of queueing a separate one.
 */
package com.landeza.adexample.zhangyu;

import android.content.Context;
import android.widget.Toast;

import com.virjar.ratel.va.container.VApp;

public class ToastUtils {
    public static Toast mToast;

    public static void showToast(String str) {
        showToast(str, Toast.LENGTH_SHORT);
    }

    public static void showToast(String str, int duration) {
        // The Toast is built once with the VApp application context, so only the first call's
        // duration is kept; later calls reuse that Toast.
        if (mToast == null) mToast = Toast.makeText(getContext(), "", duration);
        mToast.setText(str);
        mToast.show();
    }

    public static Context getContext() {
        return VApp.getApp();
    }
}
