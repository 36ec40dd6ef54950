/*
 * Holds a key and a value as public fields, with a getter and setter for each and an empty
 * constructor that leaves both null.
 */
package com.mirefen.sport.db.entities;

/**
 * Key/value row for database bookkeeping (e.g. key_update_db_tag).
 */
public class Metadata {
    public String key;
    public String value;

    public Metadata(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public Metadata() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
