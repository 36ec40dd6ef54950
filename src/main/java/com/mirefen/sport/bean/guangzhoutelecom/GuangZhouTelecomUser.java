/*
 * Extends the parent user with the run number, card ID and face image sent by the server.
 */
package com.mirefen.sport.bean.guangzhoutelecom;

import com.mirefen.sport.bean.IUploadUser;
import com.mirefen.sport.bean.hubei.HuBeiUser;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;

public class GuangZhouTelecomUser extends HuBeiUser {
    public String runNum;
    public String cardId;
    public String faceImage;

    @Override
    public Student makeStudent() {
        // Takes the parent's student and adds the image URL, second serial number and card number
        // on top.
        Student student = super.makeStudent();
        student.imageUrl = faceImage;
        student.serialNum2 = runNum;
        student.cardNum = cardId;
        return student;
    }

    @Override
    public IUploadUser makeUploadUser(Score res, String examEvent, String userMac) {
        return super.makeUploadUser(res,examEvent,userMac);
    }
}
