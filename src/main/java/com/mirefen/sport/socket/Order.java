package com.mirefen.sport.socket;

/**
 * PC command with a text payload (QUERY: the student number asked for, or the score JSON sent
 * back; SAVE/CANCEL: no payload). Also the empty reply the server sends after each command.
 */
public class Order extends SimpleOrder {
    String data;

    public Order(String order, String data) {
        this.order = order;
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
