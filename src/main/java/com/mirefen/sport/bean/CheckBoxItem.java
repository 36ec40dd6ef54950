/*
 * Export option pairing a stored key with a displayed name, both fixed at construction.
 */
package com.mirefen.sport.bean;

/**
 * used: 选择导出数据时
 */

public class CheckBoxItem {
    public final String name;//用于显示
    public final String key;//用于存储

    public CheckBoxItem(String key, String name) {
        this.name = name;
        this.key = key;
    }
}
