/*
 * Carries one voice-module command byte in order; YuyinReader posts one instance per received
 * frame, with byte 1 of the frame as the order.
 */
package com.mirefen.sport.yuyin;

/**
 * 语音模块
 */

public class Yuyin {
    public final static byte OPEN            =  0x78;  //打开RFID指令
    public final static byte CLOSE           =  0x79;  //关闭RFID指令
    public final static byte SHUTDOWN        =  0x7A;  //语音模块关机指令
    /**
     * Codes from 0x80 up need the (byte) cast because they exceed Java's signed byte range; they
     * are stored as negatives, 0x80 as -128.
     */
    public final static byte OPENSOUND       =  (byte) 0x80;  //开启声音设置指令
    public final static byte CLOSESOUND      =  (byte) 0x81;  //关闭声音指令
    public final static byte SOUNDBIG        =  (byte) 0x82;  //加大音量指令
    public final static byte SOUNDSMALL      =  (byte) 0x83;  //减小音量指令
    public final static byte MAXLIGHT        =  (byte) 0x84;  //设置灯为最亮或自动调节
    public final static byte LIGHT_BIG        =  (byte) 0x85;  //弱光设置
    public final static byte LIGHT_SMALL        =  (byte) 0x86;  //强光设置
    public final static byte OPENBROAD       =  (byte) 0x87;  //打开草稿本指令
    public final static byte CLOSEBROAD      =  (byte) 0x88;  //关闭草稿本指令

    byte order;

    /**
     * Leaves order at 0 until setOrder is called.
     */
    public Yuyin(){

    }

    public Yuyin(byte order) {
        this.order = order;
    }

    /**
     * 获取命令
     * @return 命令
     */
    public byte getOrder() {
        return order;
    }

    /**
     * 设置命令
     * @param order 命令
     */
    public void setOrder(byte order) {
        this.order = order;
    }

}
