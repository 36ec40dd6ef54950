/*
 * Builds one LED command frame: head 0xAA, command 0xCE, address 0x01, data length, the data, and
 * a check byte. The constructor reads data.length and computes the check once, so data must be
 * non-null. The array is kept rather than copied, so later changes to it are not reflected in the
 * check.
 */
package com.mirefen.sport.led;

import java.nio.ByteBuffer;

/**
 * LED命令，校验采用异或算法
 */
public class LedOrder {
    byte head = (byte)0xAA;

    byte order = (byte)0xCE; // 命令

    byte address = (byte)0x01;

    byte[] data;

    byte length;

    byte check;

    public LedOrder(byte[] data) {
        this.data = data;
        this.length = (byte) data.length;
        this.check = check();
    }

    public byte[] getBytes(){
        ByteBuffer buf = ByteBuffer.allocate(data.length + 5);
        buf.put(head).put(order).put(address).put(length).put(data).put(check);
        return buf.array();
    }

    private byte check(){
        // 对地址、长度和数据逐字节异或
        ByteBuffer buf = ByteBuffer.allocate(data.length + 2);
        buf.put(address).put(length);
        if(data!=null){
            buf.put(data);
        }
        byte[] all = buf.array();
        for(byte one:all){
            check = (byte) (check ^ one);// 异或
        }
        // The check starts from the field default 0, XORs address, length and data, then clears
        // the top bit.
        return (byte) (check & 0x7F); // 最高位置0
    }

}
