package com.mirefen.sport.bean.mianyang;

/**
 * Common reply of the channel server: success flag, message, a data string and a typed result.
 */
public class BaseResponse<T> {
    boolean success;
    String message;
    String data;
    T result;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public T getResult() {
        return result;
    }
}
