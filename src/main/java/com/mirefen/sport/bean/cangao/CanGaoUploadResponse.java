package com.mirefen.sport.bean.cangao;

import com.mirefen.sport.bean.IUploadResponse;

/**
 * Reply to a score upload. isSuccess is true only when code is 0, and msg is returned as the error
 * text.
 */
public class CanGaoUploadResponse  implements IUploadResponse {
    public int code;
    public String msg;

    @Override
    public boolean isSuccess() {
        return code==0;
    }

    @Override
    public String getErr() {
        return msg;
    }
}
