/*
 * Drives a card reader over a serial port by sending framed hex commands and turning its replies
 * into EventBus posts. Each frame is 0x02, a command code, a payload, an XOR checksum of all
 * preceding bytes, then 0x03. SendCommand records the code in ThisCmd and starts a one-shot
 * ReadThread, which validates a single reply and hands it to CommandProcess; that method picks its
 * branch from ThisCmd and may send the next command. A content read chains C2, then C3 for sector
 * 1, then C2 and C3 again for sector 2, before posting 32 bytes.
 */
package com.hh.rfidlib;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.simple.eventbus.EventBus;

import zhongluan.hua.serialleds.SerialPort;

public class ShopinReader {
    private static final String TAG = ShopinReader.class.getCanonicalName();

    public int PasswordMode = 0;// 0==A,1==B
    /**
     * Code of the last command sent; CommandProcess reads it to decide how to interpret the next
     * reply, so a new send overrides handling of an older pending reply.
     */
    private String ThisCmd = "";
    boolean isRun = true;

    private Context mContext;
    private SerialPort mSerialPort;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private ReadThread mReadThread;
    public byte[] PasswordA;
    public byte[] PasswordB;
    public byte[] SerialNo;// 寻卡的卡片序列号
    /**
     * Set by readContent so that a successful C2 reply is followed by a C3 read instead of a
     * serial-number post; cleared as soon as that C3 is sent.
     */
    boolean isContent = false;

    /**
     * Target of the next C3 or C4 frame and of the block number in posted events, computed as
     * sector * 4 + block.
     */
    private int mCurrentSectorIndex, mCurrentBlockIndex;
    private byte[] SerialNo2;
    public byte[] kuaiData;
    public byte[] allData;
    private byte[] mCurrentWriteCardData;

    public ShopinReader(Context context, SerialPort serialPort) {
        this.mContext = context;
        mSerialPort = serialPort;
        mInputStream = mSerialPort.getFileInputStream();
        mOutputStream = mSerialPort.getFileOutputStream();

        ThisCmd = "";
        PasswordA = null;
        PasswordB = null;
        SerialNo = new byte[4];
        SerialNo2 = new byte[4];
        kuaiData = new byte[16];
        allData = new byte[32];
        // The reader thread is started before the first command, so two ReadThreads may be waiting
        // on the stream once SendCommand starts its own.
        mCurrentBlockIndex = 1;// 默认是第1块
        mCurrentSectorIndex = 0;// 默认是第0扇区
        mReadThread = new ReadThread();
        mReadThread.start();
        // 启动之后直接发送寻卡指令
        SendCommand("C0");

    }

    /**
     * Closes the port only when it still exposes an input stream; the thread interrupt does not
     * stop a read already blocked in progress.
     */
    public void closeShopinReader() {
        isRun = false;
        if (mSerialPort != null) {
            if (mSerialPort.getFileInputStream() != null) {
                mSerialPort.SerialPortClose();
                mSerialPort = null;
            }
        }
        if (mReadThread != null) {
            mReadThread.interrupt();
        }
    }

    /**
     * @param Buffer 发送数据内容
     * @param Count  发送长度
     */

