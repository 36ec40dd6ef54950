/*
 * Models the card lookup result as a chain: CardInfo holds an Accountinfo, which holds the
 * CardUserinfo with name, sex, id serial, department and grade. There are getters only, and a
 * level that was never set is null, so a caller walking the chain must check each step.
 */
package com.mirefen.sport.bean.peizheng;

/**
 * Decrypted card lookup result: the account with its card holder.
 */
public class CardInfo {
    Accountinfo accountinfo;

    public Accountinfo getAccountinfo() {
        return accountinfo;
    }

    public static class Accountinfo {
        CardUserinfo cardUserinfo;

        public CardUserinfo getCardUserinfo() {
            return cardUserinfo;
        }
    }

    /**
     * All values are strings, sex and grade included, returned without any parsing.
     */
    public static class CardUserinfo {
        String username;
        String sex;
        String idserial;
        String departname;
        String grade;

        public String getUsername() {
            return username;
        }

        public String getSex() {
            return sex;
        }

        public String getIdserial() {
            return idserial;
        }

        public String getDepartname() {
            return departname;
        }

        public String getGrade() {
            return grade;
        }
    }
}
