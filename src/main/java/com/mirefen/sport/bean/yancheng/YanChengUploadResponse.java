/*
 * Upload reply that counts as success only when valid_flag is 1, with the same
 * decrypt-or-return-raw helper as the student list reply.
 */
package com.mirefen.sport.bean.yancheng;

import com.mirefen.sport.bean.IUploadResponse;
import com.mirefen.sport.utils.Des3;

public class YanChengUploadResponse extends YanChengVerifyResponse implements IUploadResponse {
    @Override
    public boolean isSuccess() {
        return (valid_flag == 1);
    }

    @Override
    public String getErr() {
        return "";
    }


    public static final String getDecode(String result) {
        try {
            return new Des3(YanCheng.jaonKey).decode(result);
        } catch (Exception e) {
           return result;
        }
    }
}
