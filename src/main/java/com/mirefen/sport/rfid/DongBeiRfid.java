/*
 * Reads a card locally with no network lookup and picks the format by payload length. A 4-byte
 * payload becomes its hex string, shown in a toast. A 10-byte payload is taken as text. Anything
 * else is parsed as a student record of at least 64 bytes and reported through the callback
 * instead of being returned.
 */
package com.mirefen.sport.rfid;

import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.hh.rfidlib.DataEntity;
import com.hh.rfidlib.ShopinReader;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.StudentUtils;

public class DongBeiRfid extends NormalRfid {
    /**
     * This reader has no network lookup, so a request by card does nothing.
     */
    @Override
    public void doNewWork(String card) {

    }

    /**
     * A request by student number does nothing either.
     */
    @Override
    public void doNewWorkById(String stuId) {

    }


    @Override
    public String getCardNum(DataEntity dataEntity) {
        byte[] rec = dataEntity.getData();
        Log.i("xxx5","-----------DongBeiRfid getCardNum rec.length:"+rec.length);

        if (rec.length == 4) {
            String card = ShopinReader.bytesToHex(rec, 0, rec.length);
            ToastUtils.showShort(card);
            return card;
        } else if (rec.length == 10) {
            Log.i("xxx5","-----------DongBeiRfid getCardNum 10");
            // new String(rec) decodes with the platform default charset.
            String s = new String(rec);
            Log.e("卡号",s);
            return s;
        } else {
            Log.i("xxx5","-----------DongBeiRfid wh");
            // A record-style payload is handled for its side effects only, and the method then
            // returns null.
            dongBei(rec);
        }
        return null;
    }

        private void dongBei(byte[] rec) {
            try {
                // Anything shorter than 64 bytes is logged and dropped without a callback.
                if (rec.length < 64) {
                    Log.e("读内容", "数据错误 rec length:" + rec.length);
                    return;
                }
                // rec length:64
                String info = new String(rec, 0, 48);
                // Bytes 0–47 hold text split on a literal "?" (escaped because split takes a
                // regex); for example "A123?Name" gives stuNum "A123" and name "Name", while text
                // with no "?" uses the whole string for both.
                String[] arr = info.trim().split("\\?");

                String name;
                if(arr.length > 1)
                    name = arr[1];
                else
                    name = arr[0];

                String stuNum = arr[0];
                // In number mode only the student number is reported and bytes 48–50 are not read.
                if (mode == MODE_NUM) {
                    if (mICCardCallBack != null)
                        mICCardCallBack.onFindStuNum(stuNum);
                } else {
                    String sex;
                    // 1 boy 2 girl
                    if (rec[48] == 1)
                        sex = Constant.MAN;
                    else sex = Constant.FEMALE;

                    // The & 0xff reads the byte as unsigned, so 0xFF becomes "255" rather than
                    // "-1".
                    String grade = String.valueOf(rec[49] & 0xff);//年
                    String clazz = String.valueOf(rec[50] & 0xff);//班级编号

                    Student student = new Student();
                    student.setStuNum(stuNum);
                    student.setSex(sex);
                    student.setName(name);
                    student.setGrade(grade.length() > 0 ? grade : StudentUtils.TEMP);
                    student.setClazz(clazz.length() > 0 ? clazz : StudentUtils.TEMP);

                    // The record is saved with insertOrReplace every time, so a scan overwrites
                    // any row with the same key.
                    MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(student);

                    if (mICCardCallBack != null)
                        mICCardCallBack.onFindStudent(student);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

}
