/*
 * Java bindings to functions in the native sdtapi library, loaded once when the class is
 * initialized. Every call takes the port string and returns an int status code. Read calls return
 * data by filling caller-allocated byte arrays and report lengths through int arrays.
 */
package com.prirorio.wid;

/**
 * 二代证读卡sdk
 */
public class Sdtapi {

    static {
        // If the library cannot be found, class initialization fails with UnsatisfiedLinkError, so
        // none of the native methods can be called.
        System.loadLibrary("sdtapi");
    }

    /**
     * @param port 串口地址
     * @return 返回码
     */
    public native int SDT_StartFindIDCard(String port);

    public native int SDT_SelectIDCard(String port);

    public native int SDT_ReadBaseMsg(String port, byte[] pucCHMsg,
                                      int[] puiCHMsgLen, byte[] pucPHMsg, int[] puiPHMsgLen);

    public native int SDT_ReadBaseFPMsg(String port, byte[] pucCHMsg,
                                        int[] puiCHMsgLen, byte[] pucPHMsg, int[] puiPHMsgLen, byte[] pucFPMsg,
                                        int[] puiFPMsgLen);

    public native int SDT_ReadNewAppMsg(String port, byte[] pucAppMsg,
                                        int[] puiAppMsgLen);

    /**
     * This variant fills a char array, while SDT_GetSAMID below fills a byte array.
     */
    public native int SDT_GetSAMIDToStr(String port,
                                        char[] pucSAMID);

    public native int SDT_ResetSAM(String port);

    public native int SDT_GetSAMID(String port, byte[] pucSAMID);

    public native int SDT_GetSAMStatus(String port);
}
