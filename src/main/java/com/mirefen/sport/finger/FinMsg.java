package com.mirefen.sport.finger;

/**
 * One reply of the fingerprint module as posted by FingerUtil: the command it answers, the return
 * code (0 = success), the first data word (template number, count or error code), the template
 * bytes when one was read, and the readable result text.
 */
public class FinMsg {
    private final int cmd;
    private final int state;
    private final int num;
    private final byte[] data;
    private final String msg;

    public FinMsg(short cmd, short state, short num, byte[] data, String msg) {
        this.cmd = cmd;
        this.state = state;
        this.num = num;
        this.data = data;
        this.msg = msg;
    }

    public int getCmd() {
        return cmd;
    }

    public int getState() {
        return state;
    }

    public int getNum() {
        return num;
    }

    public byte[] getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
