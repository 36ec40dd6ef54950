/*
 * Interprets the exam server's reply: a success flag, a code in data that getErr turns into a
 * readable message, and a students list handed out as IMakeStudent records for the sync step. The
 * response list is kept alongside through its own getter and setter.
 */
package com.mirefen.sport.bean.sportsworld;

import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncResponse;

import java.util.ArrayList;
import java.util.List;

public class SportsWorldResponse implements ISyncResponse {

    boolean success;
    /**             "data": "000",
     * 000 参数为空
     * 100 没有权限
     * 200 找不到项目
     * 300 找不到日期
     * 301 日期格式不正确
     * 400 学生不存在
     * 500 组不存在
     * 501 组内不正确
     * 502 组内不正确
     * 600 成绩不正确
     * */
    String data;

    //            "students": studentsList,
    List<ResponseUser> students;

    List<SportsWorldCallBack> response;

    public List<SportsWorldCallBack> getResponse() {
        return response;
    }

    public void setResponse(List<SportsWorldCallBack> response) {
        this.response = response;
    }

    @Override
    public boolean isSuccess() {
        return success;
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

    public List<ResponseUser> getStudents() {
        return students;
    }

    public void setStudents(List<ResponseUser> students) {
        this.students = students;
    }

    @Override
    public String getErr() {
        // A null code gives no message; a known code maps to its text, with 501 and 502 sharing
        // one, and any other code comes back as is, so "999" returns "999".
        if (data == null) return null;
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
        // A new list each call; a null students list gives an empty list.
        ArrayList<IMakeStudent> list = new ArrayList<>();
        if (students != null) list.addAll(students);
        return list;
    }
}
