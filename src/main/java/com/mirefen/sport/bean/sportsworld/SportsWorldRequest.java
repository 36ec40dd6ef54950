/*
 * Builds the POST that asks the exam server for the examinee list, sending the school number and
 * an MD5 check value as a JSON body.
 */
package com.mirefen.sport.bean.sportsworld;

import com.blankj.utilcode.util.EncryptUtils;
import com.google.gson.Gson;
import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.Machine;

import org.xutils.http.RequestParams;

public class SportsWorldRequest implements ISyncRequest {
    String ExamSite;
    String UserKey;

    public String getExamSite() {
        return ExamSite;
    }

    public void setExamSite(String examSite) {
        ExamSite = examSite;
    }

    public String getUserKey() {
        return UserKey;
    }

    public void setUserKey(String userKey) {
        UserKey = userKey;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams(Machine.getInstance().url + getMethod());
        params.addHeader("content-encoding", "gzip");
        params.addHeader("Content-Type", "application/json");
        params.addHeader("Content-Disposition", "form-data");
        // 设置验证项
        this.ExamSite = Machine.getInstance().schoolNum;
        this.UserKey = EncryptUtils.encryptMD5ToString(ExamSite + "salt");
        String msg = new Gson().toJson(this);
        params.setBodyContent(msg);
        return params;
    }

    @Override
    public String getMethod() {
        return "/GetExamineeList";
    }

    @Override
    public boolean isPost() {
        return true;
    }
}
