package com.dorlalor.cn.recorder.util;

import android.text.TextUtils;

/**
 * Tells a VUID camera id from an old-style DID (3-4 letters, 6 digits, 5 letters, e.g.
 * ABCD123456ABCDE).
 */
public class VuidUtils {
    public static boolean isVuid(String id) {
        return !TextUtils.isEmpty(id) && id.matches("[A-Za-z0-9]+")
                && !id.matches("[A-Za-z]{3,4}\\d{6}[A-Za-z]{5}");
    }
}
