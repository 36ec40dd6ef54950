/*
 * Base for the platform's POST requests. It builds the xUtils RequestParams from the machine's
 * base URL plus the subclass's getMethod path, adds JSON and gzip headers, and passes token,
 * authorizeType and clientId as query parameters.
 */
package com.mirefen.sport.bean.zhongjiaokehao;

import android.util.Log;

import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.Machine;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public abstract class ZhongJiaoKeHaoBaseRequest implements ISyncRequest {

    /**
     * Computed once when the request object is created, so the token reflects the hour of
     * construction, not the hour of sending.
     */
    public String token = ZhongJiaoKeHaoSyncUtils.getToken();
    public String authorizeType=ZhongJiaoKeHaoSyncUtils.AUTHORIZE_TYPE;
    public String clientId=ZhongJiaoKeHaoSyncUtils.CLENT_ID;

    @Override
    public boolean isPost() {
        return true;
    }

    @Override
    public RequestParams getRequestParams() {
        // getMethod supplies any separating slash, so the base URL is used exactly as configured.
        String url= Machine.getInstance().url+getMethod();
        RequestParams params = new RequestParams((url));
        params.setMethod(HttpMethod.POST);
        params.addHeader("Content-Encoding","gzip");
        params.addHeader("Content-Type","application/json");
        params.addHeader("Content-Disposition","form-data");
        params.addQueryStringParameter("token", token);
        params.addQueryStringParameter("authorizeType", authorizeType);
        params.addQueryStringParameter("clientId", clientId);


        Log.i("xxx56", "authorizeType:"+authorizeType+",clientId:"+clientId+",url:"+url);
        return params;
    }
}
