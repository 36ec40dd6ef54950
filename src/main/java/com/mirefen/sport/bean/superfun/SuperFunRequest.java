/*
 * Builds the POST that asks the server for student info: the configured base URL plus the exam
 * path, with this object itself serialized to JSON as the body, so deviceNum and the request list
 * are what the server receives.
 */
package com.mirefen.sport.bean.superfun;

import android.util.Log;

import com.google.gson.Gson;
import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.Machine;

import java.util.List;

import org.xutils.http.RequestParams;

public class SuperFunRequest implements ISyncRequest {
    public String deviceNum;
    public List<SuperFunCode> request;

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams(Machine.getInstance().url + getMethod());
        // deviceNum is set just before serialization so the JSON always carries the current device
        // MAC.
        deviceNum = Machine.getInstance().mac;
        String json = new Gson().toJson(this);
        params.setBodyContent(json);
        Log.i("xxx56", "json:" + json);
        return params;
    }

    @Override
    public String getMethod() {
        // A base URL ending in '/' gets the path without its leading slash, so exactly one slash
        // joins them.
        if (Machine.getInstance().url.endsWith("/"))
            return "exam/getStudentInfo.json";
        else
            return "/exam/getStudentInfo.json";
    }

    @Override
    public boolean isPost() {
        return true;
    }
}