    private void SendPacketToSerial(byte[] Buffer, int Count) {
        if (mSerialPort == null || Count <= 0) {
            return;
        }
        try {
            // Writes at most the buffer length, so an over-large Count cannot index past the
            // array; write failures are only printed.
            mOutputStream.write(Buffer, 0, Math.min(Count, Buffer.length));
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    // 读取当前卡指令

    public void selectMF1Card() {
        Log.i("commend", "selectMF1Card");
        byte[] CardNumber = new byte[4];
        // Copies from a fresh all-zero array, so SerialNo2 is zeroed before the new C2 reply fills
        // it.
        System.arraycopy(CardNumber, 0, SerialNo2, 0, 4);
        SendCommand("C2");

    }

    // 读取当前卡指定扇区指定块内容
    public void readContent(int sector, int block) {
        // Starts the chained read: the C2 reply triggers C3, and a C3 reply for sector 1 calls
        // this again with sector 2, block 2.
        isContent = true;
        mCurrentSectorIndex = sector;
        mCurrentBlockIndex = block;
        selectMF1Card();
    }

    // 写当前卡指定扇区指定块内容
    public void write2Card(int sector, int block, byte[] content) {
        Log.i("commend", "write2Card");
        mCurrentWriteCardData = content;
        mCurrentSectorIndex = sector;
        mCurrentBlockIndex = block;
        SendCommand("C4");
    }

    // 设置密码
    public void setPassword(byte[] keyA, byte[] keyB) {
        // Both keys are copied before the send, so later changes to the caller's arrays do not
        // alter the stored keys.
        PasswordA = keyA.clone();
        PasswordB = keyB.clone();
        SendCommand("C1");
    }

    /**
     * 发送命令
     *
     * @param CommandType 指令分类
     */
    private void SendCommand(String CommandType) {
        String sWriteHex = "02" + CommandType;
        ThisCmd = CommandType;
        switch (CommandType) {
            case "C0"://寻卡
                sWriteHex = sWriteHex + "000000";
                break;
            case "C1":// 密码认证
                // Payload is 00 for key A or 01 for key B, then 06 and the six key bytes; a wrong
                // key length shows a toast and sends nothing.
                if (PasswordMode == 0)//A
                {
                    if (PasswordA.length != 6) {
                        Toast.makeText(mContext, "密钥A错误（6个字符）", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    sWriteHex = sWriteHex + "000006" + byte2HexStr(PasswordA, "");
                } else {
                    if (PasswordB.length != 6) {
                        Toast.makeText(mContext, "密钥B错误（6个字符）", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    sWriteHex = sWriteHex + "000106" + byte2HexStr(PasswordB, "");
                }
                break;
            case "C2":// 防碰撞
            {
                sWriteHex = sWriteHex + "000000";
            }
            break;
            case "CC":// 禁能
            {
                sWriteHex = sWriteHex + "000000";
            }
            break;
            case "C3":// 读数据
            {
                // Sector and block are each sent as one byte in hex, followed by a zero length
                // byte; sector 2, block 2 gives "02C3020200".
                sWriteHex = sWriteHex + int2HexStr(Integer.toString(mCurrentSectorIndex), 2) + int2HexStr(Integer.toString(mCurrentBlockIndex), 2) + "00";
            }
            break;
            case "C4":// 写数据
            {
                String strWrite = byte2HexStr(mCurrentWriteCardData, "");
                sWriteHex = sWriteHex + int2HexStr(Integer.toString(mCurrentSectorIndex), 2) + int2HexStr(Integer.toString(mCurrentBlockIndex), 2) + "10";
                // Pads the written data with zeros and cuts it to 32 hex characters, so exactly 16
                // bytes follow the 0x10 length byte whatever the content length.
                sWriteHex = sWriteHex + (strWrite + "00000000000000000000000000000000").substring(0, 32);
            }
            break;
            default:
                break;
        }
        try {

            // For C0 the hex "02C0000000" is 5 bytes; XOR gives 0x02^0xC0 = 0xC2, so the frame
            // becomes "02C0000000C203" and 7 bytes are written.
            int iDataLen = sWriteHex.length() / 2;
            byte[] data = new byte[iDataLen + 1];
            byte[] DataByte = hexStr2Bytes(sWriteHex);
            System.arraycopy(DataByte, 0, data, 0, iDataLen);
            data[iDataLen] = CheckSum(data, 0, iDataLen);
            sWriteHex = sWriteHex + byte2HexStr2(data[iDataLen]);//Int到hex
            sWriteHex = sWriteHex + "03";
            Log.e("send", sWriteHex);

            byte[] buf = hexStr2Bytes(sWriteHex);
            SendPacketToSerial(buf, iDataLen + 2);

        } catch (Exception ex) {

            return;
        } finally {
            ReadThread r = new ReadThread();
            r.start();

        }
    }

    /**
     * 处理回传的指令
     *
     * @param ReceiveBuffer 数据内容
     */
    private void CommandProcess(byte[] ReceiveBuffer) {

        switch (ThisCmd) {
            case "C0": {
                break;
            }
            case "C1": {
                break;
            }
            case "CC": {
                break;
            }
            case "C2": {
                // Byte 1 is the status (0 means success) and byte 4 the payload length; only a
                // 4-byte serial at offsets 5 to 8 is accepted.
                if (ReceiveBuffer[1] != (byte) 0x00) {
                    break;
                }
                if (ReceiveBuffer[4] != 4) {
                    break;
                }

                if (isContent) {
                    isContent = false;
                    SendCommand("C3");
                    return;
                }
                System.arraycopy(ReceiveBuffer, 5, SerialNo2, 0, 4);
                // Sums the unsigned serial bytes so that an all-zero serial is not posted.
                int t = 0;
                for (byte b : SerialNo2) {
                    t = t + (b & 0xff);
                }
                if (t > 0) {
                    // The event number is sector * 4 + block; the defaults of sector 0, block 1
                    // give 1.
                    EventBus.getDefault().post(new DataEntity(SerialNo2.clone(), 1, mCurrentSectorIndex * 4 + mCurrentBlockIndex));
                }
                break;
            }
            case "C3": {
                if (ReceiveBuffer[1] != (byte) 0x00) {
                    break;
                }
                // Sector 1 fills the first half of allData and starts the sector 2 read; sector 2
                // fills the second half, posts a copy and zeroes the buffer for the next pair;
                // other sectors post nothing.
                if (mCurrentSectorIndex == 1) {
                    System.arraycopy(ReceiveBuffer, 5, allData, 0, 16);
                    readContent(2, 2);
                } else if (mCurrentSectorIndex == 2) {
                    System.arraycopy(ReceiveBuffer, 5, allData, 16, 16);
                    EventBus.getDefault().post(new DataEntity(allData.clone(), 2, 4));
                    Arrays.fill(allData, (byte) 0);
                }
                break;
            }
            case "C4": {
                // Posts the reply's status byte alone, so listeners see the write result without
                // the rest of the frame.
                EventBus.getDefault().post(new DataEntity(new byte[]{ReceiveBuffer[1]}, 3, mCurrentSectorIndex * 4 + mCurrentBlockIndex));
                RfidReader.commendType = 1;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Performs one read per start and then ends; a reply split across two reads fails the length
     * check and is dropped.
     */
    private class ReadThread extends Thread {


        @Override
        public void run() {
            super.run();
            byte[] rbuf = new byte[1024];// 接收缓冲区

            try {
                // Waits 50 ms before reading to give the reader time to answer the frame just
                // sent.
                Thread.sleep(50);

                if (mInputStream == null) return;
                int len = mInputStream.read(rbuf);

                int ReceivePoint = 0;
                byte[] rbyte;
                if (len > 0) {
                    rbyte = new byte[len];
                    for (int j = 0; j < len; j++) {
                        rbyte[j] = rbuf[j];
                        ReceivePoint++;
                        // Ends equal to len, except that a full 1024-byte read wraps it back to 0
                        // and fails the frame check.
                        if (ReceivePoint >= rbuf.length) ReceivePoint = 0;

                    }

                    // A valid reply is exactly 7 + N bytes for payload length N at byte 4: start
                    // 0x02, checksum at 5 + N over bytes 0 to 4 + N, end 0x03 at 6 + N.
                    if (ReceivePoint > 6 && ReceivePoint == (7 + rbyte[4])) {
                        if (rbyte[0] == (byte) 0x02) {
                            if (CheckSum(rbyte, 0, 5 + rbyte[4]) == rbyte[5 + rbyte[4]]) {
                                if (rbyte[6 + rbyte[4]] == (byte) 0x03) {
                                    // 开始进行指令的回传处理
                                    CommandProcess(rbyte);
                                }

                            }
                        }

                    }
                }

                else
                {
                	  Log.d(TAG, "mInputStream read led return " + len);
                }
            } catch (IOException e) {
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * 字节数组转16进制字符串
     *
     * @param b byte[]
     * @return String
     */
    public static String byte2HexStr(byte[] b, String pos) {
        String hs = "";
        for (byte aB : b) {
            // The separator is appended after every byte including the last, so "-" on {0x0A,
            // 0xFF} yields "0A-FF-".
            hs = hs + byte2HexStr2(aB) + pos;
        }
        return hs.toUpperCase();
    }


    //小端字节数组转10位十进制字符串
    public static final String bytesToHex(byte[] b,int off,int len) {
        long res=0;
        // Treats b as little-endian and reads b[off] through b[len-1], so len acts as an end
        // index; {0x01, 0x02} with 0, 2 gives 0x0201 = 513, formatted "0000000513".
        for(int i=len-1;i>=off;--i) {
            res=(res<<8)+(b[i] & 0xFF);
        }
        return String.format("%010d",res);
    }
    //小端字节数组转15位十进制字符串
    public static final String bytesToTen(byte[] b,int off,int len) {
        long res=0;
        for(int i=len-1;i>=off;--i) {
            res=(res<<8)+(b[i] & 0xFF);
        }
        return String.format("%015d",res);
    }
    //字节数组逐字节转两位十进制字符串
    public static final String bytesToUserId(byte[] b) {
        StringBuilder buf=new StringBuilder();
        for(int i=0;i<b.length;++i) {
            // Each byte is printed as an unsigned decimal with at least two digits, so 0x05 gives
            // "05" and 200 gives "200".
            buf.append(String.format("%02d",b[i] & 0xFF));
        }
        return buf.toString();
    }
    //个人身份验证号字节数组转字符串
    public static final String bytesToIdentity(byte[] b) {
        StringBuilder buf=new StringBuilder();
        // Requires at least ten bytes: the first nine give the digits and b[9] decides whether the
        // last '0' character found is replaced by a trailing X.
        for(int i=0;i<9;++i) {
            buf.append(String.format("%02d",b[i] & 0xFF));
        }
        if(b[9]==1) {//b[9]为1时去掉最后一个0，再追加X
            buf.deleteCharAt(buf.lastIndexOf("0")).append("X");
        }
        return buf.toString();
    }
    /**
     * 字节转十六进制
     *
     * @param b 需要进行转换的byte字节
     * @return String 十六进制字符串
     */

    public static String byte2HexStr2(byte b) {
        String hs = "";
        // Masks with 0xFF so negative bytes print as two hex digits, e.g. -1 gives "FF" and 10
        // gives "0A".
        String stmp = (Integer.toHexString((int) b & 0XFF));
        if (stmp.length() == 1) {

            hs = hs + ("0" + stmp);
        } else {
            hs = hs + (stmp);
        }
        return hs.toUpperCase();
    }

    /**
     * 十六进制转字节数组
     *
     * @param src String
     * @return byte[]
     */
    public static byte[] hexStr2Bytes(String src) {
        /* 对输入值进行规范化整理 */
        src = src.replaceAll("\\s*", "");

        int m = 0;
        int n = 0;
        // Whitespace is removed first; an odd trailing character is ignored because the length is
        // halved.
        int l = src.length() / 2; //计算长度
        byte[] ret = new byte[l];
        for (int i = 0; i < l; i++) {
            m = i * 2 + 1;
            n = m + 1;
            ret[i] = uniteBytes(src.substring(i * 2, m), src.substring(m, n));
        }
        return ret;
    }


    /**
     * 合并两个字符为一个byte
     *
     * @param src0 String
     * @param src1 String
     * @return byte
     */
    private static byte uniteBytes(String src0, String src1) {
        // Each character is decoded as one hex nibble, shifted or kept low, and OR-ed, so "C" and
        // "2" give 0xC2.
        byte b0 = Byte.decode("0x" + src0);
        b0 = (byte) (b0 << 4);
        byte b1 = Byte.decode("0x" + src1);
        return (byte) (b0 | b1);
    }

    private static String int2HexStr(String intStr, int len) {
        if (len > 8) {
            len = 8;
        }
        // Caps the width at 8 and left-pads with zeros or keeps only the low digits; "20" with
        // width 2 gives "14" and "300" gives "2C".
        String ret = Integer.toHexString(Integer.parseInt(intStr)).toUpperCase();
        if (len > ret.length()) {
            return "00000000".substring(0, len - ret.length()) + ret;
        }
        if (len == ret.length()) {
            return ret;
        }
        return ret.substring(ret.length() - len);
    }

    /**
     * 异或校验函数
     *
     * @param data   byte[] 需要检验的数据缓存
     * @param Offset int 偏移(即从第几个字节开始校验)
     * @param Length int 校验长度
     * @return byte 校验结果
     */
    public byte CheckSum(byte[] data, int Offset, int Length) {
        byte temp = 0;
        int i;
        // XOR-folds data[Offset] through data[Offset + Length - 1]; the same routine builds
        // outgoing checksums and checks incoming ones.
        for (i = Offset; i < (Length + Offset); i++) {
            temp = (byte) (data[i] ^ temp);
        }
        return temp;
    }


}
