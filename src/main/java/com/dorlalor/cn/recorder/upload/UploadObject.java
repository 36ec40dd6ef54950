/*
 * Serializable bus event that carries one upload's result code and message; UploadTask posts 200
 * on success and -1 otherwise.
 */
package com.dorlalor.cn.recorder.upload;

import java.io.Serializable;

public class UploadObject implements Serializable {
    public int code;
    public String message;

    public UploadObject(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
