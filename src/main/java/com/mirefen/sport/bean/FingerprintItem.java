/*
 * Finger position with a name and an id, sortable in ascending id order.
 */
package com.mirefen.sport.bean;

import android.support.annotation.NonNull;

/**
 * 指纹指位
 */

public class FingerprintItem implements Comparable<FingerprintItem> {
    public String name;//手指名称
    public int id;//手指id或者指位字段值

    public FingerprintItem(String name, int id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public int compareTo(@NonNull FingerprintItem o) {// 按指位下标升序排列
        // Negative when this id is lower, e.g. 2 against 5 gives -3.
        return id - o.id;
    }
}
