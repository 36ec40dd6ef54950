package com.dorlalor.cn.recorder.util;

/**
 * The camera being connected: its id and login.
 */
public class SystemValue {
    public static String deviceId;
    public static String deviceName;
    public static String devicePass;
}
