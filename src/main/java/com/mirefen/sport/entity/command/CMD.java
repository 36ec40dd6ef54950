/*
 * Defines the byte codes and default addressing values used to build and read frames with Command,
 * plus a helper that prints bytes as hex text. Most codes carry a CnNameFieldAnnotation with a
 * display label. The codes listed under the returned-data comment are the ones a device's reply
 * carries. Command.isACK and isNACK compare a frame's command byte with ACK and NACK.
 */
package com.mirefen.sport.entity.command;

import com.mirefen.sport.excel.common.CnNameFieldAnnotation;

public final class CMD {
    /**
     * These defaults are public static but not final, so any code can reassign them, and every
     * later reader in the process sees the new value.
     */
    public static byte DEFAULT_DEVICE_TYPE = 0x15;
    public static byte DEFAULT_NET_ID_H = 0x20;
    public static byte DEFAULT_NET_ID_L = 0x18;
    public static byte DEFAULT_SOURCE_ID = 0x00;
    public static byte DEFAULT_TARGET_ID = 0x01;
    public static byte DEFAULT_RF_CHN = 0x38;//56


    @CnNameFieldAnnotation(cnName = "ACK")
    public final static byte ACK = (byte) 0xff;

    @CnNameFieldAnnotation(cnName = "无线配置")
    public final static byte Cmd_Wireless_Setup = 0x01;
    @CnNameFieldAnnotation(cnName = "同步时间")
    public final static byte Cmd_Time_Setup = 0x02;
    @CnNameFieldAnnotation(cnName = "请求成绩")
    public final static byte Cmd_Request_Score = 0x03;
    @CnNameFieldAnnotation(cnName = "请求电量")
    public final static byte Cmd_Request_Battery_level = 0x04;
    @CnNameFieldAnnotation(cnName = "组配置")
    public final static byte Cmd_Group_Setup = 0x05;
    @CnNameFieldAnnotation(cnName = "测量开始或结束")
    public final static byte Cmd_Measure_State = 0x06;
    @CnNameFieldAnnotation(cnName = "--")
    public final static byte Cmd_Check_Device_Exist = 0x07;
    @CnNameFieldAnnotation(cnName = "无线设置OK")
    public final static byte Cmd_Wireless_Setup_OK = 0x08;
    @CnNameFieldAnnotation(cnName = "无线设置模式")
    public final static byte Cmd_Setup_WorkMode = 0x09;
    @CnNameFieldAnnotation(cnName = "等待配置")
    public final static byte Cmd_Wait_Exit_Setup = 0x0A;

    //立定跳远设置指令
    @CnNameFieldAnnotation(cnName = "立定跳远设置指令")
    public final static byte Cmd_Jump_long_Setup = 0x10;
    @CnNameFieldAnnotation(cnName = "--")
    public final static byte Cmd_Jump_long_Start = 0x11;
    @CnNameFieldAnnotation(cnName = "LED开或关")
    public final static byte Cmd_Led_OnOff = 0x12;

    //LED 大屏显示
    @CnNameFieldAnnotation(cnName = "Led配置")
    public final static byte Cmd_List_Setup = 0x20;
    @CnNameFieldAnnotation(cnName = "Led内容配置")
    public final static byte Cmd_List_Content_Config = 0x21;
    @CnNameFieldAnnotation(cnName = "Led内容")
    public final static byte Cmd_List_Content = 0x22;
    @CnNameFieldAnnotation(cnName = "Led显示姓名")
    public final static byte Cmd_LED_SHOW_NAME = 0x23;

    //在某些模式下不改变款当前显示状态的设置
    @CnNameFieldAnnotation(cnName = "--")
    public final static byte Cmd_General_Display_Type = 0x18;
    @CnNameFieldAnnotation(cnName = "--")
    public final static byte Cmd_General_Display_Score = 0x19;

    //给立定跳远接收板单独设置ID的命令
    @CnNameFieldAnnotation(cnName = "--")
    public final static byte DD_Jump_long_RxBoard_ID = 0x15;
    //设置接收板点亮的LED位置
    @CnNameFieldAnnotation(cnName = "--")
    public final static byte DD_Jump_long_LightLED_Position = 0x16;
    //在接收板上启动立定跳远测试
    @CnNameFieldAnnotation(cnName = "--")
    public final static byte DD_Jump_long_Start = 0x17;

