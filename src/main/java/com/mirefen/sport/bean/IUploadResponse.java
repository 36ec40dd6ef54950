/*
 * Upload result with a success flag and error text; decodeMethod holds a method name as a string.
 */
package com.mirefen.sport.bean;

public interface IUploadResponse {
    public static final String decodeMethod="getDecode";
    public String getErr();
    public boolean isSuccess();
}
