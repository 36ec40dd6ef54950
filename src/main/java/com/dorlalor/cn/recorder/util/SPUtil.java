package com.dorlalor.cn.recorder.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The recorder's settings, kept in one SharedPreferences file chosen by init. Before
 * init, reads give the default and writes are dropped.
 */
public class SPUtil {
    private static SharedPreferences sp;

    public static void init(Context context, String name) {
        sp = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float; any other value as its text.
     */
    public static void putData(String key, Object value) {
        if (sp == null) return;
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, value == null ? null : value.toString());
        editor.apply();
    }

    /**
     * Reads the key with the type of defValue.
     */
    public static Object getData(String key, Object defValue) {
        if (sp == null || !sp.contains(key)) return defValue;
        if (defValue instanceof Boolean) return sp.getBoolean(key, (Boolean) defValue);
        if (defValue instanceof Integer) return sp.getInt(key, (Integer) defValue);
        if (defValue instanceof Long) return sp.getLong(key, (Long) defValue);
        if (defValue instanceof Float) return sp.getFloat(key, (Float) defValue);
        return sp.getString(key, defValue == null ? null : defValue.toString());
    }
}
