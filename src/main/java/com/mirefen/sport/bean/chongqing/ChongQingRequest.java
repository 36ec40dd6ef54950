/*
 * Builds the POST request for the examinee list of one date and event at the machine's school.
 * getRequestParams serialises the whole object with Gson, including the fixed UserKey and the
 * empty CardNum. It sends that JSON as the body to the configured URL plus GetExamineeList.
 */
package com.mirefen.sport.bean.chongqing;

import com.google.gson.Gson;
import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.Machine;

import org.xutils.http.RequestParams;

public class ChongQingRequest implements ISyncRequest {
    public String UserKey = "YOUR_USER_KEY";
    public String CardNum = "";
    public String ExamDate;
    public String ExamEvent;
    public String SchoolCode;
    public String StuNum;

    public ChongQingRequest() {
    }

    public ChongQingRequest(String ExamDate, String ExamEvent) {
        this.ExamDate = ExamDate;
        this.ExamEvent = ExamEvent;
        this.SchoolCode = Machine.getInstance().schoolNum;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams cp = new RequestParams(Machine.getInstance().url + getMethod());
        cp.addHeader("content-encoding", "gzip");
        cp.addHeader("Content-Type", "multipart/form-data");
        cp.addHeader("Content-Disposition", "form-data");
        String json = new Gson().toJson(this);
        cp.setBodyContent(json);
        return cp;
    }

    @Override
    public String getMethod() {
        // The path is appended to Machine url as it is, with no slash added between them.
        return "GetExamineeList";
    }

    @Override
    public boolean isPost() {
        return true;
    }
}
