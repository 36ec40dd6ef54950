/*
 * Pairs a class level string with a count, both public and unset.
 */
package com.mirefen.sport.bean;

public class ClassLevelItem {
    public String level;
    public int count;
}
