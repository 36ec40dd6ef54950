/*
 * Read-only view of a user: name, student number and card number.
 */
package com.calbera;

public interface IWriteUser {

    String getName();

    /** 学号*/
    String getStuNum();

    /** 卡号*/
    String getCardNum();

}
