/*
 * Builds the request that fetches the examinee list. It fills in a default MAC and school number
 * when they are missing and copies them into ExamSite and UserKey. It then sends this object as
 * the JSON body to a path read from preferences.
 */
package com.mirefen.sport.bean.jiankangkuaiche;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.huaian.HuaiAnRequest;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class JianKangKuaiCheRequest extends HuaiAnRequest {
    /**
     * 应用编号
     */
    String appId;

    public JianKangKuaiCheRequest() {
    }

    public JianKangKuaiCheRequest(String examDate, String examEvent) {
        super(examDate, examEvent);
    }

    @Override
    public RequestParams getRequestParams() {
        appId = "1002";
        List<HuaiAnRequest> requests = new ArrayList<>();
        // These defaults are written into the shared Machine, so later readers of mac and
        // schoolNum see them too.
        if (TextUtils.isEmpty(Machine.getInstance().mac)) {
            Machine.getInstance().setMac("JKKC-TS-01");
        }
        if (TextUtils.isEmpty(Machine.getInstance().schoolNum)) {
            Machine.getInstance().setSchoolNum("111");
        }
        ExamSite = Machine.getInstance().schoolNum;
        UserKey = Machine.getInstance().mac;
        requests.add(this);
        RequestParams params = new RequestParams(Machine.getInstance().url + getMethod());
        params.addHeader("content-encoding", "gzip");
        params.addHeader("Content-Type", "application/json;utf-8");
        params.addHeader("Content-Disposition", "form-data");
        String reqJson = new Gson().toJson(requests);
        // Serializing a one-element list gives "[{...}]", and dropping the first and last
        // characters leaves just the object.
        params.setBodyContent(reqJson.substring(1, reqJson.length() - 1));
        params.setConnectTimeout(120000);
        params.setReadTimeout(120000);
        return params;
    }

    @Override
    public String getMethod() {
        // The ETREQUEST preference can override the path, and the default is used when that
        // preference is unset.
        String method = SPUtils.getInstance().getString("ETREQUEST", "exam-layout/GetExamineeList");
        if (Machine.getInstance().url.endsWith("/"))
            return method;
        return "/" + method;
    }

}
