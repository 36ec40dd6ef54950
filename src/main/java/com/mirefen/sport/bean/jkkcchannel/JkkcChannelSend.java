/*
 * Holds one upload message: device and app details, the project number and a list of per-examinee
 * results. Fields are package-private with public getters and setters. Three of them carry
 * defaults that hold until a setter replaces them.
 */
package com.mirefen.sport.bean.jkkcchannel;

import java.util.List;

public class JkkcChannelSend {
    /**
     * This is the same application number that JianKangKuaiCheRequest sends.
     */
    String appId = "1002";
    String androidVersion;
    String appMac;
    String appVersion;
    /**
     * This class leaves it null, so any value must be set by the caller before sending.
     */
    String checkSignCode;
    /**
     * deviceId and appMac are independent fields, and nothing here fills them from the Machine
     * singleton.
     */
    String deviceId;
    String firmwareVersion;
    String osModel = "android";
    String projectNumber;
    String type = "red";
    /**
     * The JkkcChannelUser constructor can build each entry from a HuaiAnUser. The list stays null
     * until setDataList is called.
     */
    List<JkkcChannelUser> dataList;
    String partnerDeviceId;

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppMac() {
        return appMac;
    }

    public void setAppMac(String appMac) {
        this.appMac = appMac;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getCheckSignCode() {
        return checkSignCode;
    }

    public void setCheckSignCode(String checkSignCode) {
        this.checkSignCode = checkSignCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getOsModel() {
        return osModel;
    }

    public void setOsModel(String osModel) {
        this.osModel = osModel;
    }

    public String getProjectNumber() {
        return projectNumber;
    }

    public void setProjectNumber(String projectNumber) {
        this.projectNumber = projectNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<JkkcChannelUser> getDataList() {
        return dataList;
    }

    /**
     * The list is stored as given rather than copied, so later changes to it show in this object.
     */
    public void setDataList(List<JkkcChannelUser> dataList) {
        this.dataList = dataList;
    }

    public String getPartnerDeviceId() {
        return partnerDeviceId;
    }

    public void setPartnerDeviceId(String partnerDeviceId) {
        this.partnerDeviceId = partnerDeviceId;
    }
}
