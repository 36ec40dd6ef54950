/*
 * Base POST request for the student-list download: getRequestParams stamps the device MAC as
 * deviceNum and a fresh sign onto the object, then sends the whole object as JSON, so subclasses
 * that only override getMethod reuse the same body, headers and timeouts.
 */
package com.mirefen.sport.bean.guangzhoutelecom;

import com.google.gson.Gson;
import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.upload.GuangZhouTelecomUploader;

import org.xutils.http.RequestParams;

public class GuangZhouTelecomRequest implements ISyncRequest {
    public String deviceNum;
    public String sign;

    @Override
    public RequestParams getRequestParams() {
        RequestParams requestParams=new RequestParams(Machine.getInstance().url+ getMethod());
        requestParams.addHeader("Content-Type","application/json");
        deviceNum= Machine.getInstance().mac;
        sign= GuangZhouTelecomUploader.getSign();
        String req = new Gson().toJson(this);
        requestParams.setBodyContent(req);
        // 300000 ms, five minutes, to connect and 120000 ms, two minutes, to read.
        requestParams.setConnectTimeout(5*60*1000);
        requestParams.setReadTimeout(2*60*1000);
        return requestParams;
    }

    @Override
    public String getMethod() {
        if(Machine.getInstance().url.endsWith("/")){
            return "getStudentList";
        }
        return "/getStudentList";
    }

    @Override
    public boolean isPost() {
        return true;
    }
}
