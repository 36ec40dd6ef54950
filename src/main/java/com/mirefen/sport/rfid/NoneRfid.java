/*
 * Do-nothing IRfid that RfidFactory returns when the configured reader class cannot be created: it
 * reports no network and no card content, returns a null card number and ignores frames, callbacks
 * and modes.
 */
package com.mirefen.sport.rfid;

import com.hh.rfidlib.DataEntity;
import com.mirefen.sport.db.entities.Student;

public class NoneRfid implements IRfid {

    @Override
    public boolean isNet() {
        return false;
    }

    @Override
    public boolean isCardContent() {
        return false;
    }

    @Override
    public void close() {

    }

    @Override
    public void deal(DataEntity data) {

    }

    @Override
    public void setICCardCallBack(ICCardCallBack cardCallBack) {

    }

    @Override
    public void setMode(int mode) {

    }

    @Override
    public String getCardNum(DataEntity data) {
        return null;
    }

    @Override
    public void onSuccess(Student result) {

    }

    @Override
    public void doNewWork(String card) {

    }

    @Override
    public void doNewWorkById(String stuNum) {

    }
}
