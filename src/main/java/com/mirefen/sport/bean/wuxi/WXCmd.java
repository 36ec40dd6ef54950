/*
 * Builds, parses and checks binary command frames. An outgoing frame is the head 0x55 0xAA, an
 * order byte, a two-byte little-endian data length, the data and one XOR check byte. creatCommend
 * fills these fields and computes the check, and getBytes serializes them. dealData reads a
 * received frame that also has a state byte after the order. isOk recomputes the XOR over head,
 * order, length and data and compares it with the received check.
 */
package com.mirefen.sport.bean.wuxi;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class WXCmd {
    byte[] head = new byte[]{(byte) 0x55, (byte) 0xAA};

    byte order;// 指令
    byte[] length;// 数据长度
    byte[] data;// 数据
    byte check;// 校验码
    byte state;// 状态字

    /**
     * 计算校验码
     */
    private void check() {
        // Frame size is 6 + data length: 2 head bytes, 1 order byte, 2 length bytes, the data and
        // 1 check byte. The check slot stays 0 and the loop skips it.
        int len = 6 + (length[0] & 0xff) + ((length[1] & 0xff) << 8);
        ByteBuffer b = ByteBuffer.allocate(len);
        b.put(head).put(order).put(length).put(data);
        for (int i = 0; i < len - 1; i++) {
            // XORs into the field's current value, so this must run once on a fresh command, as
            // creatCommend does. With order 0x01 and no data the result is 0x55^0xAA^0x01 = 0xFE.
            check ^= b.array()[i];
        }

    }

    /**
     * 制造指令
     *
     * @param order 指令
     * @param data  指令信息
     * @return 指令
     */
    public static WXCmd creatCommend(byte order, byte[] data) {
        WXCmd cmd = new WXCmd();
        cmd.setOrder(order);
        cmd.setData(data);
        int len = data.length;
        // Low byte first: 300 data bytes become {0x2C, 0x01}.
        cmd.setLength(new byte[]{(byte) (len & 0xff), (byte) ((len >> 8) & 0xff)});

        cmd.check();
        return cmd;
    }

    /**
     * 解析数据
     */
    public static WXCmd dealData(byte[] b) {
        int len = b.length;
        WXCmd wx = new WXCmd();
        wx.setOrder(b[2]);
        wx.setState(b[3]);
        wx.setLength(Arrays.copyOfRange(b, 4, 6));
        // Data is everything from byte 6 up to the last byte, not what the length field says.
        wx.setData(Arrays.copyOfRange(b, 6, len - 1));
        wx.setCheck(b[len - 1]);
        return wx;
    }

    public boolean isOk() {
        byte check = 0x0;
        int len = 6 + (length[0] & 0xff) + ((length[1] & 0xff) << 8);
        ByteBuffer cb = ByteBuffer.allocate(len);
        cb.put(head).put(order).put(length).put(data);
        for (int i = 0; i < len - 1; i++) {
            check ^= cb.array()[i];
        }
        return check == this.check;
    }

    public byte[] getBytes() {
        int cmdLen = 6 + (length[0] & 0xff) + ((length[1] & 0xff) << 8);
        ByteBuffer cb = ByteBuffer.allocate(cmdLen);
        return cb.put(head).put(order).put(length).put(data).put(check).array();
    }

    public byte[] getHead() {
        return head;
    }

    public void setHead(byte[] head) {
        this.head = head;
    }

    public byte getOrder() {
        return order;
    }

    public void setOrder(byte order) {
        this.order = order;
    }

    public byte[] getLength() {
        return length;
    }

    public void setLength(byte[] length) {
        this.length = length;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte getCheck() {
        return check;
    }

    public void setCheck(byte check) {
        this.check = check;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public static void config() {
    }
}
