/*
 * Plain bean carrying a device number, sign, Base64 image text and file suffix, with getters and
 * setters over public fields, so Gson can write it as one JSON object.
 */
package com.mirefen.sport.bean.guangzhoutelecom;

public class GuangZhouTelecomFaceUser {
    public String deviceNum;
    public String sign;
    public String imageBase64;
    /**
     * Defaults to "jpg" until setSuffix replaces it.
     */
    public String suffix="jpg";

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

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
