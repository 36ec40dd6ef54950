/*
 * Sync response giving success, error text and IMakeStudent items; decodeMethod holds a method
 * name as a string.
 */
package com.mirefen.sport.bean;

import java.util.List;

/**
 * used:把返回的数据转成我想要的东西
 */

public interface ISyncResponse {

    public static final String decodeMethod="getDecode";
    public String getErr();

    public List<IMakeStudent> getIStudents();

    public boolean isSuccess();

}
