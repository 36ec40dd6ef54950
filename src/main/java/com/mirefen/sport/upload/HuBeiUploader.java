/*
 * Builds the 湖北 score upload: the path on the configured url and a form POST carrying the batch
 * wrapped with the device number.
 */
package com.mirefen.sport.upload;

import com.google.gson.Gson;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.hubei.HuBeiSend;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 湖北: the whole batch goes as JSON in the form field objJson, like the student list request.
 */
public class HuBeiUploader extends AbstractUploader {

    @Override
    public String getMethod() {
        // Drops the leading slash when the base url already ends with one, avoiding a double
        // slash.
        if (Machine.getInstance().url.endsWith("/"))
            return "upStudentGrade";
        return "/upStudentGrade";
    }

    @Override
    public RequestParams getRequestParams(IUploadUser res) {
        // No request is built for a single result.
        return null;
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> res) {
        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(20 * 1000);
        params.setReadTimeout(120 * 1000);
        HuBeiSend send = new HuBeiSend();
        send.setDeviceNum(Machine.getInstance().mac);
        send.setSign("");
        send.setRequest(res);
        // The wrapper is serialised with a default Gson, so all of its fields are sent, not only
        // @Expose ones.
        params.addBodyParameter("objJson", new Gson().toJson(send));
        return params;
    }
}
