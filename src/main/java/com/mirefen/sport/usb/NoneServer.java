/*
 * Server with no device behind it: open and close do nothing, both send methods return false,
 * isConnect is false and isSupportAnt is false, while BaseServer's shared tracking is inherited.
 */
package com.mirefen.sport.usb;

import android.content.Context;

/**
 * 空usb
 */
public class NoneServer extends BaseServer {

    public NoneServer(Context context) {
        super(context);
    }

    @Override
    public boolean isSupportAnt() {
        return false;
    }

    @Override
    public void open(Operation operation) {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean sendData(byte[] data) {
        return false;
    }

    @Override
    public boolean sendBroadcast(byte[] data) {
        return false;
    }

    @Override
    public boolean isConnect() {
        return false;
    }
}
