/*
 * Table mapping with getters and setters, so one row links one module template to one student.
 */
package com.mirefen.sport.finger;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Row of FINGER.db: the template number in the module (f_id) and the student number it belongs to.
 */
@Table(name = "finger")
public class Finger {
    /**
     * autoGen lets the database assign id on insert, so new rows leave it at 0.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "f_id")
    private int fId;
    @Column(name = "stu_num")
    private String stuNum;

    /**
     * xUtils needs this no-argument constructor to create rows when reading the table.
     */
    public Finger() {
    }

    public Finger(int fId, String stuNum) {
        this.fId = fId;
        this.stuNum = stuNum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFId() {
        return fId;
    }

    public void setFId(int fId) {
        this.fId = fId;
    }

    public String getStuNum() {
        return stuNum;
    }

    public void setStuNum(String stuNum) {
        this.stuNum = stuNum;
    }
}
