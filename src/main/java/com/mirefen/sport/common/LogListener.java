/*
 * Callback contract that receives outgoing and incoming message text as plain strings.
 */
package com.mirefen.sport.common;

public interface LogListener {
    void send(String msg);

    void receive(String msg);
}
