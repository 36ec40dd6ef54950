/*
 * Builds and splits a byte layout of a fixed 14-byte head, then an info block, then a bitmap
 * block, and parses space-separated hex command strings into bytes. getTotalBytes concatenates the
 * three parts in that order, and dealFromTotalBytes reads a 256-byte info block at offset 14 and a
 * 1024-byte bitmap at offset 270 from a total array.
 */
package com.hh.rfidlib;

public class TestUtils {

    private static byte[] head = new byte[]{
            (byte) 0xAA,
            (byte) 0xAA,
            (byte) 0xAA,
            (byte) 0x96,
            (byte) 0x69,
            (byte) 0x05,
            (byte) 0x08,
            (byte) 0x00,
            (byte) 0x00,

            (byte) 0x90,
            (byte) 0x01,
            (byte) 0x00,
            (byte) 0x04,
            (byte) 0x00
    };

    public static byte[] getTotalBytes(byte[] byteInfo, byte[] byteBmp) {
        // Output length is 14 plus both input lengths, with the head first, then byteInfo, then
        // byteBmp.
        byte[] total = new byte[head.length + byteInfo.length + byteBmp.length];

        int len = 0;

        for (int i = 0; i < head.length; i++) {
            total[len] = head[i];
            len++;
        }

        for (int i = 0; i < byteInfo.length; i++) {
            total[len] = byteInfo[i];
            len++;
        }

        for (int i = 0; i < byteBmp.length; i++) {
            total[len] = byteBmp[i];
            len++;
        }

        return total;
    }


    /**
     * Requires total to hold at least 1294 bytes, and overwrites both byteInfo and byteBmp with
     * new arrays.
     */
    public static void dealFromTotalBytes(ObjIDCardMsg objIDCardMsg) {

        objIDCardMsg.byteInfo = new byte[256];
        for (int i = 0; i < 256; i++) {
            objIDCardMsg.byteInfo[i] = objIDCardMsg.total[i + 14];
        }

        objIDCardMsg.byteBmp = new byte[1024];
        for (int i = 0; i < 1024; i++) {
            objIDCardMsg.byteBmp[i] = objIDCardMsg.total[i + 256 + 14];
        }
    }

    public static byte[] getBytesByCmdString(String cmd) {
        String[] arr = cmd.split(" ");
        byte[] bytes = new byte[arr.length];
        for (int i = 0; i < arr.length; i++) {
            // Each space-separated token is parsed as hex and narrowed to a byte, so "AA 96" gives
            // {0xAA, 0x96}.
            bytes[i] = (byte) Integer.parseInt(arr[i], 16);
        }
        return bytes;
    }
}
