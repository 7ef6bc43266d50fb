/*
 * Item type for the app lists that passes every constructor value unchanged to AppBean.
 */
package com.landeza.adexample.zhangyu;

import com.landeza.adexample.zhangyu.applist.AppBean;

/**
 * 应用列表的一项，下载进度即AppBean的finished
 */
public class AppListBean extends AppBean {

    public AppListBean(int id, String icon, String downloadUrl, String packageName, String version, String MD5, String apkName, String isHtml, int finished, int state, boolean canDownload) {
        super(id, icon, downloadUrl, packageName, version, MD5, apkName, isHtml, finished, state, canDownload);
    }

    /**
     * Process is the same stored value as finished, so a change through either setter is read by
     * both getters.
     */
    public int getProcess() {
        return getFinished();
    }

    public void setProcess(int process) {
        setFinished(process);
    }
}
