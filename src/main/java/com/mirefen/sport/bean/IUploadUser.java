package com.mirefen.sport.bean;

import com.mirefen.sport.db.entities.Score;

public interface IUploadUser  extends Cloneable{

    /**
     * Reflection looks up makeUploadUser by this name, so keep the two the same.
     */
    public static final String methodName="makeUploadUser";
    /**
     * used to find the exam event annotation of the upload user
     * @return the class path of the exam event annotation
     */
    public String getExameventAnnotationClassPath();

    IUploadUser makeUploadUser(Score score,String examEventCode,String mac);

    String getStuNum();

}
