package com.mirefen.sport.bean;

import org.xutils.http.RequestParams;

/**
 * Stands for a sync request that could not be built; it carries only the reason.
 */
public class NoneRequest implements ISyncRequest {
    private String err;

    public NoneRequest(String err) {
        this.err = err;
    }

    public String getErr() {
        return err;
    }

    @Override
    public String getMethod() {
        return null;
    }

    @Override
    public boolean isPost() {
        return false;
    }

    @Override
    public RequestParams getRequestParams() {
        return null;
    }
}
