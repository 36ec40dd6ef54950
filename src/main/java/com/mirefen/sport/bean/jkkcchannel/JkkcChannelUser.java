/*
 * Holds one examinee's result in the channel upload format. The HuaiAnUser constructor copies exam
 * number, project, score, plan, remark, times and video path from an upload user. It also adds
 * this device's unique ID and reformats E014 scores, while the empty constructor leaves every
 * field null for setters.
 */
package com.mirefen.sport.bean.jkkcchannel;

import com.blankj.utilcode.util.DeviceUtils;
import com.mirefen.sport.bean.huaian.HuaiAnUser;

public class JkkcChannelUser {
    String achievement;
    String deviceNo;
    String examNumber;
    String planId;
    String projectNumber;
    String remark;
    String startTime;//开始时间
    String endTime;//结束时间
    String videoPath;//视频路径

    public JkkcChannelUser(HuaiAnUser user) {
        // The ID number is sent as the exam number.
        this.examNumber = user.getIDNumber();
        this.projectNumber = user.getExamEvent();
        // A null project number throws here. For E014, a score containing ":" is cut to its first
        // five characters, so "01:23:45" becomes "01.23". A shorter score is kept whole.
        if (projectNumber.equals("E014")) {
            // getScore must not be null here because contains is called on it. A short score such
            // as "1:23" still has its colon replaced, giving "1.23".
            if (user.getScore().contains(":")) {
                this.achievement = user.getScore().substring(0, Math.min(5, user.getScore().length())).replace(":", ".");
            } else {
                this.achievement = user.getScore();
            }
        } else {
            this.achievement = user.getScore();
        }
        // The device number comes from the Android device, not from the user object.
        this.deviceNo = DeviceUtils.getUniqueDeviceId();
        // The plan ID is the user's key, which for JianKangKuaiCheUser is the key based on the
        // exam date.
        this.planId = user.getUserKey();
        this.remark = user.getRemark();
        // Start time, end time and video path are copied unchanged, without checks.
        startTime=user.getStartTime();
        endTime=user.getEndTime();
        videoPath=user.getVideoPath();
    }

    public JkkcChannelUser() {
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getExamNumber() {
        return examNumber;
    }

    public void setExamNumber(String examNumber) {
        this.examNumber = examNumber;
    }

    public String getProjectNumber() {
        return projectNumber;
    }

    public void setProjectNumber(String projectNumber) {
        this.projectNumber = projectNumber;
    }

    public String getAchievement() {
        return achievement;
    }

    public void setAchievement(String achievement) {
        this.achievement = achievement;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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
}
