/*
 * Models one frame: header E7 EA, a command byte, a length byte, the data, then a 2-byte CRC over
 * everything before the CRC. The two-argument constructor builds an outgoing frame and computes
 * its CRC. creat parses and validates incoming bytes into an instance. getBytes serialises a frame
 * back into the same layout. The static helpers map the machine's device type to a project ID and
 * name, and encode a score into two bytes.
 */
package com.mirefen.sport.suo15;

import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class SuoCmd {
    /**
     * 上传命令
     */
    public static final byte UPLOAD=0x60;
    /**
     * 批量上传命令
     */
    public static final byte UPLOAD_ALL=0x62;
    /**
     * 开始命令
     */
    public static final byte START=0x51;
    /**
     * 批量开始命令
     */
    public static final byte START_ALL=0x57;
    /**
     * 查询命令
     */
    public static final byte QUERY=0x70;
    /**
     * 考试命令
     */
    public static final byte TRAIN=0x52;
    //包头
    byte[] head=new byte[]{(byte)0xE7,(byte)0xEA};
    //包CRC校验
    byte[] crc =new byte[2];
    //命令
    byte cmd;
    //数据长度
    byte length;
    //数据
    byte[] data;

    /**
     * Leaves every field unset; creat is expected to fill them.
     */
    public SuoCmd() {
    }

    public SuoCmd(byte cmd, byte[] data) {
        if (data==null)throw new NullPointerException("data can not be null");
        this.cmd = cmd;
        // Data must stay within 127 bytes. A longer array makes the signed length negative, and
        // the allocate call below then throws.
        this.length = (byte) data.length;
        this.data = data;
        ByteBuffer buf=ByteBuffer.allocate(4+length);
        buf.put(head)
                .put(cmd)
                .put(length)
                .put(data);
        // The CRC covers the header, command, length and data.
        int c=CRC.CRC16(buf.array());
        // %04x always gives four hex digits, so the CRC becomes exactly two bytes, high byte
        // first; 0x0A3F gives "0a3f", then {0x0A, 0x3F}.
        String hex = String.format("%04x", c);
        crc=CRC.hexStringToByteArray(hex);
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
    }

    /**
     * Checks, in order, the minimum size, the header, the size against the length byte, then the
     * CRC. It fills this object's fields as it goes and throws a plain Exception at the first
     * failure.
     */
    public SuoCmd creat(byte[] input) throws Exception {
        if (input.length<6){
            throw new Exception("");
        }
        if(input[0]!=(byte)0xE7||input[1]!=(byte)0xEA){
            throw new Exception("");
        }
        // A length byte of 0x04 requires exactly 10 input bytes.
        if(input[3]+6!=input.length){
            throw new Exception("长度校验错误");
        }
        cmd=input[2];
        length=input[3];
        // With a zero length, data keeps its previous value, which is null on a new instance.
        if(length>0)
            data= Arrays.copyOfRange(input,4,length+4);
        int total=input.length;
        // The CRC is recomputed over everything but the last two bytes and compared high byte
        // first.
        int c=CRC.CRC16(Arrays.copyOfRange(input,0,total-2));
        String hex= String.format("%04x", c);
        crc=CRC.hexStringToByteArray(hex);
        if(crc[0]!=input[total-2]||crc[1]!=input[total-1]){
            throw new Exception("");
        }
        return this;
    }

    public static String getProjectID(){
        String pro="";
        // SitAndReachPro and type 26 share one branch. Device types not listed keep the initial
        // value.
        switch (Machine.getInstance().deviceType){
            case Constant.DeviceType.HeightAndWeightPro:
                pro="";
                break;
            case Constant.DeviceType.PulmonaryCapacityPro:
                pro="";
                break;
            case 6:
                pro="";
                break;
            case Constant.DeviceType.SitAndReachPro:
            case 26:
                pro="";
                break;
            case Constant.DeviceType.Running50RoundPro:
                pro="";
                break;
        }
        return pro;
    }
    public static String getProName(){
        String pro="";
        // Uses the same case grouping as getProjectID. SerialReader uses the result as the
        // ProjectName when looking up scores.
        switch (Machine.getInstance().deviceType){
            case Constant.DeviceType.HeightAndWeightPro:
                pro="";
                break;
            case Constant.DeviceType.PulmonaryCapacityPro:
                pro="";
                break;
            case 6:
                pro="";
                break;
            case Constant.DeviceType.SitAndReachPro:
            case 26:
                pro="";
                break;
            case Constant.DeviceType.Running50RoundPro:
                pro="";
                break;
        }
        return pro;
    }

    /**
     * 成绩转换成两字节数据
     */
    public static byte[] score2Bytes(String score){
        // Height/weight takes "h w" and truncates each part to a byte: "170.5 60.2" gives 0xAA and
        // 0x3C. Integer types give a big-endian 16-bit value: 300 gives 0x01 0x2C. Running strips
        // "00:" and keeps seconds, then hundredths divided by 10: "00:08.45" gives 8 and 4.
        // Unlisted types give {0, 0}.
        byte[] res=new byte[2];
        switch (Machine.getInstance().deviceType){
            case Constant.DeviceType.HeightAndWeightPro:
                String[] scores=score.split(" ");
                res[0]=(byte)Double.parseDouble(scores[0]);
                res[1]=(byte)Double.parseDouble(scores[1]);
                break;
            case Constant.DeviceType.PulmonaryCapacityPro:
            case 6:
            case Constant.DeviceType.SitAndReachPro:
            case 26:
                int result=Integer.parseInt(score);
                res[0]=(byte)(result>>8);
                res[1]=(byte)(result&0xff);
                break;
            case Constant.DeviceType.Running50RoundPro:
                String[] sn=score.replace("00:","").split("\\.");
                res[0]=(byte)Integer.parseInt(sn[0]);
                res[1]=(byte)(Integer.parseInt(sn[1])/10);
                break;
        }
        return res;
    }

    public byte[] getBytes(){
        // Output is 6 + length bytes in the same layout that creat accepts.
        ByteBuffer buffer=ByteBuffer.allocate(6+length);
        buffer.put(head)
                .put(cmd)
                .put(length)
                .put(data)
                .put(crc);
        return buffer.array();
    }
}
