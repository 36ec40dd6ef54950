/*
 * Upload record for one score. makeUploadUser fills its four public fields from the Score's stuNum
 * and res, the given event code and the device id, then returns this same object. Reusing the
 * object therefore overwrites the previous values.
 */
package com.mirefen.sport.bean.cangao;

import com.mirefen.sport.annotation.CanGaoExamEvent;
import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.db.entities.Score;

public class CanGaoUser implements IUploadUser {
    public String number;
    public String itemcode;
    public String score;
    public String device;

    @Override
    public IUploadUser makeUploadUser(Score scoreRecord, String examEvent, String mac) {
        device=mac;
        number=scoreRecord.stuNum;
        itemcode=examEvent;
        score=scoreRecord.res;
        return this;
    }

    @Override
    public String getStuNum() {
        return number;
    }

    @Override
    public String getExameventAnnotationClassPath() {
        return CanGaoExamEvent.class.getName();
    }
}
