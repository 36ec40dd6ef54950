package com.mirefen.sport.socket;

import com.mirefen.sport.db.entities.Student;

/**
 * PC command START: one student to load and start testing.
 */
public class Mstsc extends SimpleOrder {
    Student data;

    public Student getData() {
        return data;
    }
}
