/*
 * Callback that a list item holder invokes with the clicked view and its adapter position.
 */
package com.landeza.adexample.zhangyu.adapter;

import android.view.View;

/**
 * RV需要的item点击方法
 */
public interface RVItemOnclickListener {
    void onItemClick(View view, int pos);
}
