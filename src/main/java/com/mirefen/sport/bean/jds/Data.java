/*
 * Holds one result row for an upload: exam event code, ID number, remark, score and exam date, all
 * as text. The constructor takes them in that order. JdsUplodaer.convertData fills the ID with the
 * student number, the remark with the result's time, and the date with today's date.
 */
package com.mirefen.sport.bean.jds;

public class Data {
    String ExamEvent;
    String IDNumber;
    String Remark;
    String Score;
    String ExamDate;

    public Data(String examEvent, String IDNumber, String remark, String score, String examDate) {
        ExamEvent = examEvent;
        this.IDNumber = IDNumber;
        Remark = remark;
        Score = score;
        ExamDate = examDate;
    }

    public String getExamEvent() {
        return ExamEvent;
    }

    public void setExamEvent(String examEvent) {
        ExamEvent = examEvent;
    }

    public String getIDNumber() {
        return IDNumber;
    }

    public void setIDNumber(String iDNumber) {
        IDNumber = iDNumber;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getScore() {
        return Score;
    }

    public void setScore(String score) {
        Score = score;
    }

    public String getExamDate() {
        return ExamDate;
    }

    public void setExamDate(String examDate) {
        ExamDate = examDate;
    }
}
