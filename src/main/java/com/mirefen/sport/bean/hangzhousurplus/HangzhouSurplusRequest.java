/*
 * Builds the GET for the student list: no body is sent, and every value goes out as an HTTP
 * header.
 */
package com.mirefen.sport.bean.hangzhousurplus;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.upload.HangzhouSurplusUploader;

import java.lang.reflect.Type;
import java.util.Map;

import org.xutils.http.RequestParams;

public class HangzhouSurplusRequest implements ISyncRequest {
    /**
     * SerializedName sets the JSON key, which becomes the header name below.
     */
    @SerializedName("X-DeviceInformation")
    public String deviceNum;
    @SerializedName("X-Sign")
    public String sign;
    @SerializedName("X-AppKey")
    public String appKey;
    /**
     * These paging values are serialized too, so they are sent as the headers "limit" and "page".
     */
    public int limit=5000;
    public int page=1;

    @Override
    public RequestParams getRequestParams() {
        RequestParams requestParams=new RequestParams(Machine.getInstance().url+ getMethod());
        deviceNum= Machine.getInstance().mac;
        sign= HangzhouSurplusUploader.getSign();
        appKey= HangzhouSurplusUploader.getAppKey();

        // every serialized field is sent as a request header
        Gson gson=new Gson();
        String s = gson.toJson(this);
        // Reading the JSON back as a string map turns each field into a header pair, e.g. limit
        // 5000 becomes "limit: 5000"; Gson omits null fields, so a null sign adds no X-Sign
        // header.
        Type type=new TypeToken<Map<String,String>>(){}.getType();
        Map<String, String> map = gson.fromJson(s, type);
        for (String key : map.keySet()) {
            requestParams.addHeader(key,map.get(key));
        }
        return requestParams;
    }

    @Override
    public String getMethod() {
        if(Machine.getInstance().url.endsWith("/")){
            return "partner/get_student_list";
        }
        return "/partner/get_student_list";
    }

    @Override
    public boolean isPost() {
        return false;
    }
}
