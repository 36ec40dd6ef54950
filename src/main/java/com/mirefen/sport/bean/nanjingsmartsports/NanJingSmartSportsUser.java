/*
 * Extends the inherited user-to-student mapping by also copying cardId into the student's cardNum,
 * so a reply without cardId sets cardNum to null over whatever the parent mapping put there.
 */
package com.mirefen.sport.bean.nanjingsmartsports;

import com.mirefen.sport.bean.hubei.HuBeiUser;
import com.mirefen.sport.db.entities.Student;

public class NanJingSmartSportsUser extends HuBeiUser {
    public String cardId;

    @Override
    public Student makeStudent() {
        Student student = super.makeStudent();
        student.cardNum = cardId;
        return student;
    }
}
