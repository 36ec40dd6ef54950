/*
 * Sends a batch of scores as one JSON body holding the device MAC, the request list and an MD5
 * signature.
 */
package com.mirefen.sport.upload;

import android.util.Log;

import com.google.gson.Gson;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.lewang.LeWangSend;

import java.util.List;

import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

public class LeWangUploader extends AbstractUploader {
    /**
     * The leading slash is added only when the configured url does not end in "/", so joining the
     * two gives exactly one separator.
     */
    @Override
    public String getMethod() {
        if (Machine.getInstance().url.endsWith("/")) {
            return "api/Device/upStudentGrade";
        } else {
            return "/api/Device/upStudentGrade";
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
        LeWangSend send = new LeWangSend();
        send.setDeviceNum(Machine.getInstance().mac);
        send.setRequest(res);

        // The signature covers gson.toJson(json), the JSON text serialized again as a quoted JSON
        // string. It is computed before sign is set, and the body built afterwards includes the
        // sign field.
        String json = gson.toJson(send);
        send.setSign(getSign(gson.toJson(json)));
        Log.i("xxx5", "--------json:" + json);
        Log.i("xxx5", "--------json2:" + gson.toJson(send));

        params.setBodyContent(gson.toJson(send));
        return params;
    }


    @Override
    public void onSuccess(String result) {

    }

    public static String getSign(String arr) {
        return MD5.md5(arr + "SIGN_SALT_PLACEHOLDER");
    }
}
