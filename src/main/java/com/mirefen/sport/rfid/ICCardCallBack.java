/*
 * Callback through which readers report results: a student number, a raw card, a full student, a
 * lookup failure, or the outcome of a block read or write.
 */
package com.mirefen.sport.rfid;

import com.mirefen.sport.db.entities.Student;

public interface ICCardCallBack {
    void onFindStuNum(String number);

    void onFindCard(String card);

    void onFindStudent(Student student);

    void onFindFailed(String message);

    void onReadBlockFailed(String cardNum, String msg);

    void onWriteBlockFailed(String cardNum, String msg);

    void onWriteBlockSuccess(String cardNum);
}
