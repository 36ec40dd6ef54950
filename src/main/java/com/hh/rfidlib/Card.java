/*
 * Holds one card target (shanqu, kuaihao) with its 16-byte block data and key settings, and builds
 * the serial command frames HhReader sends for it. Each frame is 2, a command byte, two bytes
 * (shanqu and kuaihao, or zeros), a payload byte count, the payload, an XOR checksum and a final
 * 3. CheckSum fills the checksum slot last, after the rest of the frame is built.
 */
package com.hh.rfidlib;

import java.nio.ByteBuffer;

public class Card {
    int shanqu, kuaihao;
    byte[] cardNum; //卡号
    /**
     * Kept at exactly 16 bytes, which writeByte's 23-byte frame requires; setData preserves that
     * length.
     */
    byte[] data = new byte[16]; //块数据
    boolean passwordA = false; //密钥A
    //密钥们
    byte[] keyA = null;

    public Card(int shanqu, int kuaihao) {
        this.shanqu = shanqu;
        this.kuaihao = kuaihao;
    }

    public Card(int shanqu, int kuaihao,boolean password) {
        this.shanqu = shanqu;
        this.kuaihao = kuaihao;
        this.passwordA = password;
    }

    public Card(int shanqu, int kuaihao, byte[] keyA) {
        this.shanqu = shanqu;
        this.kuaihao = kuaihao;
        this.passwordA = true;
        this.keyA = keyA;
    }

    public byte[] getByte() {
        byte[] send = new byte[]{
                2, (byte) 0xC3, (byte) shanqu, (byte) kuaihao, 0, 0, 3
        };
        // Worked example: shanqu 1 and kuaihao 4 give 2^0xC3^1^4^0 = 0xC4 in the checksum slot.
        send[send.length - 2] = CheckSum(send, 0, send.length - 2);
        return send;
    }

    public byte[] writeByte() {
        // 23 = 5 header bytes + 16 data bytes + checksum + end byte.
        ByteBuffer byteBuffer = ByteBuffer.allocate(23);
        byteBuffer.put((byte) 2)
                .put((byte) 0xC4)
                .put((byte) shanqu)
                .put((byte) kuaihao)
                .put((byte) 16)
                .put(data)
                .put((byte) 0)
                .put((byte) 3);
        byte[] send = byteBuffer.array();
        send[send.length - 2] = CheckSum(send, 0, send.length - 2);
        return send;
    }

    public byte[] getKeys() {
        byte[] send;
        // Without the key flag, six 0xFF bytes are sent. With the flag but no keyA, six bytes are
        // derived from cardNum, which must already hold at least 4 bytes. Otherwise keyA itself is
        // sent, and it must be 6 bytes so the checksum and the 3 land in the last two slots.
        if (!passwordA){
            send =  new byte[]{
                    2, (byte) 0xC1, 0, 0, 6,
                    (byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,(byte) 0xFF,
                    0, 3
            };
        } else if (keyA == null) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(13);
            byteBuffer.put(new byte[]{
                    2, (byte) 0xC1, 0, 0, 6,
                    (byte) (cardNum[0] + 31), (byte) (cardNum[1] + 46), (byte) (cardNum[2] + 61), (byte) (cardNum[3] + 76),
                    (byte) 91, (byte) 106
            });
            byteBuffer.put((byte) 0).put((byte) 3);
            send = byteBuffer.array();
        } else {
            ByteBuffer byteBuffer = ByteBuffer.allocate(13);
            byteBuffer.put(new byte[]{
                    2, (byte) 0xC1, 0, 0, 6
            });
            byteBuffer.put(keyA);
            byteBuffer.put((byte) 0).put((byte) 3);
            send = byteBuffer.array();
        }
        send[send.length - 2] = CheckSum(send, 0, send.length - 2);
        return send;
    }

    public int getShanqu() {
        return shanqu;
    }

    public void setShanqu(int shanqu) {
        this.shanqu = shanqu;
    }

    public int getKuaihao() {
        return kuaihao;
    }

    public void setKuaihao(int kuaihao) {
        this.kuaihao = kuaihao;
    }

    public byte[] getCardNum() {
        return cardNum;
    }

    public void setCardNum(byte[] cardNum) {
        this.cardNum = cardNum;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(16);
        // Copies into a fresh 16-byte array: shorter input is zero-padded, and longer input throws
        // BufferOverflowException.
        this.data = byteBuffer.put(data).array();
    }

    /**
     * XOR of length bytes starting at start; HhReader's prebuilt INIT and READID frames already
     * carry this value.
     */
    public byte CheckSum(byte[] data, int start, int length) {
        byte temp = 0;
        for (int i = start; i < length + start; ++i) {
            temp ^= (data[i]);
        }
        return temp;
    }
}
