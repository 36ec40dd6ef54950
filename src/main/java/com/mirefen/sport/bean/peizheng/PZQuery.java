package com.mirefen.sport.bean.peizheng;

/**
 * Card lookup body, sent SM4 encrypted.
 */
public class PZQuery {
    String cardid;

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }
}
