/*
 * Parses the student-info reply: a status code of 200 marks success, the message serves as the
 * error text, and each returned card user turns itself into a local Student record through
 * makeStudent.
 */
package com.mirefen.sport.bean.superfun;

import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncResponse;
import com.mirefen.sport.db.entities.Student;

import java.util.ArrayList;
import java.util.List;

public class SuperFunResponse implements ISyncResponse {
    public int serverNo;
    public String serverMsg;
    /**
     * Not public, yet Gson still fills it by reflection; callers reach it only through
     * getIStudents.
     */
    List<SuperFunCardUser> serverData;

    @Override
    public boolean isSuccess() {
        return serverNo == 200;
    }

    @Override
    public String getErr() {
        return serverMsg;
    }

    @Override
    public List<IMakeStudent> getIStudents() {
        ArrayList<IMakeStudent> list = new ArrayList<>();
        // A missing or empty serverData gives an empty list, never null.
        if (serverData != null && serverData.size() > 0)
            list.addAll(serverData);
        return list;
    }

    public class SuperFunCardUser implements IMakeStudent {
        public String sex;
        public String className;
        public String studentName;
        public String studentId;
        public String grade;

        @Override
        public Student makeStudent() {
            Student student = new Student();
            // studentId becomes the student number and the grade string goes to gradeId unchanged.
            student.stuNum = studentId;
            student.sexId = sex;
            student.setSex();
            student.gradeId = grade;
            student.classNo = className;
            student.name = studentName;
            // The same className value fills both classNo and className.
            student.className = className;
            return student;
        }
    }
}