    //台阶测试成绩指令
    @CnNameFieldAnnotation(cnName = "台阶成绩")
    public final static byte Cmd_Step_Score = (byte) 0xb2;


    //返回的数据部分：
    @CnNameFieldAnnotation(cnName = "无线模块信息")
    public final static byte Data_Wireless_info = (byte) 0x80;
    @CnNameFieldAnnotation(cnName = "电量级别")
    public final static byte Data_Battery_level = (byte) 0x82;
    @CnNameFieldAnnotation(cnName = "单机回复确认")
    public final static byte Data_Confire_Wireless_Setup = (byte) 0x81;
    /**
     * Every data code from 0x80 up is negative as a Java byte, for example 0xD8 is stored as -40,
     * so code that compares it with an int must mask with 0xFF or cast the same way.
     */
    @CnNameFieldAnnotation(cnName = "成绩")
    public final static byte Data_Normal_Score = (byte) 0xD8;//普通成绩
    @CnNameFieldAnnotation(cnName = "视力按键")
    public final static byte Data_Eye_Check_Score = (byte) 0xE0;
    @CnNameFieldAnnotation(cnName = "坐位体前屈成绩")
    public final static byte Data_Anteversion_Score = (byte) 0xC8;
    @CnNameFieldAnnotation(cnName = "50米跑成绩")
    public final static byte Data_Run_50m_Score = (byte) 0xC0;
    @CnNameFieldAnnotation(cnName = "俯卧撑成绩")
    public final static byte Data_PushUp_Score = (byte) 0xB8;//俯卧撑
    @CnNameFieldAnnotation(cnName = "仰卧起坐成绩")
    public final static byte Data_Situp_Score = (byte) 0xA8;//仰卧起坐
    @CnNameFieldAnnotation(cnName = "引体向上成绩")
    public final static byte Data_PullUp_Score = (byte) 0xB0;//引体向上
    @CnNameFieldAnnotation(cnName = "肺活量成绩")
    public final static byte Data_Pulmonary_Score = (byte) 0x98;//肺活量
    @CnNameFieldAnnotation(cnName = "身高体重成绩")
    public final static byte Data_Height_weight_Score = (byte) 0x88;
    @CnNameFieldAnnotation(cnName = "跳绳成绩")
    public final static byte Data_Rope_Skipping_Score = (byte) 0x90;//跳绳
    @CnNameFieldAnnotation(cnName = "立定跳远成绩")
    public final static byte Data_Jump_long_Score = (byte) 0xD2;//立定跳远
    @CnNameFieldAnnotation(cnName = "立定跳远接收报告")
    public final static byte Data_Jump_long_RXSelftest_Report = (byte) 0xD0;
    @CnNameFieldAnnotation(cnName = "立定跳远发送报告")
    public final static byte Data_Jump_long_TXSelftest_Report = (byte) 0xD1;
    @CnNameFieldAnnotation(cnName = "--")
    public final static byte Data_Check_Device_Exist = (byte) 0x83;//检测设备是否存在
    @CnNameFieldAnnotation(cnName = "握力成绩")
    public final static byte Data_Dynamometer_Score = (byte) 0xA0;//握力成绩

    /**
     * Stored as -16 after the cast; Command.isNACK compares a frame's command byte with this.
     */
    public final static byte NACK = (byte) 0xf0;


    /**
     * Test-state flags kept as plain ints, separate from the byte command codes.
     */
    public final static class Status {
        public final static int TESTFINISH = 0;//测试完毕
        public final static int TESTING = 1;//测试中
    }

    /**
     * Renders the first length bytes as uppercase two-digit hex, each followed by a space, so the
     * text ends with a space; for example {0x05, (byte) 0xAB} with length 2 gives "05 AB ".
     * Returns null for a null array or a length of zero or less, and a length past the array's end
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String bytesToHexString(byte[] src, int length) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || length <= 0) {
            return null;
        }
        for (int i = 0; i < length; i++) {
            // Masking turns a negative byte into 0 to 255, so (byte) 0xAB, which is -85, becomes
            // 171 and prints as "ab" rather than "ffffffab".
            int v = src[i] & 0xff;
            String hv = Integer.toHexString(v);
            // Values below 16 give one hex digit, so a zero is added first, for example 5 becomes
            // "05".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
            stringBuilder.append(" ");
        }
        // Uppercasing is done once over the whole string rather than per byte.
        return stringBuilder.toString().toUpperCase();
    }

}
