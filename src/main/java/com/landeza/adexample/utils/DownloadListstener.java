package com.landeza.adexample.utils;

/**
 * 下载监听
 */
public interface DownloadListstener {

    //下载成功回调
    void downloadSuccessed();

    //下载失败回调
    void downloadFiled();
}
