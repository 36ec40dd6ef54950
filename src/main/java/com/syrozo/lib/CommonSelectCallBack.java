/*
 * Implements SelectCallBack with empty bodies, so a subclass overrides only the callback it needs.
 */
package com.syrozo.lib;

import java.util.List;

/**
 * 一般不需要关注多个，单选的回调
 */
public class CommonSelectCallBack implements SelectCallBack {

    @Override
    public void onSelectSingleCallBack(Object objFile) {

    }
    @Override
    public void onSelectMultiCallBack(List fileList) {

    }
}
