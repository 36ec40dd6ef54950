/*
 * Builds an AT+MIPLCONF command string from a configuration record. get_miplconfig fills a MIPL_T
 * with fixed defaults plus the stored URI and endpoint name and their lengths. mipl_generate then
 * writes the predicted byte count and the fields as uppercase hex, with multi-byte values low byte
 * first, followed by ",1,1".
 */
package com.mirefen.sport.utils;

public class YiDongUtil {
    public static final int MIPL_DEBUG_LEVEL_NONE = 0;
    public static final int MIPL_DEBUG_LEVEL_RXL = 1;
    public static final int MIPL_DEBUG_LEVEL_RXL_RXD = 2;
    public static final int MIPL_DEBUG_LEVEL_TXL_TXD = 3;

    String EP_NAME = "860000000000001;460000000000001";
    String COAP_URL = "coap://203.0.113.10:5683";

    public YiDongUtil(String EP_NAME) {
        this.EP_NAME = EP_NAME;
    }

    class MIPL_T {
        byte boot;
        byte encrypt;

        int debug;
        int port;
        int keep_alive;

        int uri_len;
        String uri;
        int ep_len;
        String ep;
        byte block1;
        byte block2;
        byte block2th;
    }

    String mipl_generate(int buflen, MIPL_T mipl) {
        StringBuilder mipl_buf = new StringBuilder();
        // 12 counts the fixed bytes (flags 1, debug 1, port 2, keep-alive 2 and 2, two length
        // fields 2 each) and 3 the block bytes; with the 256 limit, uri_len plus ep_len can be at
        // most 241.
        int len_predict = 12 + mipl.uri_len + mipl.ep_len + 3;

        if (buflen < len_predict)
            return null;

        mipl_buf.append(String.format("AT+MIPLCONF=%d,", len_predict));
        // Boot goes in bit 4 and encrypt in bit 0, so both set gives 0x11.
        int tmp = ((mipl.boot & 0x1) << (4)) | ((mipl.encrypt & 0x1));

        mipl_buf.append(String.format("%02X", tmp));
        mipl_buf.append(String.format("%02X", mipl.debug));
        mipl_buf.append(String.format("%04X", mipl.port));
        tmp = mipl.keep_alive & 0xffff;
        // Swaps the two bytes: 3000 is 0x0BB8, the sum is 0xBB80B, and the last four digits give
        // B80B.
        tmp = (tmp << (8)) + (tmp >> 8);

        String value = String.format("%04X", tmp);
        // 只保留最后4个十六进制字符
        mipl_buf.append((value.length() > 4) ? value.substring(value.length() - 4, value.length()) : value);

        // Only the upper 16 bits are kept, so 3000 writes 0000.
        tmp = mipl.keep_alive & 0xffff0000;
        tmp = (tmp << (8)) + (tmp >> 8);
        mipl_buf.append(String.format("%04X", tmp));
        tmp = mipl.uri_len;
        // The 241 cap keeps each length under 256, so 24 (0x18) becomes 0x1800 and always fits in
        // four digits.
        tmp = (tmp << (8)) + (tmp >> 8);
        mipl_buf.append(String.format("%04X", tmp));
        for (int i = 0; i < mipl.uri_len; i++) {
            // Each character is written as its code in two hex digits, which holds for codes up to
            // 0xFF.
            mipl_buf.append(String.format("%02X", (int) mipl.uri.charAt(i)));
        }
        tmp = (mipl.ep_len);
        tmp = (tmp << (8)) + (tmp >> 8);
        mipl_buf.append(String.format("%04X", tmp));
        for (int i = 0; i < mipl.ep_len; i++) {
            mipl_buf.append(String.format("%02X", (int) mipl.ep.charAt(i)));
        }
        mipl_buf.append(String.format("%02X", mipl.block1));
        mipl_buf.append(String.format("%02X", mipl.block2));
        mipl_buf.append(String.format("%02X", mipl.block2th));
        mipl_buf.append(",1,1");
        System.out.println(mipl_buf.toString());
        return mipl_buf.toString();
    }

    public String get_miplconfig() {
        MIPL_T mipl_conf = new MIPL_T();
        mipl_conf.boot = 0;
        mipl_conf.encrypt = 0;
        mipl_conf.debug = MIPL_DEBUG_LEVEL_NONE;
        mipl_conf.port = 0;
        mipl_conf.keep_alive = 3000;
        mipl_conf.uri_len = 0;
        mipl_conf.ep_len = 0;
        mipl_conf.ep = "";

        mipl_conf.block1 = 5;
        mipl_conf.block2 = 5;
        mipl_conf.block2th = 1;

        mipl_conf.uri = COAP_URL;
        mipl_conf.uri_len = mipl_conf.uri.length();
        mipl_conf.ep = EP_NAME;
        mipl_conf.ep_len = mipl_conf.ep.length();

        return mipl_generate(256, mipl_conf);
    }

}
