/*
 * Converts a stored Score into one upload record: student id, raw result, converted score, event
 * code, exam time as epoch milliseconds and grade. makeUploadUser takes the event code from its
 * string argument, while makeUploadHeightUser fixes it to 19; both fill and return this same
 * object and clear remark.
 */
package com.mirefen.sport.bean.superfun;

import com.mirefen.sport.annotation.HuBeiExamEvent;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.utils.StudentUtils;

import java.text.ParseException;

public class SuperFunUser implements IUploadUser {
    public String studentId;
    public String gradeId;
    public int examEvent;
    public String examData;
    public String score_1;
    public String score_2;
    public String remark = "正常";

    @Override
    public IUploadUser makeUploadUser(Score r, String examEvent, String mac) {
        studentId = r.getStuNum();
        score_1 = r.getRes();
        // A non-numeric event string leaves examEvent at its previous value, which is 0 on a new
        // object.
        if (MyRegexUtils.checkIsDigit(examEvent))
            this.examEvent = Integer.parseInt(examEvent);

        // With no stored time, or one StudentUtils.sdf cannot parse, the current time is sent
        // instead, so examData is never null.
        if (r.getTime() == null)
            this.examData = String.valueOf(System.currentTimeMillis());
        else {
            try {
                long time = StudentUtils.sdf.parse(r.getTime()).getTime();
                this.examData = String.valueOf(time);
            } catch (ParseException e) {
                e.printStackTrace();
                this.examData = String.valueOf(System.currentTimeMillis());
            }
        }

        score_2 = r.resultScore;
        remark = "";
        // A null grade becomes an empty string; r.getStudent() must not return null here.
        gradeId = r.getStudent().gradeId == null ? "" : r.getStudent().gradeId;
        return this;
    }

    /**
     * Same steps as makeUploadUser except that the event code is fixed and needs no digit check.
     */
    public IUploadUser makeUploadHeightUser(Score r, String mac) {
        studentId = r.getStuNum();
        score_1 = r.getRes();
        examEvent = 19;

        if (r.getTime() == null)
            this.examData = String.valueOf(System.currentTimeMillis());
        else {
            try {
                long time = StudentUtils.sdf.parse(r.getTime()).getTime();
                this.examData = String.valueOf(time);
            } catch (ParseException e) {
                e.printStackTrace();
                this.examData = String.valueOf(System.currentTimeMillis());
            }
        }

        score_2 = r.resultScore;
        remark = "";
        gradeId = r.getStudent().gradeId == null ? "" : r.getStudent().gradeId;
        return this;
    }

    @Override
    public String getStuNum() {
        return studentId;
    }

    @Override
    public String getExameventAnnotationClassPath() {
        return HuBeiExamEvent.class.getName();
    }
}
