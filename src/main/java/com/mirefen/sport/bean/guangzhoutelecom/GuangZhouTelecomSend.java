/*
 * Bean for an upload body: the device number, the sign, and a list of upload users that Gson
 * writes under the key "request", exposed through getters and setters over public fields.
 */
package com.mirefen.sport.bean.guangzhoutelecom;

import com.mirefen.sport.bean.IUploadUser;

import java.util.List;

public class GuangZhouTelecomSend {
    public String deviceNum;
    public String sign;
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
}
