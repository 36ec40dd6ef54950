/*
 * Face upload result giving the student id, error text, success and exists flags, and an
 * IMakeStudent.
 */
package com.mirefen.sport.bean;

/**
 * used: 人脸上传的回调接口
 */

public interface IFaceSyncResponse {
    public String getStudentId();
    public String getErr();
    public boolean isSuccess();

    boolean isCheckExist();

    IMakeStudent getIStudent();
}
