package com.mirefen.sport.bean.jds;

/**
 * One student of the socket roster; the capitalised names are the JSON keys.
 */
public class User {
    String IDNumber;
    String Name;
    String Sex;

    public String getIDNumber() {
        return IDNumber;
    }

    public String getName() {
        return Name;
    }

    public String getSex() {
        return Sex;
    }
}
