/*
 * Reads the voice module's serial port on a background thread, reassembles 12-byte frames starting
 * with 0x5A, and posts byte 1 of each as a Yuyin event tagged tag_yu_yin on the default EventBus.
 * The constructor takes both streams from the port and starts the thread at once, so events can
 * arrive before it returns. closeShopinReader clears isRun, closes the port and interrupts the
 * thread, which stops at its next isRun check. The static helpers convert between bytes and hex or
 * decimal strings without touching reader state.
 */
package com.mirefen.sport.yuyin;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.simple.eventbus.EventBus;

import zhongluan.hua.serialleds.SerialPort;

/**
 * 语音模块串口读取
 * 说明:波特率为 9600 bps
 * 接收帧以 0x5A 开头，每帧 12 字节，第 2 字节为命令
 */
public class YuyinReader {

    private static final String TAG = YuyinReader.class.getCanonicalName();
    private SerialPort mSerialPort;
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private ReadThread mReadThread;
    ByteBuffer buf = ByteBuffer.allocate(128);
    /**
     * Number of bytes held in buf; 0 means no frame is in progress.
     */
    int ReceivePoint = 0;
    /**
     * Read by the reader thread and volatile, so the thread sees the false written by
     * closeShopinReader promptly.
     */
    volatile boolean isRun = true;

    private Context mContext;

    public YuyinReader(Context context , SerialPort mSerialPort) {


        mContext = context;
        this.mSerialPort = mSerialPort;
        mInputStream = mSerialPort.getFileInputStream();
        mOutputStream = mSerialPort.getFileOutputStream();

        mReadThread = new ReadThread();
        mReadThread.start();

    }

    /**
     * 关闭串口及关闭数据接收线程
     */
    public void closeShopinReader() {
        isRun = false;
        // The port is closed only when its input stream is non-null; either way the thread is
        // interrupted, which cuts short its 50 ms sleep.
        if (mSerialPort != null) {

            if (mSerialPort.getFileInputStream() != null) {
                mSerialPort.SerialPortClose();
                mSerialPort = null;
            }
        }
        if (null != mReadThread) {
            mReadThread.interrupt();
        }
    }



    private void SendPacketToSerial(byte[] data, int length) {

        // Writes nothing while the port is closed or length is 0; otherwise the whole array is
        // written, and an IOException is only printed.
        if (mSerialPort == null)
            return;
        if (length == 0)
            return;

        try {
            mOutputStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String byte2HexStr(byte[] b, String pos) {
        String hs = "";
        for (int n = 0; n < b.length; n++) {
            // The separator follows every byte, the last included: {0x5A, 0x01} with " " gives "5A
            // 01 ".
            hs = hs + byte2HexStr2(b[n]) + pos;
            // 十六进制字符串
        }
        return hs.toUpperCase();
    }

    /**
     * 数组转换成十位十进制字符串: 数组高位在后，低位在前
     *
     * @param b     byte[] 需要转换的字节数组
     * @param start int 转换开始索引
     * @param len   int 转换的长度
     * @return String 十进制String
     */
    public static final String bytesToHex(byte[] b, int start, int len) {
        long r = 0;
        // Runs from start+len-1 down to start, so len is a count of bytes from start.
        for (int i = start + len - 1; i >= start; i--) {
            // The byte at start is least significant: b = {0x01, 0x02}, start 0, len 2 gives
            // 0x0201 = 513, printed "0000000513"; ten digits is a minimum width, so longer values
            // print in full.
            r = (r << 8) + (b[i] & 0xff);// & 掩码
        }
        return String.format("%010d", r);
    }

    public static final String bytesToUserId(byte[] b) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Each byte is unsigned decimal with at least two digits; values from 100 take three,
            // so {0x05, 0x64} gives "05100".
            buf.append(String.format("%02d", b[i] & 0xff));
        }
        return buf.toString();

    }

    public static final String bytesToIdentity(byte[] b) {
        StringBuilder buf = new StringBuilder();
        // Needs at least 10 bytes: the first nine become two-digit groups and b[9] is tested.
        for (int i = 0; i < 9; i++) {
            buf.append(String.format("%02d", (b[i] & 0xff)));

        }
        if (b[9] == 0x01) {
            // Removes the last '0' wherever it lies, then appends X; a final group "10" thus
            // becomes "1X".
            buf.deleteCharAt(buf.lastIndexOf("0")).append("X");

        }
        return buf.toString();

    }

    public static String byte2HexStr2(byte b) {
        String hs = "";
        // Masking makes the byte unsigned; a one-digit result gets a leading zero, so (byte) -1
        // gives "FF" and 0x0A gives "0A".
        int temp = 0xFF & b;
        String stmp = Integer.toHexString(temp);
        if (stmp.length() == 1)
            hs = hs + "0" + stmp;// 小于两位加零
        else
            hs = hs + stmp;
        // 十六进制字符串
        return hs.toUpperCase();
    }

