package com.mirefen.sport.upload;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;

import java.util.List;

import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

/**
 * 杭州余杭: device, app key and sign go as X- headers (as for the student list); the body is
 * the JSON array of the @Expose fields of the batch.
 */
public class HangzhouSurplusUploader extends AbstractUploader {
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    public static String getAppKey() {
        return APP_KEY;
    }

    /**
     * MD5 of app key, device number and app secret.
     */
    public static String getSign() {
        return MD5.md5(APP_KEY + Machine.getInstance().mac + APP_SECRET);
    }

    @Override
    public String getMethod() {
        if (Machine.getInstance().url.endsWith("/"))
            return "partner/upload_student_data";
        return "/partner/upload_student_data";
    }

    @Override
    public RequestParams getRequestParams(IUploadUser res) {
        return null;
    }

    @Override
    public RequestParams getRequestParams(List<IUploadUser> res) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        RequestParams params = getRequestParamsContentTypeJson(gson.toJson(res));
        params.addHeader("X-DeviceInformation", Machine.getInstance().mac);
        params.addHeader("X-AppKey", getAppKey());
        params.addHeader("X-Sign", getSign());
        params.setConnectTimeout(30 * 1000);
        params.setReadTimeout(120 * 1000);
        return params;
    }
}
