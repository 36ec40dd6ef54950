/*
 * Uploads a batch of scores as a JSON body carrying the device MAC, Machine's school number, the
 * request list and a sign field.
 */
package com.mirefen.sport.upload;

import android.util.Log;

import com.google.gson.Gson;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.nanjingbingying.NanJingBingYingSend;

import java.util.List;

import org.xutils.http.RequestParams;

public class NanJingBingYingUploader extends AbstractUploader {
    @Override
    public String getMethod() {
        // The slash is dropped from the path when the configured url already ends with one, so the
        // joined address has a single separator.
        if (Machine.getInstance().url.endsWith("/")) {
            return "eduTest/index/Record/upStudentGrade";
        } else {
            return "/eduTest/index/Record/upStudentGrade";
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
        NanJingBingYingSend send = new NanJingBingYingSend();
        send.setDeviceNum(Machine.getInstance().mac);
        send.setRequest(res);
        send.setSchoolId(Machine.getInstance().schoolNum);
        // getSign ignores its argument and returns the same fixed string, so every request carries
        // an identical sign.
        send.setSign(getSign(""));


        String json = gson.toJson(send);
        Log.i("xxx5", "--------json:" + json);
        // The body is serialized again here and gives the same text as json above.
        params.setBodyContent(gson.toJson(send));
        return params;
    }


    @Override
    public void onSuccess(String result) {

    }

    public static String getSign(String arr) {
        return "11111111111111111111111111111";
    }
}
