/*
 * Contract shared by every device server: mode constants, the 25 s connection timeout, open and
 * close, raw and parsed sending, frame parsing and device status queries. Its maps are interface
 * fields, hence public static final, so every implementation reads and writes the same per-device
 * tables. These hold last-seen time, battery level, status drawable, last send time and
 * long-running card reads.
 */
package com.mirefen.sport.usb;

import java.util.HashMap;

public interface IServer<T> {

    // 模式标记
    int TEST_MODE = 1;
    int SET_MODE = 2;
    int AUTO_CHECK_MODE = 3;
    int PAUSE_MODE = 4;

    // 新模式标记
    int STEP_READY_MODE = 5;
    int STEP_FINISH_MODE = 6;

    // 连接的超时时间
    long timeOut = 25000;

    // 下位机连接映射
    HashMap<Integer, Long> map = new HashMap<>();
    // 下位机电量映射
    HashMap<Integer, Integer> powerMap = new HashMap<>();
    // 下位机连接状态映射
    HashMap<Integer, Integer> statusMap = new HashMap<>();
    // 下位机上次发送连接帧时间映射
    HashMap<Integer, Long> sendMap = new HashMap<>();
    // 长跑连接模式的映射
    HashMap<String, Long> longRunningMap = new HashMap<>();

    /**
     * 打开dev
     */
    void open(final Operation operation);

    /**
     * 关闭dev之前的状态
     */
    void close();

    /**
     * 写数据,调用该函数处理数据或命令，监听调用{@link #sendBroadcast(byte[])} 该函数数据不进行转化解析，直接发送
     */
    boolean sendData(byte[] data);

    /**
     * 直接发送数据
     */
    boolean sendBroadcast(byte[] data);

    /**
     * 发送设置wifi模块的命令
     */
    boolean sendSetWifiModuleCmd(byte[] data);

    /**
     * 获取dev打开状态
     */
    boolean isConnect();

    /**
     * 该usb是否支持命令解析, 否则Command翻译下位机的命令，否则就直接接收到的数据
     */
    boolean isSupportAnt();

    /**
     * 是否需要open的时候去检查并配置
     */
    boolean autoConfig();

    /**
     * 切换模式{@link #TEST_MODE},{@link #SET_MODE}
     */
    void changeMode(int mode);

    /**
     * 获取当前模式
     */
    int getMode();

    /**
     * Marks a switch; BaseServer then delays its next connection post by 6 s.
     */
    void changeTest();

    /**
     * 解析接收到的数据
     */
    void parserReadData(byte[] read, int len);

    /**
     * True when a frame's sum byte matches; BaseServer builds a command only after this passes.
     */
    boolean checkCRC(byte[] data);

    /**
     * 设置检测连接
     */
    void setCheckConnect(boolean checkConnect);

    /**
     * 判断下位机是否离线
     */
    boolean isClientConnect(int id);

    /**
     * 获取电量等级
     */
    int getPowerLevel(int id);

    /**
     * 获取连接状态
     */
    String getConnectStatus(int id);

}
