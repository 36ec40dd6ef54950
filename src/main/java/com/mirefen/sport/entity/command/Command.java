/*
 * Models one frame: a 0x55 head, a length byte, source id, target id, command code, optional data,
 * a checksum and a 0xAA tail. The constructor is private, so frames come from the static
 * factories, which set the length and then store the checksum. The list-returning creatOrder
 * splits a received buffer into frames, drops those whose checksum fails and rebuilds the rest.
 * The checksum is the bitwise complement of the 8-bit sum of length, ids, command and data. The
 * setters do not refresh check, and getBytes writes the stored value, so after changing fields
 * call autoCheck or updataTargectId.
 */
package com.mirefen.sport.entity.command;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Command {

    byte head = (byte) 0x55;

    /**
     * Counts the ids, command, data and checksum, so it is data length + 4; the whole frame is
     * length + 3 bytes, for example 7 bytes with no data.
     */
    byte length;

    byte source_id;

    byte target_id;

    byte cmd;

    byte[] data;

    byte check;

    byte tail = (byte) 0xAA;

    private Command() {
    }

    public byte getHead() {
        return head;
    }

    public void setHead(byte head) {
        this.head = head;
    }

    public byte getLength() {
        return length;
    }

    public void setLength(byte length) {
        this.length = length;
    }

    public byte getSource_id() {
        return source_id;
    }

    public void setSource_id(byte source_id) {
        this.source_id = source_id;
    }

    public byte getTarget_id() {
        return target_id;
    }

    public void setTarget_id(byte target_id) {
        this.target_id = target_id;
    }

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
        // calc sizes its buffer from length, so length must already cover the data; its result is
        // not stored here, which is why creatOrder sets check right after.
        calc();
    }

    public byte getCheck() {
        return check;
    }

    public void setCheck(byte check) {
        this.check = check;
    }

    public byte getTail() {
        return tail;
    }

    public void setTail(byte tail) {
        this.tail = tail;
    }

    //从设备返回的数据来包装
    public static List<Command> creatOrder(byte[] data) {

        List<Command> list = new ArrayList<>();

        // The whole buffer must be at least one minimal 7-byte frame and must start with 0x55 and
        // end with 0xAA, otherwise this throws.
        if (data.length < 7 || data[0] != (byte) 0x55 || data[data.length - 1] != (byte) 0xAA) {
            throw new IllegalArgumentException("接收数据异常");
        }

        List<byte[]> map = new ArrayList<>();
        int start = 0;

        // A frame runs from a 0x55 over the byte count given by its length byte and must end
        // with 0xAA; scanning resumes after the frame.
        for (int i = 0; i < data.length; i++) {
            switch (data[i]) {
                case (byte) 0x55:
                    start = i;
                    if (i + 1 < data.length) {
                        // end is exclusive: a 0x55 at index 0 with length 4 gives end 7, with the
                        // tail at index 6. The mask keeps lengths above 127 from turning negative.
                        int end = i + (data[i + 1] & 0xFF) + 3;
                        // If no tail sits where the length points, this 0x55 is treated as data
                        // and scanning goes on from the next byte; after a match the loop jumps
                        // past the frame, so a 0x55 inside its data is not taken as a new head.
                        if (end <= data.length && data[end - 1] == (byte) 0xAA) {
                            map.add(Arrays.copyOfRange(data, start, end));
                            i = end - 1;
                        }
                    }
                    break;

            }
        }

        for (byte[] item : map) {
            if (check(item)) {
                // Index 4 is the command, 2 the source and 3 the target; a length of 4 means no
                // data, otherwise data runs from index 5 up to, but not including, the checksum.
                // Frames that fail the checksum are skipped without error, so the list can be
                // empty.
                list.add(creatOrder(item[4], item[2], item[3],
                        item[1] == 4 ? null : Arrays.copyOfRange(item, 5, item.length - 2)));
            }
        }

        return list;
    }

    /**
     * For 55 04 00 01 03 ?? AA the sum is 4+0+1+3 = 8 and its complement is 0xF7, so the byte
     * before the tail must be F7.
     */
    public static boolean check(byte[] data) {
        //检验和低八位位取反码
        byte temp = 0;
        for (int i = 1; i < data.length - 2; i++) {
            // Byte addition wraps, which keeps only the low 8 bits of the sum.
            temp += data[i];
        }
        temp = (byte) ~temp;
        return data[data.length - 2] == temp;
    }

    public static Command creatOrder(byte cmd, byte source_id, byte target_id, byte[] data) {
        Command commend = new Command();
        if (data == null) {
            commend.setLength((byte) 4);
            commend.setSource_id(source_id);
            commend.setTarget_id(target_id);
            commend.setCmd(cmd);
            commend.setCheck(commend.calc());
        } else {
            //设置数据
            commend.setLength((byte) (data.length + 4));
            commend.setSource_id(source_id);
            commend.setTarget_id(target_id);
            commend.setCmd(cmd);
            commend.setData(data);
            commend.setCheck(commend.calc());
        }
        return commend;
    }

    public void updataTargectId(byte target) {
        this.target_id = target;
        this.check = calc();
    }

    /**
     * Length is set before the checksum is recomputed because calc sizes its buffer from it.
     */
    public void updataTargectId(byte target, byte[] data) {
        length = (byte) (data.length + 4);
        this.data = data;
        updataTargectId(target);
    }

    public void autoCheck() {
        this.check = calc();
    }

    private byte calc() {
        // Data longer than 123 bytes makes length negative as a signed byte, and allocate then
        // throws. The buffer is 3 bytes larger than what is put, and the trailing zeros leave the
        // sum unchanged.
        ByteBuffer buf = ByteBuffer.allocate(this.length + 3);
        buf.put(this.length).put(this.source_id).put(this.target_id).put(this.cmd);
        if (this.data != null)
            buf.put(this.data);
        byte[] temp = buf.array();
        byte t = 0;
        for (byte b : temp) {
            t += b;
        }
        return (byte) ~t;
    }

    public byte[] getBytes() {
        // Exactly fills length + 3 bytes and uses the stored check as is.
        ByteBuffer buf = ByteBuffer.allocate(this.length + 3);
        buf.put(this.head).put(this.length).put(this.source_id).put(this.target_id).put(this.cmd);
        if (this.data != null)
            buf.put(this.data);
        buf.put(this.check).put(this.tail);

        return buf.array();
    }

    public boolean check() {
        //检验和低八位位取反码
        if (this.data == null) return false;

        if (this.length > 0) {
            ByteBuffer buf = ByteBuffer.allocate(this.length + 3);
            buf.put(this.length).put(this.source_id).put(this.target_id).put(this.cmd).put(this.data);
            byte[] temp = buf.array();

            byte t = 0;
            for (byte b : temp) {
                t += b;
            }

            return this.check == (byte) (~t);
        } else {
            return false;
        }
    }

    public boolean isACK() {
        return this.cmd == CMD.ACK;
    }

    public boolean isNACK() {
        return this.cmd == CMD.NACK;
    }

    //台阶指令
    public static Command creatStepCmd(byte cmd, byte source_id, byte target_id, byte[] data) {
        Command commend = new Command();
        commend.setCmd(cmd);//指令
        commend.setSource_id(source_id);//设备id
        commend.setTarget_id(target_id);//组id
        commend.data = data;//附加数据
        commend.setLength((byte) (data == null ? 4 : data.length + 4));
        commend.autoCheck();
        return commend;
    }

}
