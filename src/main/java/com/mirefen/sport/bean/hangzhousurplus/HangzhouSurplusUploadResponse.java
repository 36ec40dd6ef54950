package com.mirefen.sport.bean.hangzhousurplus;

import com.mirefen.sport.bean.IUploadResponse;

/**
 * Upload reply; same errno/msg shape and errno 200 rule as the student list response.
 */
public class HangzhouSurplusUploadResponse implements IUploadResponse {
    public int errno;
    public String msg;

    @Override
    public boolean isSuccess() {
        return errno == 200;
    }

    @Override
    public String getErr() {
        return msg;
    }
}
