package com.mirefen.sport.project;

/**
 * Callbacks from the wireless parameter setup, keyed by targetId.
 */
public interface IWifiModelSettingListener {

    /**
     * @param targetId
     * @param newTargetId 配置后的设备号
     */
    void onConfigSuccess(int targetId,int newTargetId,String message);//配置成功

    void onConfigTimeout(int targetId);//配置超时

    void onStatusCallBack(int targetId, int statusCode, String message);//状态回调

    void onReceiveInfo(int targetId,byte netIdHigh,byte netIdLow,byte deviceType,byte channel,byte deviceId);//信息透传

}
