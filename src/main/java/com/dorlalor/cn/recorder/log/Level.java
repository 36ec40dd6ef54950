/*
 * Four ordered levels, from NONE through BASIC and HEADERS to BODY.
 */
package com.dorlalor.cn.recorder.log;

public enum Level {
    NONE,
    BASIC,
    HEADERS,
    BODY
}
