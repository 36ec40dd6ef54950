/*
 * Builds the JSON POST for face recognition: the constructor Base64-encodes the image bytes, and
 * getRequestParams fills in the device number and sign, then sends this object as the body,
 * inherited fields included.
 */
package com.mirefen.sport.bean.guangzhoutelecom;

import com.google.gson.Gson;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.upload.GuangZhouTelecomUploader;
import com.mirefen.sport.utils.Base64Utils;

import org.xutils.http.RequestParams;

public class GuangZhouTelecomFaceRequest extends GuangZhouTelecomRequest {
    protected String imageBase64;

    public GuangZhouTelecomFaceRequest(byte[] bytes) {
        imageBase64 = Base64Utils.encode(bytes);
    }

    @Override
    public String getMethod() {
        // The slash check keeps exactly one slash between the base URL and the path, so a base
        // ending in "/api/" becomes ".../api/frm".
        if (Machine.getInstance().url.endsWith("/")) {
            return "frm";
        }
        return "/frm";
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams requestParams = new RequestParams(Machine.getInstance().url + getMethod());
        requestParams.addHeader("Content-Type","application/json");
        deviceNum= Machine.getInstance().mac;
        sign = GuangZhouTelecomUploader.getSign();
        String req = new Gson().toJson(this);
        requestParams.setBodyContent(req);
        return requestParams;
    }
}
