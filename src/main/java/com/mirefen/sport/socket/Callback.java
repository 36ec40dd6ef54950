/*
 * Holds a position, a result string and an optional stuNum together; the two-argument constructor
 * leaves stuNum null.
 */
package com.mirefen.sport.socket;

public class Callback {
    int position;
    String res;
    String stuNum;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getStuNum() {
        return stuNum;
    }

    public void setStuNum(String stuNum) {
        this.stuNum = stuNum;
    }

    public Callback(String stuNum, int position, String res) {
        this.stuNum = stuNum;
        this.position = position;
        this.res = res;
    }

    /**
     * stuNum stays null here, so getStuNum returns null until setStuNum is called.
     */
    public Callback(int position, String res) {
        this.position = position;
        this.res = res;
    }
}
