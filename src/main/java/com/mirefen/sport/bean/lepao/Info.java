package com.mirefen.sport.bean.lepao;

/**
 * Per-record upload result: the record id and tag, where tag 0 marks a failure.
 */
public class Info {
    String id;
    int tag;

    public String getId() {
        return id;
    }

    public int getTag() {
        return tag;
    }
}
