package com.mirefen.sport.bean;

/**
 * Spinner entry: an id with the name that is shown.
 */
public class SpinnerItem {
    private String id;
    private String name;

    public SpinnerItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
