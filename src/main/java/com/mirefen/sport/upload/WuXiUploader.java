/*
 * Uploads a batch of scores as a single form field "data" holding the JSON of the device MAC, the
 * request list and a sign.
 */
package com.mirefen.sport.upload;

import com.google.gson.Gson;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.wuxi.WXSend;

import java.util.List;

import org.xutils.http.RequestParams;

public class WuXiUploader extends AbstractUploader {
    public static final String PRIKEY = "PRIVATE_KEY_PLACEHOLDER";

    @Override
    public String getMethod() {
        if (Machine.getInstance().url.endsWith("/")) {
            return "index/Record/upStudentGrade";
        } else {
            return "/index/Record/upStudentGrade";
        }
    }

    @Override
    public RequestParams getRequestParams(IUploadUser res) {
        return new RequestParams(url);
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> res) {
        RequestParams params = new RequestParams(url);
        //连接超时
        params.setConnectTimeout(20 * 1000);
        //读取超时
        params.setReadTimeout(120 * 1000);

        Gson gson = new Gson();
        WXSend send = new WXSend();
        send.setDeviceNum(Machine.getInstance().mac);
        send.setRequest(res);
        // The sign field holds the PRIKEY constant itself, not a digest of the content.
        send.setSign(PRIKEY);

        String json = gson.toJson(send);
        // Cookies are enabled for this request, and the JSON travels as a form parameter rather
        // than as the raw body.
        params.setUseCookie(true);

        params.addBodyParameter("data", json);
        return params;
    }


    @Override
    public void onSuccess(String result) {

    }
}
