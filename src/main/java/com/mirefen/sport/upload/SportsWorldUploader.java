/*
 * Uploads scores one record per request. Each IUploadUser is serialized whole with Gson as the
 * JSON body, and the list overload returns null.
 */
package com.mirefen.sport.upload;

import com.google.gson.Gson;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;

import java.util.List;

import org.xutils.http.RequestParams;

public class SportsWorldUploader extends AbstractSingleUploader {
    @Override
    public String getMethod() {
        if (Machine.getInstance().url.endsWith("/")) {
            return "manufacturerapi/v1/physical/upload";
        } else {
            return "/manufacturerapi/v1/physical/upload";
        }
    }

    /**
     * The body is the record's own Gson form, so its field names are exactly what the server
     * receives. The timeouts are 30 s to connect and 120 s to read.
     */
    @Override
    public RequestParams getRequestParams(IUploadUser request) {
        //请求路径
        RequestParams params = new RequestParams(url);
        //连接超时
        params.setConnectTimeout(30 * 1000);
        //读取超时
        params.setReadTimeout(120 * 1000);

        Gson gson = new Gson();
        String json = gson.toJson(request);
        params.setBodyContent(json);
        return params;
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> request) {
        return null;
    }

    @Override
    public void onSuccess(String result) {

    }
}
