/*
 * Reads a card without a network lookup. A 4-byte payload becomes its hex string, and a 10-byte
 * payload is taken as text. Any other payload is parsed as a "#"-separated UTF-8 record, matched
 * to a stored student by student number, and reported through the callback; for a record,
 * getCardNum returns null.
 */
package com.mirefen.sport.rfid;

import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.hh.rfidlib.DataEntity;
import com.hh.rfidlib.ShopinReader;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.StudentDao;
import com.mirefen.sport.utils.StudentUtils;

import java.nio.charset.StandardCharsets;

public class HuBeiRfid extends NormalRfid {
    @Override
    public String getCardNum(DataEntity dataEntity) {
        byte[] rec = dataEntity.getData();
        if (rec.length == 4) {
            String carNum = ShopinReader.bytesToHex(rec, 0, rec.length);
            ToastUtils.showShort(carNum);
            return carNum;
        } else if (rec.length == 10) {
            String s = new String(rec);
            Log.e("卡号",s);
            return s;
        } else {
            // wuhan reports through the callback, so getCardNum still returns null for this
            // branch.
            wuhan(rec);
        }
        return null;
    }

    private void wuhan(byte[] rec) {
        // 武汉
        try {
            Log.e("卡内容",ConvertUtils.bytes2HexString(rec));
            String info = new String(rec, StandardCharsets.UTF_8);
            String[] arr = info.trim().split("#");
            // At least three fields (number, name, sex) are required; otherwise the record is
            // logged and dropped with no callback.
            if (arr.length < 3) {
                Log.e("读卡", "数据错误 arr length:" + arr.length);
                return;
            }

            String stuNum = arr[0];
            String name = arr[1];
            String sex = arr[2];

            // Field 3 is skipped; grade is field 4 and class is field 5, so "S1#N#M#x#3#2" gives
            // grade "3" and class "2".
            String grade;
            if (arr.length > 4)
                grade = arr[4];
            else
                grade = "";
            String clazz;
            if (arr.length > 5)
                clazz = arr[5];
            else
                clazz = "";

            // unique() expects at most one row for the number, and any exception it throws is
            // caught below.
            Student student = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                    .where(StudentDao.Properties.StuNum.eq(stuNum))
                    .unique();
            // An existing student is reported as stored and is not updated from the card; only
            // unknown numbers are created, with StudentUtils.TEMP filling an empty grade or class.
            if (student == null) {
                student = new Student();
                student.setStuNum(stuNum);
                student.setSex(sex);
                student.setName(name);
                student.setGrade(grade.length() > 0 ? grade : StudentUtils.TEMP);
                student.setClazz(clazz.length() > 0 ? clazz : StudentUtils.TEMP);

                MyDBUtils.getDaoSession().getStudentDao().insertOrReplace(student);
            }

            if (mICCardCallBack != null)
                mICCardCallBack.onFindStudent(student);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
