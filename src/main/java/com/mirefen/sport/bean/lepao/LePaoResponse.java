package com.mirefen.sport.bean.lepao;

/**
 * Student list reply: status 1 means data holds the url of the roster file, otherwise info holds
 * the reason.
 */
public class LePaoResponse {
    int status;
    String info;
    String data;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public String getData() {
        return data;
    }
}
