/*
 * Wraps an open serial port with a background thread that reads chunks of up to 256 bytes.
 * DealUtil splits each chunk into frames, and SuoCmd parses each frame. QUERY frames whose project
 * ID matches the current device look up the student's score in the database and reply with an
 * UPLOAD frame through the StepSerial singleton. TRAIN frames with a matching ID find or build a
 * Student and post it on the EventBus under "tag_add". closeShopinReader stops the loop and closes
 * the port. The static helpers convert between bytes and hex or number strings.
 */
package com.mirefen.sport.suo15;

import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.ScoreDao;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.utils.LogUtil;
import com.mirefen.sport.utils.StudentUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.simple.eventbus.EventBus;

import zhongluan.hua.serialleds.SerialPort;

public class SerialReader {
    private static final String  TAG = "SerialReader";

    private SerialPort mSerialPort;
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private ReadThread mReadThread;

    ByteBuffer buf=ByteBuffer.allocate(128);
    int ReceivePoint = 0;

    /**
     * Read by the reader thread's loop and cleared by closeShopinReader; the thread also stops
     * when interrupted.
     */
    boolean isRun=true;


    /**
     * The port must already be open: both streams are taken from it, and reading begins as soon as
     * the constructor returns.
     */
    public SerialReader(SerialPort serialport)
    {
        mSerialPort = serialport;
        mInputStream = mSerialPort.getFileInputStream();
        mOutputStream = mSerialPort.getFileOutputStream();

        //start receive
        mReadThread = new ReadThread();
        mReadThread.start();
    }

    public void closeShopinReader() {
        // The flag is cleared before the port is closed, so the loop exits once its current read
        // returns instead of reading again.
        isRun=false;
        if(mSerialPort != null)
        {
            if(mSerialPort.getFileInputStream() != null)
            {
                mSerialPort.SerialPortClose();
                mSerialPort = null;
            }
        }
        if(mReadThread != null)
        {
            mReadThread.interrupt();
        }
    }

