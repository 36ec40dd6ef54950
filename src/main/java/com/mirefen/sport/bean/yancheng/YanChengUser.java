/*
 * One student record used both ways. makeStudent copies downloaded fields into a Student entity.
 * makeUploadUser fills the upload fields from a stored Score, stamping and saving a time when the
 * score has none. @Expose marks sex, stu_no, score, subject_id and upload_time for a Gson built to
 * honour that annotation.
 */
package com.mirefen.sport.bean.yancheng;

import com.google.gson.annotations.Expose;
import com.mirefen.sport.annotation.HuaiAnExamEvent;
import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.StudentUtils;

import java.util.Date;

public class YanChengUser implements IMakeStudent, IUploadUser {
    @Expose
    public int sex;
    public String school_name;
    public String class_name;
    public String grade_name;
    public String student_name;
    @Expose
    public String stu_no;
    @Expose
    public String score;
    @Expose
    public String subject_id;
    @Expose
    public String upload_time;

    @Override
    public Student makeStudent() {
        Student student = new Student();
        student.setSexId(String.valueOf(sex));
        // Sex text is derived from the id set just above, so setSexId must run first.
        student.setSex(StudentUtils.getSexById(student.sexId));
        student.setStuNum(stu_no);
        student.setName(student_name);
        student.setSchoolName(school_name);
        student.setClassName(class_name);
        // The grade name is stored in the grade id field.
        student.setGradeId(grade_name);
        return student;
    }

    @Override
    public IUploadUser makeUploadUser(Score record, String examEvent, String mac) {
        // The same instance is filled and returned, so each call overwrites the previous upload
        // values.
        this.stu_no = record.getStuNum();
        this.subject_id = examEvent;
        this.score = record.getScore();

        // A score without a time gets the current time, formatted by StudentUtils.sdf, and is
        // saved back so later uploads send the same time.
        if (record.getTime() == null) {
            record.time = StudentUtils.sdf.format(new Date(System.currentTimeMillis()));
            this.upload_time = record.getTime();
            MyDBUtils.getDaoSession().getScoreDao().insertOrReplace(record);
        } else {
            this.upload_time = record.getTime();
        }
        return this;
    }

    @Override
    public String getStuNum() {
        return this.stu_no;
    }


    @Override
    public String getExameventAnnotationClassPath() {
        return HuaiAnExamEvent.class.getName();
    }
}
