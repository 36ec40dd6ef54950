package com.mirefen.sport.socket;

import com.mirefen.sport.db.entities.Student;

import java.util.List;

/**
 * PC command STARTS: a batch of students; the first is loaded and started.
 */
public class Mstscs extends SimpleOrder {
    List<Student> data;

    public List<Student> getData() {
        return data;
    }
}
