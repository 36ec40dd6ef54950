/*
 * Pairs an item id with a scaled whole-number result; the id is stored as type, though its
 * accessors call it key.
 */
package com.mirefen.sport.bean.sportsworld;

public class Value {
    //项目Id
    int type;
//    值
    long value;

    public Value(int key, long value) {
        this.type = key;
        this.value = value;
    }

    public int getKey() {
        return type;
    }

    public void setKey(int key) {
        this.type = key;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
