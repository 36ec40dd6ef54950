package com.mirefen.sport.bean;

/**
 * One row of the connection status list: client number, last connect time and power value.
 * Rows sort by client number.
 */
public class ConnectStatusItem implements Comparable<ConnectStatusItem> {
    public Integer num;
    public String connectTime;
    private int value;

    public ConnectStatusItem(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public int compareTo(ConnectStatusItem o) {
        return num.compareTo(o.num);
    }
}
