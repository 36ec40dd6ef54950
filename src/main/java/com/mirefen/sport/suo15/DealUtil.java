/*
 * Reassembles raw serial reads into whole frames that start with E7 EA. A frame's total size is
 * the length byte at offset 3 plus 6. A trailing partial frame is kept in the static buf and
 * prepended to the next call's input, so all callers share one reassembly state.
 */
package com.mirefen.sport.suo15;

import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DealUtil {
    static byte[] buf;

    public static List<byte[]> dealPacket(byte[] receive){
        byte[] rec;
        if(buf!=null){
            rec=new byte[buf.length+receive.length];
            System.arraycopy(buf,0,rec,0,buf.length);
            System.arraycopy(receive,0,rec,buf.length,receive.length);
        }else{
            rec=receive;
        }
        // The test uses the new chunk's length, not the combined length. A read shorter than six
        // bytes is only buffered, even when it would complete a frame.
        if(receive.length<6){
            buf=rec;
            return new ArrayList<>();
        }
        buf=null;
        List<byte[]> list=new ArrayList<>();
        for (int i = 0; i < rec.length; i++) {
            //找数据包
            if(rec[i]==(byte)0xE7&&(i+1==rec.length||rec[i+1]==(byte)0xEA)){
                //数据报完整；长度字节还没到时按不完整处理
                int tl=i+3<rec.length?rec[i+3]+6:rec.length-i+1;
                if(i+tl<=rec.length){
                    byte[] copyOfRange = Arrays.copyOfRange(rec, i, i+tl);
                    list.add(copyOfRange);
                    // Jumps to the frame's last byte; the loop's i++ then moves past the frame.
                    i += tl-1;
                    if(i==rec.length-1){
                        buf=null;
                    }
                }else{
                    buf=Arrays.copyOfRange(rec,i,rec.length);
                    Log.e("", ConvertUtils.bytes2HexString(buf));
                }
            }
        }
        return list;
    }
}
