/*
 * Resolves a card read in one of two ways. A 4-byte read becomes a card id string, shaped by two
 * stored preferences, shown in a toast and returned. A longer read is parsed only when the
 * machine's school number is "27", "28" or "33". Each layout is read from fixed byte offsets into
 * a Student, which is written to the database and handed to mICCardCallBack; the method then
 * returns null. doNewWorkById builds a placeholder Student from a bare number and posts it on the
 * EventBus under "tag_add".
 */
package com.mirefen.sport.rfid;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hh.rfidlib.DataEntity;
import com.hh.rfidlib.ShopinReader;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.StudentUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.simple.eventbus.EventBus;

public class LePaoRfid extends NormalRfid {
    /**
     * The posted student has TEMP grade and class, male sex and an empty name, for whatever
     * handles "tag_add" to complete.
     */
    @Override
    public void doNewWorkById(String stuNum) {
        Student s = new Student();
        s.setStuNum(stuNum);
        s.setGrade(StudentUtils.TEMP);
        s.setClazz(StudentUtils.TEMP);
        s.setSex(Constant.MAN);
        s.setName("");
        EventBus.getDefault().post(s, "tag_add");

    }

    @Override
    public String getCardNum(DataEntity data) {
        // Byte reversal defaults to off and HEX2TEN defaults to on, so an unset preference uses
        // bytesToHex on the bytes as read.
        boolean high = SPUtils.getInstance().getBoolean("HIGH2LOW", false);
        boolean ten = SPUtils.getInstance().getBoolean("HEX2TEN", true);
        byte[] rec;
        if (data.getData().length == 4) {
            // The reversed bytes go into a separate array; e.g. a read of 01 02 03 04 becomes 04
            // 03 02 01.
            rec = new byte[4];
            if (high) {
                // reverse the byte order of the card id
                for (int i = 0; i < 4; i++) {
                    rec[i] = data.getData()[3 - i];
                }
            } else {
                rec = data.getData();
            }
            String carNum;
            // HEX2TEN only picks which ShopinReader formatter builds the string; byte2HexStr is
            // given an empty separator.
            if (ten) {
                carNum = ShopinReader.bytesToHex(rec, 0, rec.length);
            } else {
                carNum = ShopinReader.byte2HexStr(rec, "");
            }
            ToastUtils.showShort(carNum);
            return carNum;
        } else {
            rec = data.getData();
            String schoolNum = Machine.getInstance().schoolNum;
            if (schoolNum.equals("27") || schoolNum.equals("28")) {
                // At least 32 bytes are required; bytes past the end of a shorter read are
                // zero-filled by copyOfRange and then removed by trim().
                if (rec.length < 32) {
                    return null;
                }
                String name = "";
                // Bytes 4 to 13 hold the name, padded with zero bytes.
                byte[] temp = Arrays.copyOfRange(rec, 4, 14);
                // strip trailing zero bytes before decoding the name
                for (int i = temp.length - 1; i > 0; i--) {
                    if (temp[i] != 0) {
                        try {
                            name = new String(Arrays.copyOf(temp, i + 1), "gb2312");
                        } catch (UnsupportedEncodingException e) {
                            // If gb2312 is unavailable the name stays empty and parsing goes on.
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                String sex;
                // Byte 28 equal to 1 means male; any other value means female.
                if (rec[28] == 1) {
                    sex = Constant.MAN;
                } else {
                    sex = Constant.FEMALE;
                }
                // Bytes 32 to 47 are decoded with the platform default charset, and trim() strips
                // both spaces and zero bytes.
                String stunum = new String(Arrays.copyOfRange(rec, 32, 48)).trim();
                Student s = new Student();
                s.setStuNum(stunum);
                s.setSex(sex);
                s.setName(name);
                s.setSexId(StudentUtils.getSexId(sex));
                s.setGrade("示例学院");
                s.setClazz(StudentUtils.TEMP);
                // insertOrReplace overwrites a stored row with the same key, so reading the same
                // card twice leaves a single row.
                MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(s);
                if (mICCardCallBack != null) {
                    mICCardCallBack.onFindStudent(s);
                }
                // Null is returned because the student reaches the caller through the callback,
                // not as a card number.
                return null;

            } else if (schoolNum.equals("33")) {
                // The layout needs 37 bytes because the sex flag is at index 36.
                if (rec.length < 37) {
                    return null;
                }
                String name = "";
                byte[] temp = Arrays.copyOfRange(rec, 0, 16);
                for (int i = temp.length - 1; i > 0; i--) {
                    if (temp[i] != 0) {
                        try {
                            name = new String(Arrays.copyOf(temp, i + 1), "gb2312");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                // student number lies between the 'A' and 'B' markers of the hex dump
                String numstr = getHexString(Arrays.copyOfRange(rec, 16, 36));
                int numStart = numstr.indexOf("A") + 1;
                int numEnd = numstr.indexOf("B", numStart);
                // Without a 'B' after the start nothing is saved and the read gives no result.
                if (numEnd < 0) {
                    return null;
                }
                String stunum = numstr.substring(numStart, numEnd);
                String sex;
                // The value 49 is the character '1'; anything else counts as female.
                if (rec[36] == 49) {
                    sex = Constant.MAN;
                } else {
                    sex = Constant.FEMALE;
                }
                Student s = new Student();
                s.setStuNum(stunum);
                s.setSexId(StudentUtils.getSexId(sex));
                s.setSex(sex);
                s.setName(name);
                s.setGrade("样例学院");
                s.setClazz(StudentUtils.TEMP);
                MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(s);
                if (mICCardCallBack != null) {
                    mICCardCallBack.onFindStudent(s);
                }
                return null;
            }
        }
        // Longer reads from other school numbers give no card number and no student.
        return null;
    }

    /**
     * Each byte becomes two uppercase hex digits, e.g. {0x0A, 0xFF} gives "0AFF"; the mask stops
     * negative bytes from sign-extending.
     */
    public static String getHexString(byte[] data) {
        StringBuilder hexStringBuilder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            hexStringBuilder.append(String.format("%02X", data[i] & 0xFF));
        }
        return hexStringBuilder.toString();
    }
}
