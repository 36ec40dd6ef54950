/*
 * Handles a card that carries both a user id and an identity string. In student mode it looks up
 * or creates a Student and reports it through the callback; in number mode it reports only the
 * identity string.
 */
package com.mirefen.sport.rfid;

import com.hh.rfidlib.DataEntity;
import com.hh.rfidlib.ShopinReader;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.db.gen.StudentDao;

import java.util.Arrays;
import java.util.List;

public class BangWenRfid extends NormalRfid {
    @Override
    public String getCardNum(DataEntity dataEntity) {
        // Bytes 0–3 of the payload are decoded as the user id, and bytes 16–25 as the identity
        // string used as the card value below.
        String userId= ShopinReader.bytesToUserId(Arrays.copyOfRange(dataEntity.getData(),0,4));
        String card=ShopinReader.bytesToIdentity(Arrays.copyOfRange(dataEntity.getData(),16,26));

        switch (mode) {
            case MODE_NUM:
                if (mICCardCallBack != null)
                    mICCardCallBack.onFindCard(card);
                break;
            case MODE_STUDENT: {
                // Surrounding the card with % on both sides matches any stored CardNum that
                // contains it, and limit(1) keeps only the first match.
                List<Student> list = MyDBUtils.getDaoSession().getStudentDao().queryBuilder()
                        .where(StudentDao.Properties.CardNum.like("%" + card + "%"))
                        .limit(1).list();
                Student student = null;
                if (list != null && list.size() > 0)
                    student = list.get(0);

                // A new student stores the identity string as StuNum and the user id as CardNum,
                // so the like query above matches it later only if the identity appears inside
                // that user id.
                if (student == null) {
                    student = new Student();
                    student.setStuNum(card);
                    student.setCardNum(userId);
                    student.setSex(Constant.MAN);
                    student.setGrade("示例甲");
                    student.setClazz("示例甲");
                    MyDBUtils.getDaoSession().getStudentDao().save(student);
                }

                if (mICCardCallBack != null)
                    mICCardCallBack.onFindStudent(student);
            }
            break;
            default:
                break;
        }
        // The result always goes out through the callback, so callers always get null here.
        return null;
    }
}
