/*
 * Pairs a message with a time value held as a long.
 */
package com.mirefen.sport.bean;

public final class SpeakItem {
    public String msg;
    public long time;

    public SpeakItem(String msg, long time) {
        this.msg = msg;
        this.time = time;
    }
}
