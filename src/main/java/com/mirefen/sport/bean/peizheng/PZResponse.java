package com.mirefen.sport.bean.peizheng;

/**
 * Common reply: success flag, message and the typed resultData.
 */
public class PZResponse<T> {
    boolean success;
    String message;
    T resultData;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getResultData() {
        return resultData;
    }
}
