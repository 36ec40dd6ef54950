/*
 * Find-card command, code FIND_CARD (0xC2), built with no arguments or data.
 */
package com.calbera;

public class CmdC2 extends RfidCmd {
    /**
     * 读取卡信息，包括卡牌类型，序列号和卡容量
     */
    public CmdC2() {
        super(FIND_CARD);
    }
}
