/*
 * Builds the POST request that fetches the examinee list for one exam date and event.
 * getRequestParams joins the machine's base URL with getMethod and adds fixed headers. It then
 * serializes this object with Gson and sends it as a one-element JSON array in the sportsexam
 * parameter.
 */
package com.mirefen.sport.bean.huaian;

import com.google.gson.Gson;
import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.Machine;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class HuaiAnRequest implements ISyncRequest {
    /**
     * Fixed key and site values that Gson serializes along with the date and event in every
     * request.
     */
    protected String UserKey = "HAPE";
    protected String ExamSite = "HA";
    protected String ExamDate;
    protected String ExamEvent;

    public HuaiAnRequest() {
    }

    public HuaiAnRequest(String examDate, String examEvent) {
        ExamDate = examDate;
        ExamEvent = examEvent;
    }

    public String getExamDate() {
        return ExamDate;
    }

    public void setExamDate(String examDate) {
        ExamDate = examDate;
    }

    public String getExamEvent() {
        return ExamEvent;
    }

    public void setExamEvent(String examEvent) {
        ExamEvent = examEvent;
    }

    @Override
    public RequestParams getRequestParams() {
        // The list wraps this object so the body is an array, as in [{"UserKey":"HAPE",...}],
        // rather than a bare object.
        List<HuaiAnRequest> requests = new ArrayList<>();
        requests.add(this);
        RequestParams params = new RequestParams(Machine.getInstance().url + getMethod());
        params.addHeader("content-encoding", "gzip");
        params.addHeader("Content-Type", "application/json");
        params.addHeader("Content-Disposition", "form-data");
        // 请求体为只含当前请求的 JSON 数组
        String reqJson = new Gson().toJson(requests);
        params.addParameter("sportsexam", reqJson);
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
