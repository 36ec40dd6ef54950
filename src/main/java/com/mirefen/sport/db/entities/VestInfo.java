package com.mirefen.sport.db.entities;

import android.support.annotation.NonNull;

/**
 * Long-running vest: the tag card and the vest number given to it; ordered by vest number.
 */
public class VestInfo implements Comparable<VestInfo> {
    public String card;
    public String num;
    public boolean isUse;
    /** 1 = tag card, 2 = smart card. */
    public int cardType;
    /** Battery state shown in lists; not stored. */
    public String power;

    public VestInfo(String card, String num, boolean isUse, int cardType) {
        this.card = card;
        this.num = num;
        this.isUse = isUse;
        this.cardType = cardType;
    }

    public VestInfo() {
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public boolean getIsUse() {
        return isUse;
    }

    public void setIsUse(boolean isUse) {
        this.isUse = isUse;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public int getVestNum() {
        return Integer.parseInt(num);
    }

    @Override
    public int compareTo(@NonNull VestInfo o) {
        return getVestNum() - o.getVestNum();
    }
}
