/*
 * Turns a raw card read into a card number: a 4-byte read becomes the ShopinReader.bytesToHex
 * string with leading zeros removed. Any read of 5 or more bytes yields a UTF-8 student number
 * whose length sits in byte 4.
 */
package com.mirefen.sport.rfid;

import com.hh.rfidlib.DataEntity;
import com.hh.rfidlib.ShopinReader;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class JinJiaoRfid extends NormalRfid {

    @Override
    public boolean isCardContent() {
        return true;
    }

    @Override
    public String getCardNum(DataEntity data) {
        byte[] rec = data.getData();
        if (rec.length == 4) {
            // The regex strips only leading zeros, so an all-zero id comes back as an empty
            // string.
            return ShopinReader.bytesToHex(rec, 0, rec.length).replaceAll("^(0+)", "");
        } else {
            if (rec.length < 5) {
                // Reads of 1 to 3 bytes carry neither layout and give no number.
                return null;
            }
            // byte 4 holds the length of the student number that starts at byte 5
            byte[] stuNum = Arrays.copyOfRange(rec, 5, (rec[4] & 0xFF) + 5);
            String stu = new String(stuNum, StandardCharsets.UTF_8);
            // Numbers longer than ten characters are cut to their first ten; shorter ones pass
            // through whole.
            stu = stu.substring(0, Math.min(10, stu.length()));
            return stu;
        }
    }
}
