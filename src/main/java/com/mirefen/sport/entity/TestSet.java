package com.mirefen.sport.entity;

/**
 * One test setting row: shown name, current value and the preference key (tag).
 */
public class TestSet {
    private String name;
    private String num;
    private String tag;

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getTag() {
        return tag;
    }
}
