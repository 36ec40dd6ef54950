/*
 * Message with a type code from the constants 1 to 5, optional text and an int value; no
 * constructor sets args or failedSet, so they stay 0 and null unless assigned.
 */
package com.mirefen.sport.bean;

import java.util.Set;

public class RxMsg {
    public static final int TYPE_SEND_VALUE = 1;
    public static final int TYPE_SEND_LOADING = 2;
    public static final int TYPE_SEND_MSG = 3;
    public static final int TYPE_ON_FINISH_MSG = 4;
    public static final int TYPE_ON_FINISH_SUCCESS_AND_FAILURE = 5;

    public int args;//分辨消息代码

    public int type;
    public String msg;
    public int value;

    public Set<String> failedSet;

    /**
     * Each constructor sets type plus only the fields it names; the others keep null text or value
     * 0.
     */
    public RxMsg(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public RxMsg(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public RxMsg(int type, String msg, int value) {
        this.type = type;
        this.msg = msg;
        this.value = value;
    }
}
