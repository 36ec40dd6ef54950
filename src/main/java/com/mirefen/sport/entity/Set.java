package com.mirefen.sport.entity;

/**
 * Wireless module settings as entered (all numbers as text): baud rate index, device id, network
 * id, power index and channel (xindao). Saved as JSON.
 */
public class Set {
    private String baud;
    private String deviceid;
    private String netid;
    private String power;
    private String xindao;

    public String getBaud() {
        return baud;
    }

    public void setBaud(String baud) {
        this.baud = baud;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getNetid() {
        return netid;
    }

    public void setNetid(String netid) {
        this.netid = netid;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getXindao() {
        return xindao;
    }

    public void setXindao(String xindao) {
        this.xindao = xindao;
    }
}
