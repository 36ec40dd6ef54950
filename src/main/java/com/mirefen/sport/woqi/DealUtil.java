/*
 * Runs a TCP server on port 7110 on a background thread and reads one device connection at a time.
 * readData joins any leftover bytes with each new read. dealData2 pulls out A5 09 frames, checks
 * their CRC-XModem, posts a Card event for command 0x04 and records the time in
 * IServer.longRunningMap. disLink clears isRun and closes the published sockets, which unblocks
 * accept or read. dealData, dealPacket and checkUp are a second parse path that splits packets,
 * checks them and builds SmartCard objects.
 */
package com.mirefen.sport.woqi;

import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.usb.IServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 该工具同一时间只保持一个设备连接
 */
public final class DealUtil {
    /** 起始码 */
    public static final String UpHead="A509";
    /**
     * Volatile so that clearing it in disLink is seen by the read and accept loops on the server
     * thread.
     */
    static volatile boolean isRun=true;
    /**
     * Published only so disLink can close it from another thread.
     */
    static volatile ServerSocket serverSocket;
    static volatile Socket clientSocket;
    /**
     * Shared receive buffer; readData copies what it reads before parsing, so the next read can
     * overwrite it.
     */
    static byte[] buf=new byte[4096];

    /**
     * 创建socket并连接
     */
    public static void creatLink(){
        // Reset so the server can be started again after disLink.
        isRun=true;
        // socket的连接必须放在子线程中进行
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerSocket clientServerSocket=null;
                Socket socket=null;
                try{
                    // If binding fails, for example because the port is in use, control goes to
                    // the catch and the thread ends.
                    clientServerSocket=new ServerSocket(7110);// 监听端口，等待设备连接
                    serverSocket=clientServerSocket;

                    while (isRun){
                        // readData runs on this same thread, so a new device is accepted only
                        // after the previous stream has ended.
                        Socket s = clientServerSocket.accept(); // 等待连接

                        if (socket==null){
                            socket=s;
                        }else {
                            // By this point the previous socket's read loop has already returned.
                            socket.close(); // 关闭旧连接
                            XLog.i("socket reconnect success");
                            Log.e("重新連接","重新连接");
                            socket=s;// 重新赋值
                        }
                        clientSocket=socket;
                        Log.e("连接成功","地址："+socket.getInetAddress().getHostAddress());// for log

                        InputStream is=socket.getInputStream();
                        // Returns on end of stream, when isRun turns false or after an
                        // IOException; the loop then accepts again while isRun is true.
                        readData(is);// 读数据
                    }

                    Log.e("完毕成功","关闭成功");

                }catch (IOException e){
                    Log.e("异常","异常");

                    e.printStackTrace();
                }finally {
                    try {
                        if (socket!=null) socket.close();
                        if (clientServerSocket!=null) clientServerSocket.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public static void disLink(){
        isRun=false;
        try {
            ServerSocket ss=serverSocket;
            if (ss!=null) ss.close();
            Socket cs=clientSocket;
            if (cs!=null) cs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读数据
     */
    private static void readData(InputStream is) {
        if (is == null) return;
        // Holds the tail of a frame that has not fully arrived, and is carried into the next read.
        byte[] rest = new byte[0];// 上次未收全的帧
        try{
            while (isRun){
                int len=is.read(buf);// 没有数据时会在此阻塞
                if (len<0) break;// 设备断开，回到 accept 等待重连
                if (len>0){
                    // data is rest followed by the new bytes; for example, 5 leftover bytes and
                    // len 10 give 15 bytes.
                    byte[] data = Arrays.copyOf(rest, rest.length + len);
                    System.arraycopy(buf, 0, data, rest.length, len);
                    // If dealData2 returns data.length, rest becomes empty.
                    rest = Arrays.copyOfRange(data, dealData2(data), data.length);// 解析，留下未收全的部分
                }
            }

        }catch (IOException e){
            XLog.i("socket exception:" + e);
            Log.e("异常","异常");
            e.printStackTrace();
            try {
                is.close();
            } catch (Exception ex) {
            }
        }
    }



    /**
     * 帧格式：A5 09 | 长度(1字节) | 命令码(1字节) | 数据 | CRC校验(2字节)
     * @return 未解析部分的起点：未收全的帧，或末尾不足一帧的字节
     */
    public static int dealData2(byte[] data) {
        int i = 0;
        // The scan stops while at least 9 bytes remain from i, so a shorter tail is returned as
        // unparsed; for example, 20 bytes with no match returns 12 and keeps 8, and fewer than 9
        // bytes returns 0.
        try {
            /*** 开始遍历报文 */
            for (; i < data.length - 8; i++) {
                // 截取子报文
                if (data[i] != (byte) 0xA5) continue;
                // 仅处理读卡、心跳、链路
                if (data[i + 1] != (byte) 0x09 || (data[i + 3] != (byte) 0x04 && data[i + 3] != (byte) 0x60 && data[i + 3] != (byte) 0x61))
                    continue;
                // Unsigned length; the frame takes len+3 bytes, which are the two header bytes,
                // the length byte and len bytes of command, data and CRC; for example, 0x0C gives
                // 15 bytes.
                int len = data[i + 2] & 0xFF;
                // Returning i keeps the partial frame in rest until more bytes come.
                if (i + len + 3 > data.length) return i;// 帧未收全，等下次读取
                // The CRC covers the command and data, which is len-2 bytes; len below 2 throws
                // and reaches the catch.
                byte temp[] = new byte[len - 2];
                System.arraycopy(data, i + 3, temp, 0, temp.length);

                /** 校验数据 */
                int crc = CRC_XModem(temp);
                // The CRC is big-endian in the last two bytes; a mismatch skips only this 0xA5 and
                // the search goes on.
                if (crc != (((data[i + len + 1] & 0xFF) << 8) + (data[i + len + 2] & 0xFF))) continue;


                // 读卡事件
                if (data[i+3]==(byte)0x04){
                    // A 24-bit big-endian card number; for example, 01 02 03 gives 66051 and then
                    // "00066051".
                    long temp_id=((data[i + 6] & 0xFF) << 16) + ((data[i + 7] & 0xFF) << 8) + (data[i + 8] & 0xFF);
                    String id = String.format("%08d", temp_id);// 保持8位

                    SmartCard.Card card = new SmartCard.Card(id);
                    // A byte is sign-extended before >>8, so this is true exactly when data[i+9]
                    // has its top bit set.
                    card.isPowerLow=((data[i+9]>>8)&1)==1; // 电量低？

                    EventBus.getDefault().post(card);
                    IServer.longRunningMap.put(id, System.currentTimeMillis());
                }

                // Together with the loop's i++, this moves on by len-1; for len 12, from 0 to 11,
                // which lies in the frame's last bytes and counts only if they form a valid header
                // and CRC.
                i += temp.length;
            }
        }catch (Exception e){
            XLog.i("deal data exception:" + e);
            e.printStackTrace();
            String cmd = bytesToHexString(data);
            XLog.i("deal data:" + cmd);
            // After a parse error the whole buffer is dropped, so no leftover carries over.
            return data.length;
        }
        return i;
    }

    /** 字节数组转16进制字符串，以空格隔开 */
    public static final String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Returns null, not an empty string, for null or empty input; other output reads like "A5
        // 09 ", with a trailing space.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
            stringBuilder.append(" ");
        }
        return stringBuilder.toString().toUpperCase();
    }

    public static void dealData(byte[] data){
        // Inputs shorter than 8 bytes are rejected before splitting.
        if (data.length<8){
            Log.e("异常","非法数据");
            return;
        }
        List<byte[]> list = dealPacket(data);
        for (byte[] i1:
             list) {
            if (!checkUp(i1)){
                Log.e("异常","校验失败");
                // for 忽略错误数据包
                continue;
            }
            // The object is not kept; its constructor does the parsing and posting.
            SmartCard smartCard=new SmartCard(i1);
        }

    }

    public static List<byte[]> dealPacket(byte[] data){
        java.util.List<byte[]> list=new ArrayList<>();
        for (int i=0;i<data.length;i++){
            // copyOfRange pads past the end with zeros, so the last index can still be compared.
            if (ConvertUtils.bytes2HexString(Arrays.copyOfRange(data,i,i+2)).equals(UpHead)){
                // 是上传数据
                // 判断有没有足够字节
                if ((i+2) < data.length){
                    // 是大包
                    int max=(data[i+2]&0xff)+i+3;
                    // A short packet is returned as cut off, and checkUp then rejects it.
                    max=Math.min(max, data.length);

                    list.add(Arrays.copyOfRange(data,i,max));

                    // Moves to the packet's last byte, so the loop's i++ resumes just after it.
                    i=(data[i+2]&0xff)+i+2;
                }
            }
        }
        return list;
    }

    public static boolean checkUp(byte[] data){
        // data needs at least 3 bytes; the CRC covers bytes 3 to len, which is the same span as in
        // dealData2.
        int len=data[2]&0xff;
        if (data.length<(len+3)){
            return false;
        }
        // 取到下标
        int crc1=((data[len+3-2]&0xff)<<8)+(data[len+3-1]&0xff);// 校验和
        int crc2=CRC_XModem(Arrays.copyOfRange(data,3,len+1));// 包数据
        return crc1==crc2;
    }

    /**
     * CRC_XModem
     **/
    private static int CRC_XModem(byte[] bytes) {
        // Works MSB-first with initial value 0; bits above 15 build up during the loop but only
        // bit 15 is tested, and the final mask keeps 16 bits. Empty input gives 0.
        int crc = 0x00;          // initial value
        int polynomial = 0x1021;
        for (int index=0 ; index<bytes.length ; index++) {
            byte b = bytes[index];
            for (int i=0 ; i<8 ; i++) {
                boolean bit = ((b >> (7-i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit) crc ^= polynomial;
            }
        }

        crc &= 0xffff;
        return crc;
    }
}
