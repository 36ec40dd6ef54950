/*
 * Pairs an integer status code with an arbitrary payload object, and defines the codes as
 * constants for device search and connection states and for recording and storage states. Both
 * fields are final, so an instance cannot change once built.
 */
package com.dorlalor.cn.recorder.manager.entity;

public class CallBackModel {

    public static final int RESULT_OK = 0;

    public static final int SEARCH_END = 1;
    public static final int CONNECT_SUCCESS = 2;
    public static final int CONNECT_FAIL = 3;
    public static final int CONNECTING = 4;
    public static final int CONNECT_END = 5;
    public static final int CONNECT_TIMEOUT = 6;

    public static final int INSUFFICIENT_MEMORY = 7;
    public static final int REPEAT_RECORD = 8;
    public static final int START_RECORD = 9;
    public static final int NOT_START_RECORD = 10;
    public static final int STOP_RECORD = 11;

    public final int status;
    public final Object object;

    public CallBackModel(int status, Object object) {
        this.status = status;
        this.object = object;
    }
}
