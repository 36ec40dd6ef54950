/*
 * Carries one examinee record for the exam server in both directions: entries of a student-list
 * reply are turned into local Student rows by makeStudent, and the Score constructor fills the
 * identity and result fields for sending a result back. Fields marked @Expose are the ones a Gson
 * instance restricted to exposed fields reads and writes; the others stay plain state.
 */
package com.mirefen.sport.bean.sportsworld;

import com.google.gson.annotations.Expose;
import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;

public class ResponseUser implements IMakeStudent {
    @Expose
    String UserKey;
    @Expose
    String DeviceNo;
    @Expose
    String ExamEvent;
    @Expose
    String Score;
    @Expose
    String Remark;
        /*
    归属学校名称
     */
    String schoolName;
    /*
    班级号
     */
    String classNo;
    /*

    学生考号
     */
    @Expose
    String groupCode;
    /*
    姓名
     */
    String name;
        /*
    身份证号
     */
    @Expose
    String idnumber;

    /*
    顺序号

     */
    @Expose
    int groupIndex;
    /**
     * Not copied by makeStudent; getSN and setSN read and write it.
     */
    int sn;
    /*
    班级总人数
     */
    int all;
    /*性别
      0=女，1=男
     */
    int sex;
    /*
    年级
     */
    int grade;
    /*
     组
     */
    @Expose
    int groupNo;

    public String getUserKey() {
        return UserKey;
    }

    public void setUserKey(String userKey) {
        UserKey = userKey;
    }

    public String getExamEvent() {
        return ExamEvent;
    }

    public void setExamEvent(String examEvent) {
        ExamEvent = examEvent;
    }

    public String getScore() {
        return Score;
    }

    public void setScore(String score) {
        Score = score;
    }

    public String getDeviceNo() {
        return DeviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        DeviceNo = deviceNo;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    /**
     * Builds an outgoing record from a stored Score: the tag becomes groupCode, the student number
     * becomes idnumber, and the result text is shaped by the current machine's device type.
     */
    public ResponseUser(Score score) {
        groupCode = score.getTag();
        idnumber = score.getStuNum();
        switch (Machine.getInstance().deviceType) {
            // Device type 24 sends the result behind a fixed prefix, so res "12.5" becomes
            // "00:00:12.5"; all other types send res as is.
            case 24:
                this.Score="00:00:" + score.getRes();
                break;
            case Constant.DeviceType.StandingLongJumpPro:
            default:
                this.Score = score.getRes();
                break;
        }
    }

    /**
     * Leaves every field at its default, for records filled in afterwards.
     */
    public ResponseUser() {
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {

    }


    public String getClassNo() {
        return classNo;
    }

    public void setClassNo(String classNo) {
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {

    }

    public String getIDNumber() {
        return idnumber;
    }

    public int getSN() {
        return sn;
    }

    public void setSN(int SN) {
        this.sn = SN;
    }

    public int getAll() {
        return all;
    }

    public void setAll(int all) {

    }

    /**
     * Returns the numeric grade as text, so an unset grade reads "0".
     */
    public String getGrade() {
        return String.valueOf(grade);
    }

    public void setGrade(int grade) {

    }

    public int getGroupNo() {
        return groupNo;
    }

    public void setGroupNo(int groupNo) {

    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {

    }

    /**
     * Maps the stored code to the student sex id: 0 gives "2", and any other value, including an
     * unexpected one such as 5, gives "1".
     */
    public String getSex() {
        return sex == 0 ? "2" : "1";
    }

    public void setSex(int sex) {
    }


    public void setIDNumber(String IDNumber) {
        idnumber = IDNumber;
    }

    @Override
    public Student makeStudent() {
        Student student = new Student();
        student.stuNum = idnumber;
        student.schoolName = schoolName;
        student.classNo = classNo;
        student.gradeId = String.valueOf(grade);
        student.groupNo = String.valueOf(groupNo);
        student.groupIndex = String.valueOf(groupIndex);
        student.groupCode = groupCode;
        student.name = name;
        student.sexId = getSex();
        return student;
    }
}
