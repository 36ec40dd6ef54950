/*
 * One record serves both directions of the exchange. Gson fills it from an examinee-list entry,
 * and makeStudent turns it into a local Student. For uploads, makeUploadUser overwrites the upload
 * fields from a Score record and returns this same instance. The record therefore holds the values
 * of the last score applied to it.
 */
package com.mirefen.sport.bean.antakids;

import com.google.gson.annotations.Expose;
import com.mirefen.sport.annotation.HuaiAnExamEvent;
import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.StudentUtils;

/*
      "SN": "",                 //编号
        "SchoolName": "test",  //学校名称
        "Grade": "10",            //年级
        "ClassNo": "10one",        //班级
        "GroupCode": "DY5",     //组号
        "GroupNo": "99",            //组内号码
        "Name": "20021022",        //姓名
        "Sex": "20021022",             //性别
        "IDNumber": "20021022",   //身份证号码
        "All": "all"
* */
public class AntaKidsUser implements IUploadUser, IMakeStudent {
    @Expose
    String ExamEvent; // 项目
    @Expose
    String Score;   // 成绩
    @Expose
    String DeviceNo;
    @Expose
    String Remark;
    @Expose
    String UserKey;
    String SN;
    String All;
    String SchoolName;
    String Grade;
    String ClassNo;
    @Expose
    String GroupCode;
    @Expose
    String GroupNo;
    @Expose
    String GroupIndex;
    String Name;
    String Sex;
    @Expose
    String IDNumber;

    private final String defaultUserKey = "HAPE";

    public AntaKidsUser() {
    }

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

    public String getSN() {
        return SN;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }

    public String getAll() {
        return All;
    }

    public void setAll(String all) {
        All = all;
    }

    public String getSchoolName() {
        return SchoolName;
    }

    public void setSchoolName(String schoolName) {
        SchoolName = schoolName;
    }

    public String getGrade() {
        return Grade;
    }

    public void setGrade(String grade) {
        Grade = grade;
    }

    public String getClassNo() {
        return ClassNo;
    }

    public void setClassNo(String classNo) {
        ClassNo = classNo;
    }

    public String getGroupCode() {
        return GroupCode;
    }

    public void setGroupCode(String groupCode) {
        GroupCode = groupCode;
    }

    public String getGroupNo() {
        return GroupNo;
    }

    public void setGroupNo(String groupNo) {
        GroupNo = groupNo;
    }

    public String getGroupIndex() {
        return GroupIndex;
    }

    public void setGroupIndex(String groupIndex) {
        GroupIndex = groupIndex;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getIDNumber() {
        return IDNumber;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public void setIDNumber(String IDNumber) {
        this.IDNumber = IDNumber;
    }


    /**
     * Sets the fields on this object instead of building a new one, so calling it again overwrites
     * the previous score's values. IDNumber takes the score's student number, which getStuNum and
     * any later makeStudent then see. Remark takes the score's time.
     */
    @Override
    public IUploadUser makeUploadUser(Score scoreRecord, String examEvent, String mac) {
        GroupCode = scoreRecord.getGroupCode();
        GroupNo = scoreRecord.getGroupNo();
        GroupIndex = scoreRecord.getGroupIndex();
        IDNumber = scoreRecord.getStuNum();
        Score = scoreRecord.getRes();
        UserKey = defaultUserKey;
        ExamEvent = examEvent;
        DeviceNo = mac;

        Remark = scoreRecord.getTime();
        return this;
    }


    @Override
    public String getStuNum() {
        return IDNumber;
    }

    @Override
    public Student makeStudent() {
        Student student = new Student();
        student.stuNum = IDNumber;
        student.schoolName = SchoolName;
        student.gradeId = StudentUtils.getGradeId(Grade);
        student.classNo = ClassNo;
        student.groupCode = GroupCode;
        student.groupNo = GroupNo;
        student.groupIndex = GroupIndex;
        student.name = Name;
        student.sexId = StudentUtils.getSexId(Sex);
        student.sex = Sex;
        student.idCardNo = IDNumber;
        return student;
    }

    @Override
    public String getExameventAnnotationClassPath() {
        return HuaiAnExamEvent.class.getName();
    }
}
