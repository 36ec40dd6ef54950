package com.hh.rfidlib;

/**
 * One result of an IC card reader, posted on EventBus: type 1 is the card serial number, 2 the
 * data read from a block, 3 the reply to a write; index is the block it came from.
 */
public class DataEntity {
    private byte[] data;
    public int type;
    public int index;

    public DataEntity() {
    }

    public DataEntity(byte[] data, int type, int index) {
        this.data = data;
        this.type = type;
        this.index = index;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
