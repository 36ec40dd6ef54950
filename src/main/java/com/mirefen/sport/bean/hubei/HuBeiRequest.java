/*
 * Builds the POST request that fetches the student list. The URL is the configured base plus the
 * method path. The body is a single form field holding this object, with its device number and
 * sign, as JSON.
 */
package com.mirefen.sport.bean.hubei;

import com.google.gson.Gson;
import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.Machine;

import org.xutils.http.RequestParams;

public class HuBeiRequest implements ISyncRequest {
    public String deviceNum;
    public String sign;

    @Override
    public RequestParams getRequestParams() {
        RequestParams p = new RequestParams(Machine.getInstance().url + getMethod());
        // Both fields are set before serializing, because Gson writes their current values into
        // the body.
        deviceNum = Machine.getInstance().mac;
        sign = getSign();
        String req = new Gson().toJson(this);
        p.addBodyParameter("objJson", req);
        return p;
    }

    @Override
    public String getMethod() {
        // The slash is added only when the base lacks one, so bases ending in "/api" and "/api/"
        // both give ".../api/getStudentList".
        if (Machine.getInstance().url.endsWith("/"))
            return "getStudentList";
        return "/getStudentList";
    }

    public String getSign() {
        return "";
    }

    @Override
    public boolean isPost() {
        return true;
    }
}
