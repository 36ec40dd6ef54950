package com.mirefen.sport.utils;

import android.util.Base64;

/**
 * Base64 text of binary data, on one line.
 */
public class Base64Utils {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
