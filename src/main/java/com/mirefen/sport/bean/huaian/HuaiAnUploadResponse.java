/*
 * Maps the reply to a score upload and serves as both a sync response and an upload response.
 * Besides the code in data, it keeps a message text that getErr and getData fall back to when data
 * is null or empty. getResponse gives the per-student results as HuaiAnCallBack entries.
 */
package com.mirefen.sport.bean.huaian;

import com.blankj.utilcode.util.StringUtils;
import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncResponse;
import com.mirefen.sport.bean.IUploadResponse;

import java.util.ArrayList;
import java.util.List;

public class HuaiAnUploadResponse implements ISyncResponse , IUploadResponse {
    boolean success;
    // 返回的code错误码
    String data;
    String message;
    List<HuaiAnUser> students;
    List<HuaiAnCallBack> response;


    public List<HuaiAnCallBack> getResponse() {
        return response;
    }

    public void setResponse(List<HuaiAnCallBack> response) {
        this.response = response;
    }


    public boolean isSuccess() {
        return success;
    }

    public String getErr() {
        // A null or empty data falls back to message, as getData() does.
        if (StringUtils.isEmpty(data))
            return message;
        // Same code table as HuaiAnResponse: "600" gives the score message, "501" and "502" share
        // one text, and unknown codes come back as they are.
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
                return "组内不正确";
            case "502":
                return "组内不正确";
            case "600":
                return "成绩不正确";
            default:
                return data;
        }
    }

    /**
     * Copies the students into a new list, which is empty when none came back, so callers never
     * get null from it.
     */
    public List<IMakeStudent> getIStudents() {
        ArrayList<IMakeStudent> list = new ArrayList<>();
        if (students != null) {
            list.addAll(students);
        }
        return list;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * With data "" and message set, this returns the message text, so callers may get a message
     * instead of a code.
     */
    public String getData() {
        if(StringUtils.isEmpty(data))
            return message;
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<HuaiAnUser> getStudents() {
        return students;
    }

    public void setStudents(List<HuaiAnUser> students) {
        this.students = students;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
