package com.mirefen.sport.bean;

import com.mirefen.sport.db.entities.Score;

/**
 * used: an upload user that makes several upload users from one score;
 * makeListUploadUser is called by its name
 */

public interface IArrayUploadUser extends IUploadUser {
    /**
     * Used as a method name looked up by reflection; renaming the method needs this string changed
     * too.
     */
    public static final String makeArrayUploadUserMethodName="makeListUploadUser";
    IUploadUser[] makeListUploadUser(Score score,String examEventCode,String mac);
}
