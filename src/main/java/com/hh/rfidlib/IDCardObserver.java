/*
 * Callback pair: onSuccess delivers an IdCardMsg, onError a text message.
 */
package com.hh.rfidlib;

/**
 * 身份证阅读器观察者接口
 */
public interface IDCardObserver{
    void onSuccess(IdCardMsg idCardMsg);
    void onError(String msg);
}
