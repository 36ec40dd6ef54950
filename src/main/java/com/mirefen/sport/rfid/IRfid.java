/*
 * Contract each card-reader variant implements: decoding a payload, looking up by card or number,
 * reporting through an ICCardCallBack, and choosing a mode.
 */
package com.mirefen.sport.rfid;

import com.hh.rfidlib.DataEntity;
import com.mirefen.sport.db.entities.Student;

public interface IRfid {
    /**
     * MODE_NUM asks a reader for a number only, and MODE_STUDENT for a resolved Student.
     */
    int MODE_NUM = 0;
    int MODE_STUDENT = 1;

    String RFID_POSTFIX = "Rfid";

    /**
     * Implementations above may return null and report through the callback instead.
     */
    String getCardNum(DataEntity data);

    void doNewWork(String card);

    void doNewWorkById(String stuNum);

    void setICCardCallBack(ICCardCallBack icCardCallBack);

    boolean isNet();

    boolean isCardContent();

    void deal(DataEntity data);

    void setMode(int mode);

    void onSuccess(Student student);

    void close();
}
