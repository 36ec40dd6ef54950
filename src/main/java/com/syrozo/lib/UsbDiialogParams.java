/*
 * Holds the host activity, result callback, style, selection mode and extension regex. The fields
 * are protected, so only this package and subclasses can access them.
 */
package com.syrozo.lib;

import android.support.v4.app.FragmentActivity;

public class UsbDiialogParams {
    protected FragmentActivity activity;
    protected SelectCallBack callBack;
    /**
     * 风格颜色
     */
    protected StyleColor styleColor;
    /**
     * 选择模式
     */
    protected SelectMode selectMode;
    /**
     * 文件扩展名筛选正则
     */
    protected String regex;
}
