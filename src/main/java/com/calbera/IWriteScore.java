/*
 * Read-only view of a score record: getRes, its user, student number and card number.
 */
package com.calbera;

public interface IWriteScore {

    String getRes();

    IWriteUser getWriteUser();

    /** 学号*/
    String getStuNum();

    String getCardNum();
}
