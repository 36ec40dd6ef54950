/*
 * Keeps HuaiAnUploader's batch behaviour but sends the whole list as the single form parameter
 * "sportsexam".
 */
package com.mirefen.sport.upload;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mirefen.sport.bean.IUploadUser;

import java.util.List;

import org.xutils.http.RequestParams;

public class AntaKidsUploader extends HuaiAnUploader{

    @Override
    public RequestParams getRequestParams(List<IUploadUser> res) {
        // Only fields marked with @Expose are serialised, so unannotated fields of the users never
        // reach the server.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        RequestParams params = new RequestParams(url);
        params.addHeader("Content-encoding", "gzip"); //设置请求体压缩
        params.addHeader("Content-Disposition", "form-data");
        params.addParameter("sportsexam", gson.toJson(res));
        params.setConnectTimeout(30*1000);//连接超时30s【比较重要】
        params.setReadTimeout(120*1000);

        return params;
    }
    
}
