/*
 * Computes a 16-bit CRC with polynomial 0x1021 and initial register 0xFFFF. Each message bit is
 * shifted into the register's low end, and no zero bits are appended afterwards. Also turns hex
 * strings into bytes. SuoCmd uses both to build and check frame checksums.
 */
package com.mirefen.sport.suo15;

public class CRC {

    public static int CRC16(byte[] bytes)
    {
        int i;
        int crc = 0xFFFF;
        /* 余式CRC乘数 */
        int polynomial = 0x1021;
        int length = bytes.length;
        for (int index = 0; index < length; index++)
        {
            byte b = bytes[index];
            // The mask i walks from 0x80 down to 0x01, so each byte is consumed most significant
            // bit first. The register's top bit is saved before the shift, so the XOR depends on
            // the bit that left the register.
            for (i = 0x80; i != 0; i >>= 1)
            {
                int xorFlag = crc & 0x8000;
                crc <<= 1;
                //CRC寄存器
                crc &= 0xffff;
                //数据位移入寄存器最低位
                if ((b & i) != 0)
                {
                    crc |= 1;
                }
                if (xorFlag != 0)
                {
                    crc ^= polynomial;
                }
            }
        }
        crc &= 0xffff;
        return crc;
    }
    /**
     * 十六进制字符串转换成字节数组形式
     * @param s
     * @return
     */
    public static byte[] hexStringToByteArray(String s) {
        // Odd-length input gets a leading zero, so "abc" becomes "0abc" and yields {0x0A, 0xBC}.
        if (s.length()%2!=0){
            s="0"+s;
        }
        int len = s.length();
        byte[] b = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            b[i/2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i+1), 16));
        }
        return b;
    }
}
