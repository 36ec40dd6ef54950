/*
 * Parses the student-list reply: status 200 means success, the error text is whichever message
 * field is set, and the student entries are returned as IMakeStudent items.
 */
package com.mirefen.sport.bean.hubei;

import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncResponse;

import java.util.ArrayList;
import java.util.List;

public class HuBeiResponse implements ISyncResponse {
    // 状态码
    public int serverNo;
    // 消息
    public String serverMSg;
    // 消息  有的时候返回此字段，有的时候返回的是 serverMsg
    public String serverMsg;
    // 数据
    public List<HuBeiUser> serverData;

    @Override
    public boolean isSuccess() {
        if (serverNo == 200)
            return true;
        return false;
    }

    @Override
    public String getErr() {
        // Prefers serverMSg and falls back to serverMsg, so either spelling is reported.
        return serverMSg == null ? serverMsg : serverMSg;
    }

    @Override
    public List<IMakeStudent> getIStudents() {
        ArrayList<IMakeStudent> list = new ArrayList<>();
        // A missing serverData gives an empty list rather than null.
        if (serverData != null)
            list.addAll(serverData);
        return list;
    }
}
