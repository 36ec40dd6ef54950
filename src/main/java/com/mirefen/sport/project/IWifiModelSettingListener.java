package com.mirefen.sport.project;

/**
 * Callbacks from the wireless parameter setup, keyed by targetId.
 */
public interface IWifiModelSettingListener {

    /**
     * @param targetId
     * @param type 表示无线模式类型
     */
    void onConfigSuccess(int targetId,int type,String message);//配置成功

    void onConfigTimeout(int targetId);//配置超时

    void onStatusCallBack(int targetId, int statusCode, String message);//状态回调

    void onReceiveInfo(int targetId,byte funcCode,byte controlCode,byte freq,byte power,byte interval);//信息透传

}
