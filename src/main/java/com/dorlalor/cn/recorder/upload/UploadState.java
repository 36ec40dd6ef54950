/*
 * Snapshot handed to upload consumers: a state plus the cumulative success and fail counts at the
 * time it was built.
 */
package com.dorlalor.cn.recorder.upload;

public class UploadState {

    public enum  State{
        uploading, success, fail
    }

    public UploadState(State state, int successCount, int failCount) {
        this.state = state;
        this.successCount = successCount;
        this.failCount = failCount;
    }

    public State state;
    public int successCount;
    public int failCount;
}
