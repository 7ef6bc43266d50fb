/*
 * Immutable message carrying a numeric type and a text through the event bus.
 */
package com.landeza.adexample.zhangyu.mydiyad;

/**
 * 安装(1)或卸载(2)的消息
 */
public class InsertEvent {

    public final int type;
    public final String message;

    public InsertEvent(int type, String message) {
        this.type = type;
        this.message = message;
    }
}
