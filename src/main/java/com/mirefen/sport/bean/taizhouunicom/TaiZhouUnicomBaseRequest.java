/*
 * Subclasses supply the endpoint suffix and plain fields, and getRequestParams reads Machine's
 * current url on each call and sets a 30 s connect and 120 s read timeout.
 */
package com.mirefen.sport.bean.taizhouunicom;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mirefen.sport.bean.Machine;

import java.util.Map;

import org.xutils.http.RequestParams;

/**
 * Posts to url + getMethod(); every field of the subclass goes as a form parameter.
 */
public abstract class TaiZhouUnicomBaseRequest {

    public abstract String getMethod();

    public RequestParams getRequestParams() {
        // No separator is added, so url must already end where the method name begins.
        RequestParams params = new RequestParams(Machine.getInstance().url + getMethod());
        params.setConnectTimeout(30 * 1000);
        params.setReadTimeout(120 * 1000);
        // Gson skips null fields by default, so they are not sent; each other field must serialize
        // to a JSON primitive, since getAsString throws on an object or array.
        for (Map.Entry<String, JsonElement> e : new Gson().toJsonTree(this).getAsJsonObject().entrySet()) {
            params.addBodyParameter(e.getKey(), e.getValue().getAsString());
        }
        return params;
    }
}
