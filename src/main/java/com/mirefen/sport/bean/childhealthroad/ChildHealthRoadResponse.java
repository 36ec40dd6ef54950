/*
 * Holds the parsed reply to the examinee-list request and turns each returned student into a local
 * Student record. isSuccess compares the success string with "true", data carries the error text,
 * and getIStudents gives callers the Students list as IMakeStudent so each entry builds its own
 * Student.
 */
package com.mirefen.sport.bean.childhealthroad;

import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncResponse;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.StudentUtils;

import java.util.ArrayList;
import java.util.List;

public class ChildHealthRoadResponse implements ISyncResponse {
    public String success; //是否成功
    public String data; //错误信息
    public List<Students> students;

    @Override
    public boolean isSuccess() {
        // success is a String, so only the exact lowercase "true" counts, and a reply with no
        // success field leaves it null and this call throws.
        return success.equals(String.valueOf(true));
    }

    @Override
    public String getErr() {
        return data;
    }

    @Override
    public List<IMakeStudent> getIStudents() {
        List<IMakeStudent> list = new ArrayList<>();
        // A reply with no students array gives an empty list, never null.
        if (students != null) {
            list.addAll(students);
        }
        return list;
    }

    public class Students implements IMakeStudent {
        public String SchoolName; //单位名称
        public String Name;//姓名
        public String Sex;//性别
        public String Grade; //年级
        public String IDNumber;//学生编号
        public String ClassNo;//班级
        public String SN;
        public String CardID;
        public String All;


        @Override
        public Student makeStudent() {
            // Sex is stored both as text and as the id from StudentUtils.getSexId; SN and All are
            // not copied.
            Student s = new Student();
            s.stuNum = IDNumber;
            s.name = Name;
            s.sex = Sex;
            s.classNo = ClassNo;
            s.gradeId = StudentUtils.getGradeId(Grade);
            s.schoolName = SchoolName;
            s.setSexId(StudentUtils.getSexId(Sex));
            s.cardNum = CardID;
            return s;
        }
    }


}
