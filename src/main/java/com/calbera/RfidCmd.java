/*
 * Builds and holds one RFID command frame: head byte, command, two argument bytes, a data length
 * byte, the data, an XOR check byte and an end byte, so n data bytes make an n + 7 byte frame. The
 * constructors fill the frame, setData and setCmdBytes change it afterwards, and getBytes hands
 * out the same array for sending. Commands sort by their two argument bytes, which the getters
 * also expose as sector (arg1) and block (arg2).
 */
package com.calbera;

import android.support.annotation.NonNull;

/**
 * 所有RFID 命令的基类
 */

public abstract class RfidCmd implements Comparable<RfidCmd>, Cmd {
    public static final int _ARG1_INDEX = 2;
    public static final int _ARG2_INDEX = 3;
    public static final int _DATA_LEN_INDEX = 4;
    public static final int _CMD_INDEX = 1;
    public static final byte _HEAD = 0x02;
    public static final byte _END   = 0x03;
    public static final int  WRITE_SUCCESS = 0;
    public static final int WRITE_FAILED = 1;

    // 命令
    protected byte cmd;

    /**
     * Stays empty unless the four-argument constructor sets it to arg1 and arg2 in signed decimal;
     * for example, 1 and -128 give "1_-128".
     */
    protected String tag = "";

    protected byte[] cmdBytes;

    // 命令数据部分
    protected byte[] data;

    protected byte arg1;
    protected byte arg2;

    public RfidCmd() {
    }

    /**
     * Builds a seven-byte frame with no data: the arguments and length stay 0, the check byte at
     * index 5 is head XOR cmd, and data stays null.
     */
    public RfidCmd(Byte cmd) {
        this.cmd = cmd;
        cmdBytes = new byte[7];
        cmdBytes[0] = _HEAD;
        cmdBytes[1] = cmd;
        cmdBytes[cmdBytes.length - 2] = checkCRC(cmdBytes);
        cmdBytes[6] = _END;
    }

    public RfidCmd(Byte cmd, byte arg1, byte arg2, byte[] data) {
        if (data == null) {
            data = new byte[0];
        }

        this.cmd = cmd;
        this.data = data;
        this.arg1 = arg1;
        this.arg2 = arg2;
        cmdBytes = new byte[data.length + 7];
        cmdBytes[0] = _HEAD;
        cmdBytes[1] = cmd;
        cmdBytes[_ARG1_INDEX] = arg1;
        cmdBytes[_ARG2_INDEX] = arg2;
        cmdBytes[_DATA_LEN_INDEX] = (byte)data.length;

        for (int i = 0; i < data.length; i++) {
            cmdBytes[i + _DATA_LEN_INDEX + 1] = data[i];
        }

        // The check byte must be computed only after all earlier bytes are written, because it
        // covers indexes 0 through length - 3.
        cmdBytes[cmdBytes.length - 2] = checkCRC(cmdBytes);
        cmdBytes[cmdBytes.length - 1] = _END;
        tag = String.format("%s_%s", arg1, arg2);
    }

    /**
     * Leaves arg1, arg2 and their frame bytes at 0, and the tag empty.
     */
    public RfidCmd(Byte cmd, byte[] data) {
        if (data == null) {
            data = new byte[0];
        }

        this.cmd = cmd;
        this.data = data;

        cmdBytes = new byte[data.length + 7];
        cmdBytes[0] = _HEAD;
        cmdBytes[1] = cmd;
        cmdBytes[_DATA_LEN_INDEX] = (byte)data.length;

        for (int i = 0; i < data.length; i++) {
            cmdBytes[i + _DATA_LEN_INDEX + 1] = data[i];
        }

        cmdBytes[cmdBytes.length - 2] = checkCRC(cmdBytes);
        cmdBytes[cmdBytes.length - 1] = _END;
    }

