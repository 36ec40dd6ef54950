/*
 * Read-block command, code READ_BLOCK (0xC3), with optional argument bytes arg1 and arg2 and null
 * data.
 */
package com.calbera;

public class CmdC3 extends RfidCmd {
    /**
     * 读取卡内指定扇区数据块的数据
     */
    public CmdC3() {
        super(READ_BLOCK);
    }

    public CmdC3(byte arg1, byte arg2) {
        super(READ_BLOCK, arg1, arg2, null);
    }
}
