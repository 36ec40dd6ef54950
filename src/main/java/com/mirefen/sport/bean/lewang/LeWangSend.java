/*
 * Carries one batch upload: the device number, its sign, and the records converted to IUploadUser.
 */
package com.mirefen.sport.bean.lewang;

import com.mirefen.sport.bean.IUploadUser;

import java.util.List;

/**
 * <pre>
 *   上传的 Student 数据转化为{@link IUploadUser} 后，包裹上传
 * </pre>
 */
public class LeWangSend {
    public String deviceNum;//设备编号
    public String sign;//获取的签名
    /**
     * Because the list is typed as the interface, records of any IUploadUser implementation can go
     * in one batch.
     */
    public List<IUploadUser> request;//提交的数据集合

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
