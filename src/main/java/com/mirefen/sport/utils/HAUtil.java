/*
 * Sends lists of user records to Machine.url plus a method path, as JSON in the "sportsexam" form
 * field. post sends asynchronously and reports through a callback; postSync blocks until the reply
 * arrives.
 */
package com.mirefen.sport.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.Strsync;
import com.mirefen.sport.bean.huaian.HuaiAnUser;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 上传
 */
public class HAUtil {


    public static void post(String method, List<HuaiAnUser> list, Callback.CommonCallback<String> listener) {
        // Only fields marked with Gson's @Expose annotation are serialised.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        RequestParams params = new RequestParams(Machine.getInstance().url + method);
        Log.i("xxx", "----------url:" + Machine.getInstance().url + method);
        params.addHeader("content-encoding", "gzip");
        params.addHeader("Content-Type", "multipart/form-data");
        params.addHeader("Content-Disposition", "form-data");

        params.addParameter("sportsexam", gson.toJson(list));
        Log.i("xxx","upload data:" + gson.toJson(list));
        // Allows 30 s to connect and 120 s for the response; postSync sets neither, so it uses the
        // library's own timeouts.
        params.setConnectTimeout(30000);
        params.setReadTimeout(120000);
        x.http().post(params, listener);
    }

    public static String postSync(String method, List<HuaiAnUser> list) {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        RequestParams params = new RequestParams(Machine.getInstance().url + method);
        params.addHeader("content-encoding", "gzip");
        params.addHeader("Content-Type", "multipart/form-data");
        params.addHeader("Content-Disposition", "form-data");

        params.addParameter("sportsexam", gson.toJson(list));

        Log.e("淮安", gson.toJson(list));

        Strsync call;
        try {
            // Blocks the calling thread until the reply is parsed into Strsync. Any Throwable is
            // caught and replaced by a Strsync built from "ERR" and the error message, so no
            // exception reaches the caller.
            call = x.http().postSync(params, Strsync.class);
        } catch (Throwable throwable) {
            call = new Strsync("ERR" + throwable.getMessage());
        }
        return call.getData();
    }

}
