package com.calbera;

/**
 * Key initialisation command; the data form carries the A/B keys.
 */
public class CmdC1 extends RfidCmd {
    /**
     * 初始化密钥；秘钥区块固定为: 15 扇区 60Block(1M)
     * 0 扇区 3Block(4K)
     * 有效的秘钥范围：A/B 密钥各 6 字节
     */
    public CmdC1() {
        super(INIT_SECRET_KEY);
    }


    public CmdC1(byte[] data) {
        super(INIT_SECRET_KEY, data);
    }

    public CmdC1(byte arg1, byte arg2, byte[] data) {
        super(INIT_SECRET_KEY, arg1, arg2, data);
    }


}
