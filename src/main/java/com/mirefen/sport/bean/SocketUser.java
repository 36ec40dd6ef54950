/*
 * Student record whose string fields are copied onto a new Student by makeStudent.
 */
package com.mirefen.sport.bean;

import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.StudentUtils;

public class SocketUser implements IMakeStudent {
    public String studentid;
    public String icc;
    public String name;
    public String sex;
    public String school;
    public String id;
    public String nation;
    public String stclass;
    public String stclassid;
    public String stgrade;
    public String cstime;

    @Override
    public Student makeStudent() {
        // Each call makes a new Student; sex is kept raw in sexId and also converted through
        // StudentUtils.getSexById, icc becomes cardNum, id becomes idCardNo and cstime becomes
        // birthDay.
        Student s = new Student();
        s.stuNum = studentid;
        s.idCardNo = id;
        s.name = name;
        s.sex = StudentUtils.getSexById(sex);
        s.sexId = sex;
        s.nationId = nation;
        s.className = stclass;
        s.classNo = stclassid;
        s.gradeId = stgrade;
        s.schoolName = school;
        s.cardNum = icc;
        s.birthDay = cstime;
        return s;
    }
}
