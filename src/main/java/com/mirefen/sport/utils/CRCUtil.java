/*
 * Computes and checks CRC-16/XModem checksums and converts bytes to hex strings and big-endian
 * numbers. checkCRC compares a received big-endian checksum with CRC_XModem over the first len
 * bytes.
 */
package com.mirefen.sport.utils;

public class CRCUtil {

    /**
     * XModem协议的校验码（CRC16）计算方法 (多项式为0x1021)<br>
     *
     * @param bytes 计算的字节数组
     * @param len  参与计算的长度
     * @return 所得的16位校验码
     */
    public static int CRC_XModem(byte[] bytes, int len) {
        int crc = 0x00000000;  // initial value
        int polynomial = 0x00001021;  // poly value

        for (int index = 0; index < len; index++) {
            byte b = bytes[index];
            for (int i = 0; i < 8; i++) {
                // Input bits are taken most significant first; when the input bit differs from bit
                // 15 of the register, the shifted register is XORed with 0x1021.
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit)
                    crc ^= polynomial;

            }
        }
        // Bits shifted past bit 15 are never read, so one mask here yields the 16-bit result.
        crc &= 0xffff;
        return crc;
    }

    public static String byte2HexStr(byte[] b, boolean isSpace) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            if (isSpace)
                sb.append(" ");
        }
        // Example: {0x0A, 0xFF} gives "0A FF" with spaces and "0AFF" without; trim drops the
        // trailing space.
        return sb.toString().toUpperCase().trim();
    }

    /**
     * 校验码核对
     * @param bytes 数据内容
     * @param len 数据内容长度
     * @param crc 校验码
     * @return 是否符合
     */
    public static boolean checkCRC(byte[] bytes, int len, byte[] crc) {
        return (int) toNum(crc) == CRC_XModem(bytes, len);
    }


    /**
     * 将字节数组（高位在前）转换为长整型数
     *
     * @param bRefArr 字节数组
     * @return 返回长整型数
     */
    public static long toNum(byte[] bRefArr) {
        long iOutcome = 0;
        byte bLoop;
        for (int i = 0; i < bRefArr.length; i++) {
            bLoop = bRefArr[i];
            // Example: {0x12, 0x34} gives 0x1234 = 4660.
            iOutcome = (iOutcome << 8) + (bLoop & 0xFF);
        }
        return iOutcome;
    }


    public static String toIntStr(byte[] bRefArr) {
        return String.valueOf(toNum(bRefArr));
    }

}
