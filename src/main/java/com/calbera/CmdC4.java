/*
 * Write-block command, code WRITE_BLOCK (0xC4), that also keeps in writeCardId the card id the
 * caller intends to write.
 */
package com.calbera;

public class CmdC4 extends RfidCmd {
    /** 写入id */
    public String writeCardId;

    public CmdC4(String writeCardId, byte arg1, byte arg2) {
        super(WRITE_BLOCK, arg1, arg2, null);
        this.writeCardId = writeCardId;
    }

    /**
     * 使用CmdC4类来生成命令数据包
     * 例如 new CmdC4(writeCardId, 0x00, 0x01, byte[])
     * @param writeCardId 期望写入的学号(正确的学号，不是byte形式的学号)
     * @param arg1 区段
     * @param arg2 区块
     * @param data 学号 16byte length
     */
    public CmdC4(String writeCardId,byte arg1,byte arg2, byte[] data) {
        this.writeCardId = writeCardId;
        // Data is always 16 bytes: null or empty becomes all zeros, a shorter array is copied into
        // a zeroed one (10 bytes leave bytes 10 to 15 at zero), and a longer one keeps its first
        // 16.
        if (data == null || data.length == 0)
            this.data = new byte[16];
        else  {
            if (data.length != 16) {
                byte[] temp = new byte[16];
                System.arraycopy(data, 0, temp, 0, data.length >= 16 ? 16 : data.length);
                this.data = temp;
            } else {
                this.data = data;
            }
        }
        cmd = WRITE_BLOCK;
        this.arg1 = arg1;
        this.arg2 = arg2;
        // The frame is 0x02, cmd, arg1, arg2, length 16, data at 5 to 20, the checkCRC result at
        // 21 and 0x03 at 22: 23 bytes.
        cmdBytes = new byte[7+this.data.length];
        cmdBytes[0] = (byte) 0x2;
        cmdBytes[1] = cmd;
        cmdBytes[2] = arg1;
        cmdBytes[3] = arg2;
        cmdBytes[4] = (byte) this.data.length;
        for (int i = 0; i < this.data.length; i++) {
            cmdBytes[4+i+1] = this.data[i];
        }
        cmdBytes[cmdBytes.length-2] = checkCRC(cmdBytes);
        cmdBytes[cmdBytes.length-1] = (byte) 0x3;
    }
}
