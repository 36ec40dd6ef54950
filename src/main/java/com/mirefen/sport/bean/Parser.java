/*
 * xUtils response parser that does nothing before or after a request and wraps the raw response
 * string in a Strsync, ignoring the requested result type.
 */
package com.mirefen.sport.bean;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class Parser implements ResponseParser<String> {
    @Override
    public void beforeRequest(UriRequest uriRequest) throws Throwable {

    }

    @Override
    public void afterRequest(UriRequest uriRequest) throws Throwable {

    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        return new Strsync(result );
    }

}
