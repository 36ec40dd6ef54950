/*
 * Describes a sync request: a method string, whether to POST, and the xUtils request parameters.
 */
package com.mirefen.sport.bean;

import org.xutils.http.RequestParams;

public interface ISyncRequest {
    public String getMethod();

    public boolean isPost();

    public RequestParams getRequestParams();

}
