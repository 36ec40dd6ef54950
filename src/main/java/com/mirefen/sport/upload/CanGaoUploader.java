/*
 * Uploads each student separately as the raw JSON body of one request, with an endpoint path that
 * joins the configured machine URL using exactly one slash.
 */
package com.mirefen.sport.upload;

import com.google.gson.Gson;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;

import java.util.List;

import org.xutils.http.RequestParams;

public class CanGaoUploader extends AbstractSingleUploader {

    @Override
    public String getMethod(){
        // A base URL that already ends in "/" gets the path without its leading slash, so the
        // joined URL never contains a doubled slash.
        if(Machine.getInstance().url.endsWith("/")){
            return "index.php/Api/Epm/upload";
        }
        return "/index.php/Api/Epm/upload";
    }

    @Override
    public RequestParams getRequestParams(IUploadUser bu) {
        RequestParams params = new RequestParams(super.url);
        params.setConnectTimeout(30*1000);
        params.setReadTimeout(120*1000);
        params.setBodyContent(new Gson().toJson(bu));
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