    /**
     * 把十六进制字符串转换为byte数组(每个byte由两个字符组成)
     *
     * @param hexString
     * @return
     */
    public static byte[] hexStr2Bytes(String hexString) {

        // 去掉字符串中的多余空格,保证只有有效字符,并且，有效字符是偶数个。多余的空格去掉后，（字符串长度/2）应该是整数。
        hexString = hexString.replaceAll("\\s*", "");

        // An odd trailing character is ignored: "5A 0" becomes "5A0" and yields {0x5A}.
        int len = hexString.length() / 2; // 注意，必须是偶数个的字符才能组成byte数组，。

        byte[] ret = new byte[len]; // 存放byte数组的数组。

        for (int i = 0; i < len; i++) {
            ret[i] = uniteBytes(hexString.substring(i * 2, i * 2 + 1),
                    hexString.substring(i * 2 + 1, i * 2 + 2)); // 一次拼两个16进制字符，生成一个byte，然后把这个byte存放到byte数组中。
        }

        return ret;

    }


    /**
     * {@link #hexStr2Bytes} 辅助函数。二合一byte
     *
     * @param ary2_char
     * @param ary1_char
     * @return byte
     */
    private static byte uniteBytes(String ary2_char, String ary1_char) {
        // Each character is decoded alone as a hex digit 0 to 15; a non-hex character makes
        // Byte.decode throw NumberFormatException.
        byte high = Byte.decode("0x" + ary2_char); // (H)
        // The compound shift narrows back to byte, so 0xA becomes (byte) 0xA0; ORing in "5" then
        // gives 0xA5.
        high <<= 4;
        byte low = Byte.decode("0x" + ary1_char);
        byte ret = (byte) (high | low);

        return ret;
    }

    /**
     * 转换整型，经过置换字符串
     *
     * @param int_str
     * @param converse_len
     * @return
     */
    private static String int2HexStr(String int_str, int converse_len) {
        // Parses a decimal string, converts it to uppercase hex, then left-pads with zeros or
        // keeps the last converse_len digits, capped at 8: ("255", 4) gives "00FF", ("4660", 2)
        // gives "34".
        if (converse_len > 8)
            converse_len = 8;
        String src = Integer.toHexString(Integer.parseInt(int_str))
                .toUpperCase();
        if ((converse_len) > src.length())
            return "00000000".substring(0, converse_len - src.length()) + src;
        if (converse_len == src.length())
            return src;

        return src.substring(src.length() - converse_len);
    }

    /**
     * 求异或值
     *
     * @param data
     * @param offset
     * @param len
     * @return
     */
    public byte CheckSum(byte[] data, int offset, int len) {
        // XOR of len bytes from offset; len 0 gives 0.
        byte temp = 0;
        for (int i = offset; i < offset + len; i++) {
            temp ^= data[i];
        }
        return temp;
    }

    /**
     * 线程来读串口
     */
    private class ReadThread extends Thread {

        @Override
        public void run() {
            super.run();

            while (true && isRun) {
                if (mInputStream == null) {
                    return;
                }
                /* 数据接收存储 */
                byte[] rbuf = new byte[128];
                try {
                    int len = mInputStream.read(rbuf);
                    if (len > 0) {

                        Log.e("语音模块",
                                byte2HexStr(Arrays.copyOf(rbuf, len), ""));
                        // Only an idle read beginning with 0x5A starts a frame; once bytes are
                        // pending, later reads are appended whatever their first byte, and idle
                        // reads without it are dropped.
                        if (rbuf[0] == 0x5A && ReceivePoint == 0) {
                            ReceivePoint += len;
                            buf.put(Arrays.copyOf(rbuf, len));

                        } else if (ReceivePoint > 0) {
                            ReceivePoint += len;
                            buf.put(Arrays.copyOf(rbuf, len));

                        } else if (ReceivePoint == 0 && rbuf[0] != 0x5A) {
                            // 不是帧头，丢弃
                            continue;
                        }
                        // Any multiple of 12, for example 24 when two frames come in one read, is
                        // split into 12-byte frames, and byte 1 of each frame is posted.
                        if (ReceivePoint % 12 == 0) {

                            // Pending bytes are copied and the state reset before posting, so the
                            // next read starts fresh.
                            byte[] msgreceive = Arrays.copyOf(buf.array(),
                                    ReceivePoint);
                            ReceivePoint = 0;
                            byte2HexStr(Arrays.copyOf(msgreceive, 12), "");
                            buf.clear();

                            // One event per 12-byte slice, each carrying that slice's byte 1; only
                            // byte 0 of the whole batch was tested for 0x5A.
                            for (int f = 0; f + 12 <= msgreceive.length; f += 12) {
                                EventBus.getDefault().post(new Yuyin(msgreceive[f + 1]),"tag_yu_yin");
                            }

                        }else if(ReceivePoint>12){
                            // A total above 12 that is not a multiple of 12, such as reads of 8
                            // and 8 giving 16, is dropped whole and the search for 0x5A restarts.
                            ReceivePoint=0;
                            buf.clear();
                        }

                    }
                } catch (IOException e) {
                    // 读取失败，延时后重试
                } finally {
                    try {
                        // Every pass pauses 50 ms, dropped and failed reads included; an interrupt
                        // from closeShopinReader ends the pause early and the loop then sees isRun
                        // false.
                        Thread.sleep(50);//延时50ms
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
