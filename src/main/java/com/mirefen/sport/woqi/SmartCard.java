/*
 * Parses one frame into header, length, type, 2-byte address, data and 2-byte check. By type it
 * builds a Card (0x04, which is posted on EventBus), a Heart (0x60) or a Link (0x61). getBytes
 * puts the stored fields back in the same order. Card is also built straight from a card-number
 * string by DealUtil.dealData2, and it keeps a running time that it formats as minutes, seconds
 * and hundredths.
 */
package com.mirefen.sport.woqi;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.simple.eventbus.EventBus;

public class SmartCard {

    byte[] head;// 2字节
    byte length;// 1字节
    byte type;// 1字节
    byte[] add;// 存机器地址
    byte[] data;
    byte[] check;// 2字节

    Card card;
    Heart heart;
    Link link;

    /**
     * 解析大包
     */
    public SmartCard(byte[] mData){
        head = Arrays.copyOfRange(mData, 0, 2);
        // length is a signed byte, so it must be below 0x80; otherwise the ranges below get a
        // negative end and throw.
        length = mData[2];
        type = mData[3];
        add = Arrays.copyOfRange(mData, 4, 6);
        // length+6-5 equals length+1, giving length-5 data bytes; for example, length 12 gives
        // bytes 6 to 12, and 2+1+1+2+7+2 makes the 15-byte frame.
        data = Arrays.copyOfRange(mData, 6, (length+6-5));
        // The check is the two bytes at length+1 and length+2.
        check=Arrays.copyOfRange(mData,(length+1), length+3);

        // 解析大包
        switch (type) {
            case 0x04:
                card = new Card(data);
                Log.e("解析", card.toString());
                // Posts the same Card type that dealData2 posts, so subscribers get both paths.
                EventBus.getDefault().post(card);
                break;

            case 0x60:
                heart = new Heart(data);
                Log.e("解析", heart.toString());
                break;

            case 0x61:
                link = new Link(data);
                Log.e("解析",link.toString());
                break;
        }
    }

    /**
     * 打包
     */
    public byte[] getBytes() {
        // head一定不能为null
        if (head == null) {
            throw new NullPointerException();
        }

        // Sized for length+3; if the fields add up to more, ByteBuffer throws, and if they add up
        // to less, the unused bytes stay zero.
        ByteBuffer buf = ByteBuffer.allocate(length + 3);
        buf.put(head).put(length).put(type).put(add).put(data).put(check);
        return buf.array();
    }

    public byte[] getHead() {
        return head;
    }

    public void setHead(byte[] head) {
        this.head = head;
    }

    public byte getLength() {
        return length;
    }

    public void setLength(byte length) {
        this.length = length;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte[] getAdd() {
        return add;
    }

    public void setAdd(byte[] add) {
        this.add = add;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getCheck() {
        return check;
    }

    public void setCheck(byte[] check) {
        this.check = check;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    /** 心跳 */
    class Heart{
        /** 版本 */
        byte version;
        /** 长度为9 */
        byte[] time;
        /** 长度为2 */
        byte[] count;
        /** 长度为4 */
        byte[] other;

        /**
         * Needs at least 12 data bytes; copyOfRange zero-fills any of bytes 12 to 15 that are
         * missing.
         */
        public Heart(byte[] data) {
            this.version=data[0];
            this.time=Arrays.copyOfRange(data,1,10);
            this.count=Arrays.copyOfRange(data,10,12);
            this.other=Arrays.copyOfRange(data,12,16);
        }

        public byte getVersion() {
            return version;
        }

        public void setVersion(byte version) {
            this.version = version;
        }

        public byte[] getTime() {
            return time;
        }

        public void setTime(byte[] time) {
            this.time = time;
        }

        public byte[] getCount() {
            return count;
        }

        public void setCount(byte[] count) {
            this.count = count;
        }

        public byte[] getOther() {
            return other;
        }

        public void setOther(byte[] other) {
            this.other = other;
        }

        @Override
        public String toString() {
            return "Heart{" +
                    "version=" + version +
                    ", time=" + Arrays.toString(time) +
                    ", count=" + Arrays.toString(count) +
                    ", other=" + Arrays.toString(other) +
                    '}';
        }
    }

    /** 链路 */
    class Link{
        byte[] count;

        public Link(byte[] data) {
            this.count=Arrays.copyOfRange(data,0,2);
        }

        public byte[] getCount() {
            return count;
        }

        public void setCount(byte[] count) {
            this.count = count;
        }

        @Override
        public String toString() {
            return "Link{" +
                    "count=" + Arrays.toString(count) +
                    '}';
        }
    }

    /**
     * 卡
     */
    public static class Card {
        /** 卡号 */
        public byte[] id;
        public byte state;
        public byte inOut;
        // 9个字节
        public byte[] time;

        public long curTime;
        public boolean isPowerLow=false;
        public String cardNum;

        /**
         * Leaves id and time null, and toString prints them as null.
         */
        public Card(String cardNum){this.cardNum = cardNum;}

        public Card(byte[] data) {
            this.id = Arrays.copyOfRange(data, 0, 3);
            this.state=data[3];
            // Because the byte is sign-extended, this is true exactly when the state byte's top
            // bit is set.
            this.isPowerLow=(((data[3]>>8)&1)==1); // 电量低？
            this.inOut=data[4];
            // Needs at least 5 bytes for inOut; missing time bytes up to index 13 are zero-filled.
            this.time=Arrays.copyOfRange(data,5,14);

            // 根据卡号，获取完整的数字
            long temp = 0;
            // Big-endian: 01 02 03 becomes 66051.
            for (int i = 0; i < this.id.length; i++) {
                temp = temp << 8;
                temp += id[i] & 0xFF;
            }
            // Three bytes are at most 16777215, so the result always has exactly 8 digits.
            this.cardNum = String.format("%08d", temp);// 保持8位
        }

        public String getCardNum() {
            return cardNum;
        }

        /** 用户的时间，只取更大的值 */
        public long getCurTime() {
            return curTime;
        }

        /**
         * Smaller values are ignored, so curTime never goes down.
         */
        public void setCurTime(long curTiem) {
            if (curTiem > this.curTime) this.curTime = curTiem;
        }

        public String getTime() {
            // curTime is in milliseconds and the result is mm:ss.cc; for example, 83450 gives 1
            // min, 23 s and 45 hundredths, so "01:23.45".
            int min=(int) (curTime / (1000*60));
            int sec=(int) ((curTime-min*1000*60)/1000);
            int mil= (int) ((curTime-1000*60*min-sec*1000)/10);
            StringBuilder buf=new StringBuilder();
            buf.append(min>9 ? min : "0"+min);
            buf.append(":");
            buf.append(sec>9? sec : "0"+sec);
            buf.append(".");
            buf.append(mil>9? mil : "0"+mil);
            return buf.toString();
        }

        public byte[] getId() {
            return id;
        }

        public void setId(byte[] id) {
            this.id = id;
        }

        public byte getState() {
            return state;
        }

        public void setState(byte state) {
            this.state = state;
        }

        public byte getInOut() {
            return inOut;
        }

        public void setInOut(byte inOut) {
            this.inOut = inOut;
        }

        public void setTime(byte[] time) {
            this.time = time;
        }

        @Override
        public String toString() {
            return "Card{" +
                    "id=" + Arrays.toString(id) +
                    ", state=" + state +
                    ", inOut=" + inOut +
                    ", time=" + Arrays.toString(time) +
                    '}';
        }
    }
}
