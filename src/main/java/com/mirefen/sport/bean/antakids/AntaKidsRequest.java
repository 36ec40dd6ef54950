/*
 * Builds the POST request that asks the server for the examinee list of one exam date and event.
 * The URL is the Machine instance's base url followed by getMethod(). getRequestParams puts this
 * object alone into a list and serializes it with Gson, so the server gets a JSON array holding
 * one object. The array goes in the "sportsexam" parameter, and the fixed UserKey and ExamSite
 * values travel with it.
 */
package com.mirefen.sport.bean.antakids;

import com.google.gson.Gson;
import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.Machine;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class AntaKidsRequest implements ISyncRequest {
    String UserKey = "HAPE";
    String ExamSite = "HA";
    String ExamDate;
    String ExamEvent;

    public AntaKidsRequest() {
    }

    /**
     * With the no-arg constructor, ExamDate and ExamEvent stay null, and a default Gson leaves
     * null fields out of the JSON.
     */
    public AntaKidsRequest(String examDate, String examEvent) {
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
        // The server expects an array, so a single request is sent as [{...}] and not as a bare
        // object.
        List<AntaKidsRequest> requests=new ArrayList<>();
        requests.add(this);
        // getMethod() begins with a slash, so the configured url should not end with one.
        RequestParams rp = new RequestParams(Machine.getInstance().url+getMethod());
        rp.addHeader("content-encoding", "gzip");
        rp.addHeader("Content-Type", "application/json");
        rp.addHeader("Content-Disposition", "form-data");
        String reqJson = new Gson().toJson(requests);
        rp.addParameter("sportsexam", reqJson);
        return rp;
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
