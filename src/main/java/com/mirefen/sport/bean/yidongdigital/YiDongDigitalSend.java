/*
 * Upload envelope with app credentials, device number and the list of upload users; getRequest and
 * setRequest read and write that scores list under another name.
 */
package com.mirefen.sport.bean.yidongdigital;

import com.mirefen.sport.bean.IUploadUser;

import java.util.List;

public class YiDongDigitalSend {
    public String appid = "YOUR_APP_ID";          // 应用 ID
    public String appkey = "YOUR_APP_KEY";
    // 主体
    public String deviceNum;
    public List<IUploadUser> scores;

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public List<IUploadUser> getRequest() {
        return scores;
    }

    public void setRequest(List<IUploadUser> request) {
        this.scores = request;
    }
}
