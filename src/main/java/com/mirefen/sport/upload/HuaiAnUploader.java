package com.mirefen.sport.upload;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mirefen.sport.bean.IUploadUser;

import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 淮安: the @Expose fields of the batch go as a JSON array in the form field sportsexam, like the
 * examinee list request.
 */
public class HuaiAnUploader extends AbstractUploader {

    @Override
    public String getMethod() {
        return "/ScoreSubmit";
    }

    @Override
    public RequestParams getRequestParams(IUploadUser res) {
        return null;
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> res) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        RequestParams params = new RequestParams(url);
        params.addHeader("content-encoding", "gzip");
        params.addHeader("Content-Disposition", "form-data");
        params.addParameter("sportsexam", gson.toJson(res));
        params.setConnectTimeout(30 * 1000);
        params.setReadTimeout(120 * 1000);
        return params;
    }
}
