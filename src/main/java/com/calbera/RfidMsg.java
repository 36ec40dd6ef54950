/*
 * Carries one RFID event to listeners: status, outcome, sector, block, card number, the raw frame
 * and its data part, plus a text message, all held in public fields.
 */
package com.calbera;

import com.hh.rfidlib.HhReader;

/**
 * 传递给回调的RFID 消息
 */

public class RfidMsg {
    // 当前状态
    public RfidThread.Status status;
    // 是否成功
    public boolean success;
    public int sec;
    public int block;
    public String card;
    public byte[] bytes;
    public byte[] data;
    public String msg;
    public String tag;
    public RfidMsg(RfidThread.Status status) {
        this.status = status;
    }

    public RfidMsg(RfidThread.Status status, boolean isSuccess) {
        this.status = status;
        this.success = isSuccess;
    }

    public RfidMsg(boolean isSuccess, String msg) {
        this.success = isSuccess;
        this.msg = msg;
    }

    public RfidMsg(RfidThread.Status status, boolean isSuccess, String msg) {
        this.status = status;
        this.success = isSuccess;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Reads the data using the same frame layout as RfidCmd: length at index 4, data from index 5.
     */
    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
        data = new byte[bytes[4]];
        System.arraycopy(bytes, 5, data, 0, data.length);
    }

    public byte[] getData() {
        return data;
    }

    public String getDataStr() {
        // Returns null, not an empty string, when no frame has been set.
        if (data == null) {
            return null;
        } else {
            return HhReader.byte2HexStr(data, "");
        }
    }
}
