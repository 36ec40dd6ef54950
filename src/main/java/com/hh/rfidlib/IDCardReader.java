/*
 * Reader lifecycle: start, close, and a chainable photo-directory setter returning the reader.
 */
package com.hh.rfidlib;

/**
 * 身份证阅读器接口
 */

public interface IDCardReader{
    void start();
    void close();
    IDCardReader setPhotoDir(String dir);
}
