/*
 * Bean for an upload body in which SerializedName maps the device number, sign and app key to the
 * keys "X-DeviceInformation", "X-Sign" and "X-AppKey"; the user list is written as "request".
 */
package com.mirefen.sport.bean.hangzhousurplus;

import com.google.gson.annotations.SerializedName;
import com.mirefen.sport.bean.IUploadUser;

import java.util.List;

public class HangzhouSurplusSend {
    @SerializedName("X-DeviceInformation")
    public String deviceNum;
    @SerializedName("X-Sign")
    public String sign;
    /**
     * Gson still writes appKey from the public field, though no getter or setter is provided.
     */
    @SerializedName("X-AppKey")
    public String appKey;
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
