/*
 * Uploads one student per request to a ScoreSubmit endpoint, with the request body shaped as a
 * list even though it holds a single user.
 */
package com.mirefen.sport.upload;

import android.util.Log;

import com.google.gson.Gson;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 儿童健康上报
 */
public class ChildHealthRoadUploader extends AbstractSingleUploader {

    @Override
    public String getMethod() {
        // Drops the leading slash when the configured URL already ends with one, so the joined
        // address has exactly one separator.
        if(Machine.getInstance().url.endsWith("/")){
            return "ScoreSubmit";
        }
        return "/ScoreSubmit";
    }

    @Override
    public RequestParams getRequestParams(IUploadUser bu) {
        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(30*1000);
        params.setReadTimeout(120*1000);
        // Wraps the single user in a one-element list, so the body is a JSON array such as [ {...}
        // ] rather than a bare object.
        List list=new ArrayList();
        list.add(bu);
        params.setBodyContent(new Gson().toJson(list));
        // Logs the serialised body under the "xxx5" tag.
        Log.i("xxx5", "body:"+new Gson().toJson(list));
        return params;
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> bean) {
        return null;
    }

    @Override
    public void onSuccess(String result) {
    }

}
