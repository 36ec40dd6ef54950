/*
 * Builds an upload user as the parent does, then replaces UserKey with a key based on the exam
 * date.
 */
package com.mirefen.sport.bean.jiankangkuaiche;

import android.text.TextUtils;

import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.huaian.HuaiAnUser;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;

public class JianKangKuaiCheUser extends HuaiAnUser {

    @Override
    public IUploadUser makeUploadUser(Score score, String examEvent, String mac) {
        super.makeUploadUser(score, examEvent, mac);
        Student s = score.getStudent();
        // From score.time only the part before the first space is kept, joined by "-" to the
        // school number. If both sources are empty, the parent's UserKey stays.
        if (s != null && !TextUtils.isEmpty(s.examDate))
            this.UserKey = s.examDate;
        else if (!TextUtils.isEmpty(score.time))
            this.UserKey = String.format("%s-%s", score.time.split(" ")[0], Machine.getInstance().schoolNum);
        return this;
    }
}
