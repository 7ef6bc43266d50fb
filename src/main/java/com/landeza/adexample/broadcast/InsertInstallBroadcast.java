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

    /**
     * A null intent action throws a NullPointerException before either check runs.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("DZH MESSAGE", "安装了 :");
        //安装
        if( intent.getAction().equals("android.intent.action.PACKAGE_ADDED") ){
            // Both the install and the removal branch post the same InsertEvent with code 1 and an
            // empty string, so subscribers cannot tell the two actions apart.
            EventBus.getDefault().post(new InsertEvent(1,""));
        }
        //卸载
        if( intent.getAction().equals("android.intent.action.PACKAGE_REMOVED") ){
            EventBus.getDefault().post(new InsertEvent(1,""));
        }
    }
}
