package com.mirefen.sport.bean.lewang;

import com.mirefen.sport.annotation.LeWangExamEvent;
import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.hubei.HuBeiUser;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.StudentUtils;

/**
 * A student of the LeWang roster (ServerData) and one record of the score upload (request).
 * The field names are the JSON keys.
 */
public class LeWangUser implements IMakeStudent, IUploadUser {
    public String schoolName;
    public String grade;
    public String className;
    public String studentName;
    public String student_id;
    public String sex;
    public String cardNum;

    public int examEvent;
    public float score_1;
    public float score_2;
    public String examData;

    @Override
    public Student makeStudent() {
        Student student = new Student();
        student.stuNum = student_id;
        student.schoolName = schoolName;
        student.gradeId = StudentUtils.getGradeId(grade);
        student.classNo = className;
        student.name = studentName;
        student.sex = sex;
        student.sexId = StudentUtils.getSexId(sex);
        student.cardNum = cardNum;
        return student;
    }

    /**
     * The score is converted the same way as for HuBei (height/weight split, min-sec to seconds,
     * exam time in milliseconds).
     */
    @Override
    public IUploadUser makeUploadUser(Score score, String examEventCode, String mac) {
        HuBeiUser u = new HuBeiUser();
        u.makeUploadUser(score, examEventCode, mac);
        student_id = u.studentId;
        examEvent = u.examEvent;
        score_1 = u.score_1;
        score_2 = u.score_2;
        examData = u.examData;
        return this;
    }

    @Override
    public String getStuNum() {
        return student_id;
    }

    @Override
    public String getExameventAnnotationClassPath() {
        return LeWangExamEvent.class.getName();
    }
}
