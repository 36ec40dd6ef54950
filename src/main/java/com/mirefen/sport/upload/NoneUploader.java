/*
 * Uploader that builds nothing: getMethod and both getRequestParams overloads return null, and
 * onSuccess ignores the reply. UploaderFactory returns it when a named uploader cannot be loaded.
 */
package com.mirefen.sport.upload;

import com.mirefen.sport.bean.IUploadUser;

import java.util.List;

import org.xutils.http.RequestParams;

public class NoneUploader extends AbstractUploader {
    @Override
    public String getMethod() {
        return null;
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> res) {
        return null;
    }

    @Override
    public RequestParams getRequestParams(IUploadUser res) {
        return null;
    }

    @Override
    public void onSuccess(String result) {

    }
}
