package com.mirefen.sport.bean.antakids;

import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncResponse;

import java.util.ArrayList;
import java.util.List;

public class AntaKidsResponse implements ISyncResponse {
    List<AntaKidsCallBack> response;
    boolean success;
    String data;
    List<AntaKidsUser> students;

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String getErr() {
        // Maps the server's numeric code in data to a readable message; a code not listed here is
        // returned as it came. A null data is returned as null, since switch on a null String raises
        // NullPointerException.
        if (data == null) return null;
        switch (data){
            case "000": return "参数为空";
            case "100": return "没有权限";
            case "200":return "找不到项目";
            case "300":return "找不到日期";
            case "301":return "日期格式不正确";
            case "400":return "学生不存在";
            case "500":return "组不存在";
            // Codes 501 and 502 fall through to the same message.
            case "501":
            case "502":return "组内不正确";
            case "600":return "成绩不正确";
        }
        return data;
    }

    @Override
    public List<IMakeStudent> getIStudents() {
        // Always returns a new list, empty when the response carried no students, so callers never
        // get null.
        ArrayList<IMakeStudent> list=new ArrayList<>();
        if (students!=null)
            list.addAll(students);
        return list;
    }

    public List<AntaKidsCallBack> getResponse() {
        return response;
    }

    public void setResponse(List<AntaKidsCallBack> response) {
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

    public List<AntaKidsUser> getStudents() {
        return students;
    }

    public void setStudents(List<AntaKidsUser> students) {
        this.students = students;
    }
}
