/*
 * Timing tag record holding a card number, sheId, jianxi, a battery level and a raw time, and
 * formatting that time minus jianxi as mm:ss.hh.
 */
package com.mirefen.sport.bean;

import com.mirefen.sport.utils.CRCUtil;

import java.util.Arrays;

/**
 * 标签
 */

public class BiaoQian {
    public String cardNum;

    public int sheId;
    public int jianxi;

    public int battery;//电池电量

    public long curTime;//当前时间
    public boolean isStart;//是否起跑标签

    public BiaoQian() {
    }

    /**
     * The reading must have at least 12 bytes: bytes 6 to 9 become the hex card number, byte 11
     * read unsigned (0 to 255) becomes sheId, and battery is fixed at 3; jianxi, curTime and
     * isStart keep their defaults.
     */
    public BiaoQian(byte[] reading) {
        this.cardNum = CRCUtil.byte2HexStr(Arrays.copyOfRange(reading, 6, 10), false);
        this.sheId = reading[11] & 0xff;
        this.battery = 3;
    }

    public BiaoQian(String cardNum, int sheId, int jianxi, int battery) {
        this.cardNum = cardNum;
        this.sheId = sheId;
        this.jianxi = jianxi;
        this.battery = battery;

        // A decimal card number below 50 marks a start tag, so "49" gives true and "50" gives
        // false; a non-numeric card number throws NumberFormatException.
        isStart = Integer.parseInt(cardNum) < 50;
    }


    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        isStart = start;
    }

    public long getCurTime() {
        return curTime;
    }

    public void setCurTime(long curTiem) {
        this.curTime = curTiem;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public int getSheId() {
        return sheId;
    }

    public void setSheId(int sheId) {
        this.sheId = sheId;
    }

    public int getJianxi() {
        return jianxi;
    }

    public void setJianxi(int jianxi) {
        this.jianxi = jianxi;
    }

    /**
     * Returns jianxi unchanged as a double; getTime subtracts it from curTime, so it is in the
     * same unit as curTime.
     */
    public double getJianxiTime() {
        return jianxi;
    }

    /**
     * @return 获取成绩格式00:00.00
     */
    public String getTime() {
        // A local copy, so a second call does not subtract jianxi again.
        long curTime = this.curTime - (long) getJianxiTime();
        int m, s, mi;
        // Example: curTime 83456 and jianxi 0 give m=1, s=23 and mi=(83456-60000-23000)/10=45, so
        // the result is "01:23.45"; parts under 10 get a leading zero.
        m = (int) (curTime / 1000 / 60);
        s = (int) ((curTime - (m * 60 * 1000)) / 1000);
        mi = (int) ((curTime - (m * 60 * 1000) - s * 1000) / 10);

        StringBuilder sb = new StringBuilder();
        sb.append(m > 9 ? m : "0" + m).append(":").
                append(s > 9 ? s : "0" + s).append(".").
                append(mi > 9 ? mi : "0" + mi);

        return sb.toString();
    }

    @Override
    public String toString() {
        return "BiaoQian{" +
                "cardNum='" + cardNum + '\'' +
                ", sheId=" + sheId +
                ", jianxi=" + jianxi +
                '}';
    }
}
