/*
 * Shared formats for clock times with or without milliseconds and for
 * minutes:seconds:milliseconds; SimpleDateFormat instances must not be used by two threads at
 * once.
 */
package com.mirefen.sport.utils;

import java.text.SimpleDateFormat;

public final class DateTimeUtils {
    private DateTimeUtils() {
    }

    // dateFormat: 时:分:秒:毫秒
    public static final SimpleDateFormat hmssSdf = new SimpleDateFormat("HH:mm:ss:SSS");

    // dateFormat: 时:分:秒
    public static final SimpleDateFormat hmsSdf = new SimpleDateFormat("HH:mm:ss");

    // dateFormat: 分:秒:毫秒
    public static final SimpleDateFormat msssdf = new SimpleDateFormat("mm:ss:SSS");
}
