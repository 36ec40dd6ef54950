/*
 * Switches the app between single, multi, free, long-running and wireless-setting test
 * configurations. The two constants are the values for wifiModelInit's mode argument: 1 returns to
 * test mode and 2 returns to configuration mode.
 */
package com.mirefen.sport.project;

public interface IChangeTestMode {

    int changeToTestMode = 1;
    int changeToConfigMode = 2;


    //切换单项测试配置模式
    void changeSingleTest(ViewIml view);

    //切换多项测试配置模式
    void changeMultiTest(ViewIml view);

    //切换自由测试配置模式
    void changeFreeTest();

    //切换无线模式参数设置配置模式
    void changeWifiModelSetting(ViewIml view);

    //切换长跑多项测试配置模式
    void changeLongRunningMultiTest(ViewIml view);

    //退出wifi模式参数设置配置模式 mode:1,退出到测试模式，2，退出到配置模式
    void wifiModelInit(IWifiInitFinishListener listener, int mode);

}
