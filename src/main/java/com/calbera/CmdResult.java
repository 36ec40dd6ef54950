/*
 * Treats a frame as a result: success means byte 1 equals CODE_SUCCESS (0x00), and getResult
 * returns this same object.
 */
package com.calbera;

public class CmdResult extends RfidCmd {

    public boolean isSuccess() {
        return cmdBytes[1] == CODE_SUCCESS;
    }

    @Override
    public CmdResult getResult(byte[] receiveFrame) {
        return this;
    }
}
