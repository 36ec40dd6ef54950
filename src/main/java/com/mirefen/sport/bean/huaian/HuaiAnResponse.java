/*
 * Maps the reply to the examinee-list request: a success flag, a code in data, the students on
 * success and a per-student result list. getIStudents hands the students on as IMakeStudent
 * entries, and getErr turns a known code into a message.
 */
package com.mirefen.sport.bean.huaian;

import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncResponse;

import java.util.ArrayList;
import java.util.List;

public class HuaiAnResponse implements ISyncResponse {
    boolean success;
    // 返回的code错误码
    String data;
    // 当成功时为学生数据
    List<HuaiAnUser> students;
    // 上传结果列表
    List<HuaiAnCallBack> response;

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String getErr() {
        // A null data is returned as is, because a switch on a String would dereference it.
        if (data == null) {
            return null;
        }
        // Known codes map to fixed texts, for example "301" gives the date-format message; "501"
        // and "502" give the same text, and any other code is returned unchanged.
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

    @Override
    public List<IMakeStudent> getIStudents() {
        // A new list is built on each call, so the result is empty rather than null when no
        // students came back, and changing it leaves the stored students untouched.
        ArrayList<IMakeStudent> list = new ArrayList<>();
        if (students != null) {
            list.addAll(students);
        }
        return list;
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

    public List<HuaiAnUser> getStudents() {
        return students;
    }

    public void setStudents(List<HuaiAnUser> students) {
        this.students = students;
    }
}
