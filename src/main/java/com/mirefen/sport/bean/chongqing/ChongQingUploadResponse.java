/*
 * Parses a score-upload reply with the same shape as the examinee-list reply, so one object serves
 * as both a sync and an upload response. success gives the outcome, getErr turns the code in data
 * into a message, and response carries HuaiAnCallBack entries for callers.
 */
package com.mirefen.sport.bean.chongqing;

import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncResponse;
import com.mirefen.sport.bean.IUploadResponse;
import com.mirefen.sport.bean.huaian.HuaiAnCallBack;

import java.util.ArrayList;
import java.util.List;

public class ChongQingUploadResponse implements ISyncResponse, IUploadResponse {

    public boolean success;
    public String data;
    public List<ChongQingUser> students;
    public List<HuaiAnCallBack> response;

    @Override
    public String getErr() {
        // A null data returns null; a code not listed, such as "700", comes back unchanged.
        if (data == null) return null;
        // This code table is duplicated in ChongQingResponse.getErr, and the two must be changed
        // together for both replies to read alike.
        switch (data) {
            case "000":
                return "参数为空";
            case "100":
                return "没有权限";
            case "200":
                return "找不到项目";
            case "300":
                return "找不到日期";
            case "301":
                return "日期格式不正确";
            case "400":
                return "学生不存在";
            case "500":
                return "组不存在";
            case "501":
            case "502":
                return "组内不正确";
            case "600":
                return "成绩不正确";
        }
        return data;
    }

    @Override
    public List<IMakeStudent> getIStudents() {
        ArrayList<IMakeStudent> iMakeStudentArrayList = new ArrayList<>();
        // A reply with no students array gives an empty list, not null.
        if (students != null)
            iMakeStudentArrayList.addAll(students);
        return iMakeStudentArrayList;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    public List<HuaiAnCallBack> getResponse() {
        return response;
    }

    public void setResponse(List<HuaiAnCallBack> response) {
        this.response = response;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<ChongQingUser> getStudents() {
        return students;
    }

    public void setStudents(List<ChongQingUser> students) {
        this.students = students;
    }
}
