package com.calbera;

/**
 * Result codes come back in reply byte 1 and command codes are sent in request byte 1. INIT
 * through WRITE_BLOCK need a byte cast because they exceed 0x7F.
 */
public interface Cmd {
    byte CODE_SUCCESS = 0x00;//成功
    byte CODE_NO_CARD  = 0x01;//无卡错误，一般为接收数据为空
    byte CODE_CRC_ERR = 0x02;//CRC 校验错误
    byte CODE_OVERFLOW_ERR  = 0x03;//标签数据接收溢出
    byte CODE_VERIFY_FAILED  = 0x04;//验证失败
    byte CODE_ODD_EVEN_CHECK_ERR  = 0x05;//奇偶校验失败
    byte CODE_BCC_ERR  = 0x06;//通讯超时
    byte CODE_CARD_SERIAL_ERR  = 0x08;//卡片序列号错误
    byte CODE_CARD_LENGTH_ERR  = 0x09;//卡片容量错误
    byte CODE_UN_VERIFY  = 0x0a;//没验证
    byte CODE_BIT_ERR  = 0x0b;//bit 计数错误
    byte CODE_BYTES_ERR  = 0x0c;//字节计数错误
    byte CODE_RESTORE_ERR  = 0x0d;//卡片不支持 RESTORE 命令
    byte CODE_TRANSFER_ERR  = 0x0e;//数据传送错误
    byte CODE_WRITE_ERR  = 0x0f;//写卡错误
    byte CODE_INCREMENT_ERR  = 0x10;//增值错误
    byte CODE_DECREMENT_ERR  = 0x11;//减值失败
    byte CODE_READ_ERR  = 0x12;//读出错误
    byte CODE_LOADKEY_ERR  = 0x13;//加密锁定错误
    byte CODE_FM_ERR  = 0x14;//独身份验证错误
    byte CODE_REQ_ERR  = 0x15;//寻卡命令错误
    byte CODE_SEL_ERR  = 0x16;//选卡命令错误
    byte CODE_ANTICOLL_ERR  = 0x17;//防冲撞命令错误
    byte CODE_INIT_FUNC_ERR  = 0x18;//初始化命令错误
    byte CODE_ADV_FUNC_ERR  = 0x19;//高级功能命令错误

    byte CODE_ARGS_ERR = (byte) 0xFF;//非法参数错误

    byte INIT = (byte) 0xC0;//初始化通信接口及设置工作方式；
    byte INIT_SECRET_KEY = (byte) 0xC1;//初始化密钥；有效的秘钥范围：A/B 密钥各 6 字节
    byte FIND_CARD = (byte) 0xC2;//读取卡信息，包括卡牌类型，序列号和卡容量
    byte READ_BLOCK = (byte) 0xC3;//读取卡内指定扇区数据块的数据
    byte WRITE_BLOCK = (byte) 0xC4; // 向卡内指定扇区数据块写入数据

    /**
     * Default baud rate for the RFID module.
     */
    int BAUDRATE_DEFAULT=115200;
}
