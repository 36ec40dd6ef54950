package com.mirefen.sport.led;

/**
 * Bytes read from the LED screen's serial port, posted on EventBus by PortReader.
 */
public class Led {
    private final byte[] data;

    public Led(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
