/*
 * Holds one upload batch: the device number, a sign string and the list of upload records. It only
 * stores and returns them through getters and setters.
 */
package com.mirefen.sport.bean.wuxi;

import com.mirefen.sport.bean.IUploadUser;

import java.util.List;

public class WXSend {
    String deviceNum;// 仪器编号
    String sign;
    List<IUploadUser> request;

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
