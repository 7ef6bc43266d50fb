/*
 * Turns package-added and package-removed broadcasts into InsertEvent posts on the default
 * EventBus: code 1 for an install, code 2 for a removal.
 */
package com.landeza.adexample.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.landeza.adexample.zhangyu.mydiyad.InsertEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义插屏广告的安装广播 对安装和卸载都监听
 */
public class InsertInstallBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // This logs for every broadcast received, before the action is checked.
        Log.i("DZH MESSAGE", "安装了 :");
        //安装
        if( "android.intent.action.PACKAGE_ADDED".equals(intent.getAction()) ){
            EventBus.getDefault().post(new InsertEvent(1,""));
        }
        //卸载
        if( "android.intent.action.PACKAGE_REMOVED".equals(intent.getAction()) ){
            // The two checks are independent ifs, so any other action posts nothing.
            EventBus.getDefault().post(new InsertEvent(2,""));
        }
    }
}
