/*
 * Keeps an ad list with a cyclic index of the ad now playing; setting a new list resets the index
 * to 0.
 */
package com.landeza.adexample.zhangyu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播控制：记录当前播放的是第几条广告
 */
public class AdControl {

    private List<AdData> adDatas = new ArrayList<>();
    private int nowPlatAdIndex;

    public void setAdDatas(List<AdData> adDatas, Context context) {
        this.adDatas = adDatas;
        nowPlatAdIndex = 0;
    }

    //切换到下一条，最后一条之后回到第一条
    public void nextAd() {
        if (adDatas.size() > 0) {
            // Wraps around: with three ads, index 2 becomes 0. An empty list leaves the index
            // unchanged.
            nowPlatAdIndex = (nowPlatAdIndex + 1) % adDatas.size();
        }
    }

    public int getNowPlatAdIndex() {
        return nowPlatAdIndex;
    }
}
