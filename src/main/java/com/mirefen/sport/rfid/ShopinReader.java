/*
 * Reads a serial port on a background thread, cuts the incoming bytes into 10-byte frames and
 * posts each one as a DataEntity on the default EventBus. There NormalRfid.deal, which subscribes
 * to that type, turns the frame into a card number. The constructor takes the port's streams and
 * starts the reader at once; closeShopinReader clears isRun and interrupts the thread to stop it.
 * SendPacketToSerial writes to the same port, and static helpers convert between bytes and hex
 * text and compute an XOR checksum.
 */
package com.mirefen.sport.rfid;

import android.util.Log;

import com.hh.rfidlib.DataEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.simple.eventbus.EventBus;

import zhongluan.hua.serialleds.SerialPort;

/**
 * 串口读卡器
 */
public class ShopinReader {

    /**
     * Static, so it is shared by every ShopinReader: closing any one disables sending for all of
     * them.
     */
    public static boolean ReaderEnabled = false;
    private SerialPort mSerialPort;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private ReadThread mReadThread;
    String TAG = "";
    /**
     * Loop flag read by ReadThread; cleared only by closeShopinReader.
     */
    boolean isRun=true;

    public ShopinReader(SerialPort serialPort) {
        mSerialPort = serialPort;
        mInputStream = mSerialPort.getFileInputStream();
        mOutputStream = mSerialPort.getFileOutputStream();
        mReadThread = new ReadThread();
        mReadThread.start();
        ReaderEnabled = true;
    }


    public void setTag(String TAG) {
        this.TAG = TAG;
    }

    public void closeShopinReader() {
        isRun=false;
        // When ReaderEnabled is already false, only isRun is cleared and the thread is not
        // interrupted, so it stops after its current read returns.
        if (ReaderEnabled) {
            if (mSerialPort != null) {
                mSerialPort = null;
                ReaderEnabled = false;
            }
            if (mReadThread != null) {
                mReadThread.interrupt();
            }
        }
    }

    /**
     * length is only tested for zero; the whole buff array is written whatever its value, and
     * write errors are printed, not reported.
     */
    public void SendPacketToSerial(byte[] buff, int length) {
        if (mSerialPort == null) {
            return;
        }
        if (!ReaderEnabled) {
            return;
        }
        if (length == 0) {
            return;
        }
        try {

            Log.e("send", byte2HexStr(buff, " "));

            mOutputStream.write(buff);

        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    /**
     * 一个字节转一个十六进制串
     *
     * @param b
     * @return
     */
    public static String byte2HexStr2(byte b) {
        String hs = "";
        String stmp = Integer.toHexString(b & 0xFF);
        // Pads single-digit values, e.g. 0x05 becomes "05" while 0xAB becomes "AB".
        if (stmp.length() == 1) {
            hs = hs + "0" + stmp;
        } else {
            hs = hs + stmp;
        }
        return hs.toUpperCase();
    }

    /**
     * 数组转十六进制串 ,大写
     *
     * @param b
     * @param pos
     * @return
     */
    public static String byte2HexStr(byte[] b, String pos) {
        String hs = "";
        // The separator follows every byte, including the last: {0x0A, 0xFF} with " " gives "0A FF
        // ".
        for (int n = 0; n < b.length; n++) {
            hs += byte2HexStr2(b[n]) + pos;
        }
        return hs.toUpperCase();
    }

    /**
     * 十六进制串转数组，忽略空白
     */
    public static byte[] hexStr2Bytes(String src) {


        byte[] ret;
        // All whitespace is removed first; an odd leftover character is dropped by len / 2, e.g.
        // "0a 1B 7" gives {0x0A, 0x1B}.
        src = src.replaceAll("\\s*", "");
        int len = src.length();
        ret = new byte[len / 2];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (uniteBytes(src.substring(i * 2, i * 2 + 1), src.substring(i * 2 + 1, i * 2 + 2)));
        }
        return ret;
    }

    /**
     * 两个十六进制字符合成一个字节
     */
    private static byte uniteBytes(String src0, String src1) {
        // Each character is decoded alone, so it is at most 0xF and fits a byte; a non-hex
        // character makes Byte.decode throw NumberFormatException.
        byte b0 = Byte.decode("0x" + src0).byteValue();
        // Moves the first digit to the high nibble, e.g. "A" then "B": 0x0A << 4 = 0xA0, and OR
        // with 0x0B gives 0xAB.
        b0 = (byte) (b0 << 4);
        byte b1 = Byte.decode("0x" + src1).byteValue();
        byte ret = (byte) (b0 | b1);
        return ret;
    }

    private static String int2HexStr(String intStr, int len) {
        // Output is capped at eight hex digits, the width of an int.
        if (len > 8) {
            len = 8;
        }
        String ret = Integer.toHexString(Integer.parseInt(intStr)).toUpperCase();
        // Shorter results are left-padded with zeros and longer ones keep their lowest digits:
        // "255" with 4 gives "00FF", and "70000" (0x11170) with 4 gives "1170".
        if (len > ret.length()) {
            return "00000000".substring(0, len - ret.length()) + ret;
        }
        if (len == ret.length()) {
            return ret;
        }
        return ret.substring(ret.length() - len);
    }

    /**
     * 异或校验
     *
     * @param buff 数据
     * @return
     */
    public byte CheckSum(byte[] buff, int start, int length) {
        // XOR of length bytes from start, e.g. {0x01, 0x02, 0x03} gives 0x00; indexes past the
        // array throw.
        byte sum = 0;
        for (int i = start; i < start + length; i++)
            sum = (byte) (sum ^ buff[i]);
        return sum;
    }

    private class ReadThread extends Thread {

        @Override
        public void run() {
            super.run();
            int count = 0;
            // Each read is limited to the room left in the 32-byte buffer.
            ByteBuffer buffer = ByteBuffer.allocate(32);

            while (isRun && !isInterrupted()) {
                byte[] readData = new byte[32];
                if (mInputStream == null) return;
                try {
                    // On end of stream read returns -1 and the thread stops.
                    int len = mInputStream.read(readData, 0, Math.min(readData.length, buffer.remaining()));
                    if (len < 0) return;
                    count += len;

                    // Only the len bytes actually read are copied in, so short reads accumulate
                    // across iterations.
                    buffer.put(Arrays.copyOf(readData, len));


                    if (isRun) {

                        // 凑满 10 个字节发出一条数据
                        if (count >= 10) {
                            ((Buffer) buffer).flip();
                            // After the flip, every complete 10-byte frame is drained and posted;
                            // e.g. reads of 7 and 8 bytes give count 15, one frame is posted and 5
                            // bytes remain.
                            while (buffer.remaining() >= 10) {
                                byte[] frame = new byte[10];
                                buffer.get(frame);
                                DataEntity data = new DataEntity();
                                data.setData(frame);
                                EventBus.getDefault().post(data);
                            }
                            // compact moves the unread tail to the front and reopens the buffer
                            // for writing, so count restarts at the leftover size, 5 in the
                            // example above.
                            buffer.compact();
                            count = buffer.position();
                        }

                        try {
                            // The 50 ms pause follows every read while running, not just the reads
                            // that completed a frame.
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
