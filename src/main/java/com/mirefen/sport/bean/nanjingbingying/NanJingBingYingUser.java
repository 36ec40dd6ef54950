package com.mirefen.sport.bean.nanjingbingying;

import com.mirefen.sport.annotation.NanJingBingYingExamEvent;
import com.mirefen.sport.bean.lewang.LeWangUser;
import com.mirefen.sport.db.entities.Student;

/**
 * <pre>
 *   与乐王的数据相同，另带头像路径和身份证号
 * </pre>
 */
public class NanJingBingYingUser extends LeWangUser {
    /**
     * 头像上传目录，拼接 picPath 得到头像地址
     */
    static  final String head_url ="http://www.upload-host.example/eduTest/static/upload/";

    public String picPath;
    public String  idno;

    @Override
    public Student makeStudent() {
        Student student = new Student();
        student.stuNum = student_id;
        student.schoolName = schoolName;
        student.gradeId = grade;
        student.name = studentName;
        student.classNo = className;
        student.sex = sex;
        student.cardNum = cardNum;
        // The image address is the fixed prefix followed by picPath. If picPath is null, no URL
        // is set.
        student.imageUrl = picPath == null ? null : head_url+picPath;
        student.idCardNo = idno;

        return student;
    }

    @Override
    public String getExameventAnnotationClassPath() {
        return NanJingBingYingExamEvent.class.getName();
    }
}