    /**
     * Takes the given array as the frame and copies out the data using the length byte at index 4.
     * The cmd, arg1, arg2 and tag fields are not updated from it.
     */
    public void setCmdBytes(byte[] cmdBytes) {
        this.cmdBytes = cmdBytes;
        data = new byte[cmdBytes[_DATA_LEN_INDEX]];
        System.arraycopy(cmdBytes, 5, data, 0, data.length);
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Writes each byte as two lowercase hex digits, padding with a leading 0, so {0x0A, 0xFF}
     * gives "0aff".
     */
    public String getDataHexStr() {
        if (data == null || data.length == 0) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < data.length; i++) {
                int v = data[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    sb.append(0);
                }

                sb.append(hv);
            }

            return sb.toString();
        }
    }

    public String getDataStr() {
        return data != null && data.length != 0 ? new String(data) : "";
    }

    public void setData(byte[] data) {
        if (this.data == null) {
            this.data = new byte[0];
        }
        if (data == null) {
            data = new byte[0];
        }

        // With the same length, the data is written in place and only the check byte is
        // recomputed, because head, end and length are already correct.
        if (this.data.length == data.length) {
            this.data = data;

            for(int i = 0; i < data.length; ++i) {
                cmdBytes[i + _DATA_LEN_INDEX + 1] = data[i];
            }

            cmdBytes[cmdBytes.length - 2] = checkCRC(cmdBytes);
        } else {
            // With a different length the frame is rebuilt. Bytes 0-3 (head, cmd, arg1, arg2) are
            // copied, then the length, data, check byte and end byte are written fresh. this.data
            // is updated as well.
            byte[] newCmd = new byte[data.length + 7];

            int i;
            for(i = 0; i < 4; ++i) {
                newCmd[i] = cmdBytes[i];
            }

            newCmd[_DATA_LEN_INDEX] = (byte)data.length;

            for(i = 0; i < data.length; ++i) {
                newCmd[i + _DATA_LEN_INDEX + 1] = data[i];
            }

            newCmd[newCmd.length - 2] = checkCRC(newCmd);
            newCmd[newCmd.length - 1] = _END;
            cmdBytes = newCmd;
            this.data = data;
        }

    }

    public CmdResult getResult(byte[] bytes) {
        CmdResult result = new CmdResult();
        result.setCmdBytes(bytes);
        return result;
    }

    public byte getArg1() {
        return arg1;
    }

    public byte getArg2() {
        return arg2;
    }

    /**
     * 获取命令关联的块号
     * @return 关联块号
     */
    public int getBlock() {
        // Returns arg2, widened with its sign.
        return arg2;
    }

    /**
     * 获取命令关联的扇区号
     * @return 关联扇区号
     */
    public int getSec() {
        return arg1;
    }

    /**
     * 获取命令的Tag
     * @return tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * 获取数据部分的长度
     * @return 数据部分长度
     */
    public int getDataLen() {
        return data == null ? 0 : data.length;
    }

    public byte[] getBytes() {
        return cmdBytes;
    }

    public byte getCmd() {
        return cmd;
    }

    public final boolean isSuccess(byte[] results) {
        return results[1] == 0;
    }

    /**
     * XORs every byte except the last two. For head 0x02, cmd 0x10 and zeros elsewhere, the result
     * is 0x12.
     */
    public final byte checkCRC(byte[] bytes) {
        byte temp = 0;

        for(int i = 0; i < bytes.length - 2; ++i) {
            temp = (byte) (bytes[i] ^ temp);
        }

        return temp;
    }

    @Override
    public int compareTo(@NonNull RfidCmd o) {
        // When arg1 is equal, arg2 decides; otherwise arg1 does. For example, (1,5) against (1,3)
        // gives 2, and (2,0) against (1,9) gives 1. Bytes compare as signed values.
        int b0 = arg1 == o.arg1 ? this.arg2 : arg1;
        int b1 = arg1 == o.arg1 ? o.arg2 : o.arg1;
        return b0 - b1;
    }
}
