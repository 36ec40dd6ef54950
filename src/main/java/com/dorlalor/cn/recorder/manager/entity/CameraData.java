/*
 * Mutable holder for one camera's details: port, IP address, MAC address, name and ID. Each has a
 * plain getter and setter with no checks, so string fields stay null and the port stays 0 until
 * set.
 */
package com.dorlalor.cn.recorder.manager.entity;

public class CameraData {
    /**摄像头端口号*/
    private int cameraPort;
    /**摄像头IP地址*/
    private String cameraIP;
    /**摄像头mac地址*/
    private String cameraMac;
    /**摄像头名字*/
    private String cameraName;
    /**摄像头ID*/
    private String cameraID;

    public int getCameraPort() {
        return cameraPort;
    }

    /**
     * Any int is stored as given; there is no port range check.
     */
    public void setCameraPort(int cameraPort) {
        this.cameraPort = cameraPort;
    }

    public String getCameraIP() {
        return cameraIP;
    }

    public void setCameraIP(String cameraIP) {
        this.cameraIP = cameraIP;
    }

    public String getCameraMac() {
        return cameraMac;
    }

    public void setCameraMac(String cameraMac) {
        this.cameraMac = cameraMac;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getCameraID() {
        return cameraID;
    }

    public void setCameraID(String cameraID) {
        this.cameraID = cameraID;
    }

}
