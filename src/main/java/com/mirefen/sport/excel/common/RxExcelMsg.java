package com.mirefen.sport.excel.common;

import com.blankj.utilcode.util.Utils;

/**
 * Message passed from an Excel worker to the UI: type 2 progress, 3 error/progress, 4 success
 * (msg holds the file path, object the result list).
 */
public class RxExcelMsg {
    public int type;
    public String msg;
    public Object object;

    public RxExcelMsg(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public RxExcelMsg(int type, int msgResId) {
        this(type, Utils.getApp().getString(msgResId));
    }
}
