/*
 * Reads the card-lookup reply. Success is code 0, and msg serves as the error. data holds at most
 * one user, which getIStudents wraps in a list of zero or one entries.
 */
package com.mirefen.sport.bean.cangao;

import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncResponse;
import com.mirefen.sport.db.entities.Student;

import java.util.ArrayList;
import java.util.List;

public class CanGaoResponse implements ISyncResponse {
    public int code;
    public String msg;
    public ResponseUser data;

    @Override
    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String getErr() {
        return msg;
    }

    @Override
    public List<IMakeStudent> getIStudents() {
        ArrayList<IMakeStudent> list = new ArrayList<>();
        if (data != null) {
            list.add(data);
        }
        return list;
    }

    /**
     * Non-static inner class, so every ResponseUser is tied to an enclosing CanGaoResponse.
     */
    public class ResponseUser implements IMakeStudent {
        public int gender;
        public String name, number;

        @Override
        public Student makeStudent() {
            // The numeric gender becomes sexId as text, for example 1 becomes "1". Grade and class
            // get a fixed literal. setSex() runs after sexId is assigned.
            Student student = new Student();
            student.stuNum = number;
            student.name = name;
            student.sexId = String.valueOf(gender);
            student.setGrade("示例");
            student.setClassName("示例");
            student.setSex();
            return student;
        }
    }
}