    /**
     * send Packet to Serial
     * @param SendData
     * @param SendDataLen
     */
    private void SendPacketToSerial(byte[] SendData,int SendDataLen) {
        // The whole SendData array is written. SendDataLen only blocks the zero case and does not
        // limit how many bytes go out.
        if(mSerialPort == null) 	return;

        if(SendDataLen == 0)
            return;

        try {
            mOutputStream.write(SendData);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    private class ReadThread extends Thread {
        @Override
        public void run(){
            super.run();
            while(isRun && !isInterrupted())//主循环，不断读取SerialPort数据
            {
                int len=0;
                // A port without an input stream ends the thread at once.
                if (mInputStream == null)	return;

                byte[] rbuf =new byte[256];
                try {
                    len = mInputStream.read(rbuf);
                    //粘包  或 少包  处理
                    if(len>0){
                        Log.e("rece","len"+len);
                        // Only the bytes actually read are passed on, so DealUtil never sees the
                        // unused tail of rbuf.
                        List<byte[]> recs=DealUtil.dealPacket(Arrays.copyOf(rbuf,len));
                        if(recs.size()>0){
                            for (byte[] receive:recs) {
                                Log.e("rece",ConvertUtils.bytes2HexString(receive));
                                // creat throws on a bad header, length or CRC. The exception
                                // escapes the for loop to the outer catch, so any remaining frames
                                // from the same read are skipped.
                                SuoCmd cmd=new SuoCmd().creat(receive);
                                if(cmd.getCmd()==SuoCmd.QUERY){
                                    // Data bytes 0–1 carry the project ID and are compared as
                                    // uppercase hex, for example {0x12, 0x34} becomes "1234".
                                    // Frames for other projects are ignored.
                                    if(!SuoCmd.getProjectID().equals(byte2HexStr(Arrays.copyOfRange(cmd.getData(),0,2),""))){
                                        continue;
                                    }
                                    // The bytes after the project ID form the student number,
                                    // hex-encoded to match the database key; for example {0x00,
                                    // 0x01} becomes "0001".
                                    byte[] tamp=Arrays.copyOfRange(cmd.getData(),2,cmd.getData().length);
                                    String stunum=ConvertUtils.bytes2HexString(tamp);
                                    // Filters by student number and current project name. When
                                    // several scores match, only the first one is used.
                                    List<Score> scores= MyDBUtils.getDaoSession().getScoreDao().queryBuilder().where(ScoreDao.Properties.StuNum.eq(stunum),ScoreDao.Properties.ProjectName.eq(SuoCmd.getProName())).list();
                                    if(scores==null||scores.size()==0){
                                        Log.e("score","null "+stunum);
                                    }else{
                                        //回复包组装
                                        Score score=scores.get(0);
                                        // The 22 bytes fit 1 group byte, a 2-byte project ID, 1
                                        // machine byte, a 16-byte student number and 2 score
                                        // bytes. More than that throws BufferOverflowException,
                                        // which the outer catch absorbs. With less, array() still
                                        // returns all 22 bytes, zero-padded at the end.
                                        ByteBuffer buf= ByteBuffer.allocate(22);
                                        // The group code is parsed as a decimal string, so it must
                                        // lie in -128..127.
                                        byte order = Byte.parseByte(score.getGroupCode());
                                        buf.put(order);
                                        buf.put(ConvertUtils.hexString2Bytes(SuoCmd.getProjectID()));
                                        buf.put(Byte.parseByte(Machine.getInstance().mac));
                                        buf.put(tamp);
                                        if(SuoCmd.getProjectID().equals("")){
                                            String[] hw=StudentUtils.getHeightAndWeight(score.res);
                                            String res = hw[0] + " " + hw[1];
                                            buf.put(SuoCmd.score2Bytes(res));
                                        }else{
                                            buf.put(SuoCmd.score2Bytes(score.getRes()));
                                        }
                                        // This constructor fills in the length byte and the CRC
                                        // for the reply.
                                        SuoCmd send=new SuoCmd(SuoCmd.UPLOAD,buf.array());
                                        Log.e("433",ConvertUtils.bytes2HexString(send.getBytes()));
                                        LogUtil.writeData(ConvertUtils.bytes2HexString(cmd.getBytes()));
                                        StepSerial.getInstence().write(send.getBytes());
                                    }
                                }else if(cmd.getCmd()==SuoCmd.TRAIN){
                                    // TRAIN layout: byte 0 is the group, bytes 1–2 the project ID,
                                    // byte 3 is not read, bytes 4–19 the student number, and bytes
                                    // 20 onward the name.
                                    if(SuoCmd.getProjectID().equals(byte2HexStr(Arrays.copyOfRange(cmd.getData(),1,3),""))){
                                        String stunum=ConvertUtils.bytes2HexString(Arrays.copyOfRange(cmd.getData(),4,20));
                                        Student student=MyDBUtils.getDaoSession().getStudentDao().queryBuilder().where(StudentDao.Properties.StuNum.eq(stunum)).unique();

                                        // An unknown student gets a new Student with default
                                        // fields; it is only posted here, not saved.
                                        if(student==null){
                                            String name=new String(Arrays.copyOfRange(cmd.getData(),20,cmd.getData().length),"");
                                            student=new Student();
                                            student.setStuNum(stunum);
                                            student.setName(name);
                                            student.setSex("1");
                                            student.setGrade("");
                                            student.setClazz("");
                                        }
                                        // The group code is overwritten for known and new students
                                        // alike, as two-digit hex of data byte 0; for example 0x0A
                                        // becomes "0A".
                                        student.setGroupCode(byte2HexStr2(cmd.getData()[0]));

                                        EventBus.getDefault().post(student,"tag_add");
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //字节转换成16进制字符串
    public static String byte2HexStr(byte[] b,String pos)
    {
        // pos is appended after every byte, including the last: {0x0A, 0xFF} with " " gives "0A FF
        // ". The callers pass "" to get "0AFF".
        String hs = "";
        for (int n = 0; n < b.length; n++) {
            hs = hs + byte2HexStr2(b[n]) + pos;
        }
        return hs.toUpperCase();
    }
    /**
     * length acts as an end index, not a count. Bytes b[start..length-1] are combined with the
     * highest index most significant: {0x01, 0x02} with start 0 and length 2 gives 0x0201 = 513.
     * More than eight bytes overflow the long.
     */
    public static final String bytesToHex(byte[] b, int start, int length) {
        long res = 0;
        for (int i = length - 1; i >= start; i--) {
            res = (res << 8) + (b[i] & 0xff);
        }
        return String.format("", res);
    }
    public static final String bytesToUserId(byte[] b) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            buf.append(String.format("", b[i] & 0xff));
        }
        return buf.toString();
    }
    public static final String bytesToIdentity(byte[] b) {
        StringBuilder buf = new StringBuilder();
        // b must hold at least ten bytes, because indices 0–8 are formatted and b[9] is tested.
        for (int i = 0; i < 9; i++) {
            buf.append(String.format("", b[i] & 0xff));
        }
        if (b[9] == 0x01) {
            buf.deleteCharAt(buf.lastIndexOf("0"))
                    .append("");
        }
        return buf.toString();
    }
    public static String byte2HexStr2(byte b)
    {
        String hs = "";

        // Masking with 0xFF keeps negative bytes in 0..255, so (byte) 0xFA gives "fa", not
        // "fffffffa"; single digits are zero-padded, so 0x05 gives "05".
        String stmp = (Integer.toHexString(b & 0xFF));
        if (stmp.length() == 1)
            hs = hs + "0" + stmp;
        else
            hs = hs + stmp;

        return hs.toUpperCase();
    }
    public static byte[] hexStr2Bytes(String src)
    {
        /*对输入值进行规范化整理*/
        src = src.replaceAll("", "");

        int m=0,n=0;
        // The length is halved with truncation, so an odd trailing character is dropped.
        int iLen=src.length()/2; //计算长度
        byte[] ret = new byte[iLen]; //分配存储空间

        for (int i = 0; i < iLen; i++){
            m=i*2+1;
            n=m+1;
            ret[i] = uniteBytes(src.substring(i*2, m), src.substring(m,n));
        }
        return ret;
    }
    private static byte uniteBytes(String src0, String src1) {
        // Each single character is decoded on its own, then combined as high and low nibble; "1"
        // and "2" give 0x12.
        byte b0 = Byte.decode("" + src0); //先转成 byte
        b0 = (byte) (b0 << 4); //左移4位
        byte b1 = Byte.decode("" + src1); //先转成 byte
        byte ret = (byte) (b0 | b1); //合并 b0 b1
        return ret;
    }

    private static String int2HexStr(String intStr, int len){
        // len is capped at 8. The hex is left-padded with zeros, or cut to its last len digits:
        // ("255", 4) gives "00FF", and ("4096", 2) gives "1000" cut to "00".
        if (len > 8){
            len = 8;
        }
        String ret = Integer.toHexString(Integer.parseInt(intStr)).toUpperCase();
        if (len > ret.length()){
            String temp = "00000000";
            return temp.substring(0, len-ret.length()) + ret;
        } else if(len == ret.length()){
            return ret;
        } else {
            return ret.substring(ret.length()-len);
        }
    }
    /**
     * XORs length bytes starting at offset; {0x01, 0x02, 0x03} gives 0x00, since 1^2 = 3 and 3^3 =
     * 0.
     */
    public byte CheckSum(byte[] data,int offset,int length)
    {
        byte temp=0;
        for(int i=offset;i<length+offset;i++)
        {
            temp=(byte) (data[i] ^ temp);
        }
        return temp;
    }
}
