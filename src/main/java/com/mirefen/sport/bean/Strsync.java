package com.mirefen.sport.bean;

import org.xutils.http.annotation.HttpResponse;

/**
 * Raw response body of a synchronous xUtils request; {@link Parser} wraps every body in one.
 */
@HttpResponse(parser = Parser.class)
public class Strsync {
    private String data;

    public Strsync(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
