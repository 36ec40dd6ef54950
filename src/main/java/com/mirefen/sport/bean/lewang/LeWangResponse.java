/*
 * Holds the student-list reply, where success means ServerNo 200.
 */
package com.mirefen.sport.bean.lewang;

import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncResponse;

import java.util.ArrayList;
import java.util.List;

public class LeWangResponse implements ISyncResponse {
    public int ServerNo;        //服务器响应码
    public String ServerMSg;     //返回信息
    public List<LeWangUser> ServerData;//返回主体数据


    @Override
    public boolean isSuccess() {
        return ServerNo == 200;
    }

    @Override
    public String getErr() {
        return ServerMSg;
    }

    @Override
    public List<IMakeStudent> getIStudents() {
        // Returns a new list on every call, empty when ServerData is null, with the users widened
        // to IMakeStudent.
        ArrayList<IMakeStudent> list = new ArrayList<>();
        if (ServerData != null) {
            list.addAll(ServerData);
        }
        return list;
    }
}
