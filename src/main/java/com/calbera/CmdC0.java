/*
 * Initialise command, code INIT (0xC0); AutoCheckRfid sends its bytes to probe ports.
 */
package com.calbera;

public class CmdC0 extends RfidCmd {
    /**
     * 初始化通信接口及设置工作方式；
     */
    public CmdC0() {
        super(INIT);
    }
}
