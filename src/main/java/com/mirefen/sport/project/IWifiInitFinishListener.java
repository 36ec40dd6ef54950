/*
 * Callbacks for wifi service start failure, start success, and finished wireless-parameter setup.
 */
package com.mirefen.sport.project;

public interface IWifiInitFinishListener {

    void onWifiInitFailed(String message);//启动wifi服务失败

    void onWifiInitSuccess();//启动wifi服务成功

    void onWifiModelInitFinish();//配置无线模式参数，界面重新显示

}
