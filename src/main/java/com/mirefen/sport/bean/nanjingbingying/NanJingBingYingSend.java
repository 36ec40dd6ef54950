/*
 * Wraps a batch upload with the device number, the sign and the school ID; unlike the LeWang
 * wrapper, it also carries schoolId.
 */
package com.mirefen.sport.bean.nanjingbingying;

import com.mirefen.sport.bean.IUploadUser;

import java.util.List;

/**
 * <pre>
 *   上传的 Student 数据转化为{@link IUploadUser} 后，包裹上传
 * </pre>
 */
public class NanJingBingYingSend {

    public String deviceNum;
    public String sign;
    public String schoolId;
    /**
     * Typed as the IUploadUser interface so that any converted record type can be placed in the
     * batch.
     */
    public List<IUploadUser> request;

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public List<IUploadUser> getRequest() {
        return request;
    }

    public void setRequest(List<IUploadUser> request) {
        this.request = request;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }
}
