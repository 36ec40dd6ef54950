/*
 * Carries one examinee in both directions: the examinee list fills its student fields, and
 * makeStudent copies them into a local Student record. Before the record is sent back,
 * makeUploadUser overwrites its upload fields from a stored Score. The score text is reshaped by
 * the machine's device type: vision results become the JSON of an Eye, and height-weight results
 * lose their units. The @Expose marks only limit serialization when Gson is built to exclude
 * unmarked fields.
 */
package com.mirefen.sport.bean.huaian;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.mirefen.sport.annotation.HuaiAnExamEvent;
import com.mirefen.sport.bean.Eye;
import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.StudentUtils;

public class HuaiAnUser implements IUploadUser, IMakeStudent {
    /**
     * Copied into UserKey by makeUploadUser, so each upload carries this key whatever was
     * received.
     */
    final private String defaultUserKey = "HAPE";// 默认加密方式
    @Expose
    public String UserKey;// 加密方式

    @Expose
    public String ExamEvent;// 考试项目

    @Expose
    public String Score;// 成绩
    @Expose
    public String DeviceNo;// 设备号
    @Expose
    public String Remark;// 预留字段,考试时间

    @Expose
    public String videoPath;// 视频路径


    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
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

    // 学生属性
    public String SN;// 序号
    public String All;// 序号2
    public String SchoolName;// 学校名字
    public String Grade;// 年级
    public String ClassNo;// 班级序号
    @Expose
    public String GroupCode;// 设备分组号
    @Expose
    public String GroupNo;// 组号
    @Expose
    public String GroupIndex;// 组内顺序
    public String Name;// 姓名

    @Expose
    public String IDNumber;// 身份证号
    public String Sex;// 性别
    public String CardID;// 自定义号
    @Expose
    public String Photo;// 照片id
    @Expose
    public String examDate;// 考试日期
    /**
     * Unlike examDate, which makeUploadUser derives from the score time, this value is what
     * makeStudent stores as the student's exam date.
     */
    public String examDateAlias;

    public String startTime;// 考试开始时间
    public String endTime;// 考试结束时间
    public String video;

    public HuaiAnUser() {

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

    public String getCardID() {
        return CardID;
    }

    public void setCardID(String cardID) {
        CardID = cardID;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * 根据成绩填充上传数据
     *
     * @param s
     * @param examEvent
     * @param mac
     * @return
     */
    @Override
    public IUploadUser makeUploadUser(Score s, String examEvent, String mac) {
        // Mutates and returns this same instance, so an uploaded HuaiAnUser loses the group values
        // it was received with; student fields such as Name and SchoolName are kept.
        this.GroupCode = s.getGroupCode();
        this.GroupNo = s.getGroupNo();
        this.GroupIndex = s.getGroupIndex();
        this.IDNumber = s.getStuNum();
        // The device type is read from the shared Machine instance on each call, so the same Score
        // yields different text on different devices.
        if (Machine.getInstance().deviceType == Constant.DeviceType.EyesightCheckPro) {
            // 视力设备
            String[] ress = s.getRes().split(",");
            String leftEyeBare = ress[0].substring(3, 6);
            String leftEyeStrand = s.getRes2().split(" ")[0];
            String rightEyeBare = ress[1].substring(3, 6);
            String rightEyeStrand = s.getRes2().split(" ")[1];
            Eye eye = new Eye(leftEyeBare, rightEyeBare, leftEyeStrand, rightEyeStrand);
            this.Score = new Gson().toJson(eye);
        } else if (Machine.getInstance().deviceType == Constant.DeviceType.HeightAndWeightPro) {
            // 身高体重
            this.Score = s.getRes().replace("cm", "").replace("  ", " ").replace("kg", "");
        } else {
            // Any other device uploads the stored result text unchanged.
            this.Score = s.getRes();
        }
        this.UserKey = defaultUserKey;
        this.ExamEvent = examEvent;
        this.DeviceNo = mac;
        // Remark gets the full time text, while examDate keeps only the part before the first
        // space and is "" when the time is null or empty.
        this.Remark = s.getTime();// 设置考试的时间
        this.examDate = TextUtils.isEmpty(s.getTime()) ? "" : s.getTime().split(" ")[0];
        // A timeMap such as "t1,t2" gives startTime t1 and endTime t2; without a comma both keep
        // their previous values.
        if (s.getTimeMap() != null && s.getTimeMap().contains(",")) {
            String[] times = s.getTimeMap().split(",");
            startTime = times[0];
            endTime = times[1];
        }
        this.videoPath = s.getVideoPath();
        return this;
    }

    @Override
    public String getStuNum() {
        // 我这里是身份证号
        return IDNumber;
    }

    @Override
    public Student makeStudent() {
        Student student = new Student();
        // Both stuNum and idCardNo come from IDNumber. Grade and sex text go through StudentUtils
        // to become ids, and the sex text is also kept as it is.
        student.stuNum = this.IDNumber;// 必须的
        student.schoolName = this.SchoolName;
        student.gradeId = StudentUtils.getGradeId(this.Grade);
        student.classNo = this.ClassNo;
        student.groupCode = this.GroupCode;
        student.groupNo = this.GroupNo;
        student.groupIndex = this.GroupIndex;
        student.name = this.Name;
        student.sexId = StudentUtils.getSexId(this.Sex);
        student.sex = Sex;
        student.idCardNo = this.IDNumber;
        student.examDate = this.examDateAlias;
        student.cardNum = this.CardID;
        student.imageUrl = Photo;
        return student;
    }

    @Override
    public String getExameventAnnotationClassPath() {
        return HuaiAnExamEvent.class.getName();
    }

}
