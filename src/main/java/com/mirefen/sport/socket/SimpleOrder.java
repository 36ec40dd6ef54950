/*
 * Gson target that reads only the order field to choose the command type.
 */
package com.mirefen.sport.socket;

public class SimpleOrder {
    String order;

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public SimpleOrder() { }

}
