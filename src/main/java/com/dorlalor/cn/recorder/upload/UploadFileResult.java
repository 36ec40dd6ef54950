package com.dorlalor.cn.recorder.upload;

/**
 * Reply of the video upload, in the channel server's usual shape.
 */
public class UploadFileResult {
    boolean success;
    String message;
    String data;

    public boolean isSuccess() {
        return success;
    }
}
