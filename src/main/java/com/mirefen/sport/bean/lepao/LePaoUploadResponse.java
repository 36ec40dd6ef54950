/*
 * Models an upload reply in which success means status equals 1 and getErr returns info as the
 * message. The results for each record sit two levels down, in data and then its data list, each
 * one an Info.
 */
package com.mirefen.sport.bean.lepao;

import com.mirefen.sport.bean.IUploadResponse;

import java.util.List;

/**
 * Upload reply: status 1 is success, info the message, data.data the per-record results.
 */
public class LePaoUploadResponse implements IUploadResponse {
    int status;
    String info;
    Data data;

    public Data getData() {
        return data;
    }

    @Override
    public boolean isSuccess() {
        return status == 1;
    }

    @Override
    public String getErr() {
        return info;
    }

    /**
     * Only wraps the list of per-record results.
     */
    public static class Data {
        List<Info> data;

        public List<Info> getData() {
            return data;
        }
    }
}
