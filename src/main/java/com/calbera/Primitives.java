/*
 * Translates the status byte of an RFID reply frame into a message and tests it for success. Both
 * methods read index 1 of the reply, and the message table is built once in a static block and
 * then wrapped read-only, so it cannot be altered after the class loads.
 */
package com.calbera;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The primitives of RFID
 */

public final class Primitives {
    /**
     * Keys are signed status bytes: 0 means success, matching isSuccess, and -1 is stored as a
     * byte value like the others.
     */
    private static final Map<Byte, String> RESULT_MAP;
    static {
        Map<Byte, String> map = new HashMap<>(26);
        map.put((byte)0, "正确");
        map.put((byte)1, "无卡");
        map.put((byte)2, "卡片CRC 校验错误");
        map.put((byte)3, "数值溢出错误");
        map.put((byte)4, "验证不成功");
        map.put((byte)5, "卡片奇偶校验错误");
        map.put((byte)6, "通讯错误(BCC 校验错)");
        map.put((byte)8, "卡片序列号错误(anti-collision 错误)");
        map.put((byte)9, "卡片数据长度字节错误(SELECT 错误)");
        map.put((byte)10, "卡片没有通过验证");
        map.put((byte)11, "从卡片接收到的位数错误");
        map.put((byte)12, "从卡片接收到的字节数错误仅读函数有效");
        map.put((byte)13, "调用restore 函数出错");
        map.put((byte)14, "调用transfer 函数出错");
        map.put((byte)15, "调用write 函数出错");
        map.put((byte)16, "调用increment 函数出错");
        map.put((byte)17, "调用decrement 函数出错");
        map.put((byte)18, "调用read 函数出错");
        map.put((byte)19, "调用LOADKEY 函数出错");
        map.put((byte)20, "FM1702 帧错误");
        map.put((byte)21, "调用req 函数出错");
        map.put((byte)22, "调用sel 函数出错");
        map.put((byte)23, "调用anticoll 函数出错");
        map.put((byte)24, "调用初始化函数出错");
        map.put((byte)25, "调用高级读块值函数出错");
        map.put((byte)-1, "参数错误");
        RESULT_MAP = Collections.unmodifiableMap(map);
    }
    /**
     * Throws so the class cannot be instantiated, not even through reflection.
     */
    private Primitives() {
        throw new UnsupportedOperationException();
    }

    /**
     * Translate the result of the RFID operation
     * @param results The operation result bytes
     * @return Result message
     */
    public static String getResult(byte[] results) {
        // Index 1 holds the status. A code not in the table, such as 7, falls back to the
        // unknown-error text.
        String result = RESULT_MAP.get(results[1]);
        return result == null ? "未知错误" : result;
    }

    /**
     * Whether the operation is success
     * @param results The operation result bytes
     * @return true means success
     */
    public static boolean isSuccess(byte[] results) {
        return results[1] == 0;
    }
}
