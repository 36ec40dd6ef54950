package com.calbera;

import java.util.Map;

/**
 * Turns raw card data into an id; which overload is called depends on the card layout.
 */
public interface IWriteCardID {

    /**
     * 对于学生卡的逻辑：{0,0,byte[]} 固定格式：byte[2位学号(byte长度为10)+2位长度位(byte长度为3)+学生卡姓名]<br>
     *
     * 如您写的是学生，那么重写本方法时，应该是{学号 byte array,0,0}
     * @param data
     * @return
     */
    String getWriteCardId(byte[] data);

    /**
     * 如您写卡的是教师，那么重写本方法时，应该是{教师号 byte array,0,0}
     * @param arg1
     * @param arg2
     * @param data
     * @return
     */
    String getWriteCardId(int arg1,int arg2,byte[] data);

    /**
     * key值: 1 维 如果是0扇区，那么基地址为0,key值范围[0,3]；如果是其他扇区，那么基地址为64，key值范围[0,3]。<br>
     *     2维指 arg2 值, 如果是第4个块，那么key值为3；如果是第2个块，那么key值为2
     * @param data
     * @return
     */
    String getWriteCardId(Map<Integer, Map<Integer, byte[]>> data);

}
