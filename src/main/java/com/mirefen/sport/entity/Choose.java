package com.mirefen.sport.entity;

/**
 * One picker entry: shown name and its id (a number as text). Entries sort by numeric id.
 */
public class Choose implements Comparable<Choose> {
    private String name;
    private String id;

    public Choose(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    @Override
    public int compareTo(Choose o) {
        try {
            return Long.compare(Long.parseLong(id), Long.parseLong(o.id));
        } catch (NumberFormatException e) {
            return id.compareTo(o.id);
        }
    }
}
