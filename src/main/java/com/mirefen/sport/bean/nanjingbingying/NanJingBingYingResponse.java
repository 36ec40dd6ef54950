/*
 * Holds the student-list reply, where the code arrives as a string and success means exactly
 * "200". getIStudents hands the students on as IMakeStudent values for conversion.
 */
package com.mirefen.sport.bean.nanjingbingying;

import android.text.TextUtils;

import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncResponse;

import java.util.ArrayList;
import java.util.List;

public class NanJingBingYingResponse implements ISyncResponse {
    public String serverNo;        //服务器响应码	成功200
    public String serverMSg;     //返回信息
    public List<NanJingBingYingUser> serverData;//返回主体数据

    public String getServerNo() {
        return serverNo;
    }

    public void setServerNo(String serverNo) {
        this.serverNo = serverNo;
    }

    public String getServerMSg() {
        return serverMSg;
    }

    public void setServerMSg(String serverMSg) {
        this.serverMSg = serverMSg;
    }

    public List<NanJingBingYingUser> getServerData() {
        return serverData;
    }

    public void setServerData(List<NanJingBingYingUser> serverData) {
        this.serverData = serverData;
    }

    @Override
    public boolean isSuccess() {
        // A null or empty code counts as failure, which also keeps equals from being called on
        // null.
        if (TextUtils.isEmpty(serverNo)) return false;
        return serverNo.equals("200");
    }

    @Override
    public String getErr() {
        return serverMSg;
    }

    @Override
    public List<IMakeStudent> getIStudents() {
        // A new list is returned on every call, empty when serverData is null, so callers can
        // iterate without a null check.
        ArrayList<IMakeStudent> list = new ArrayList<>();
        if (serverData != null) {
            list.addAll(serverData);
        }
        return list;
    }
}
