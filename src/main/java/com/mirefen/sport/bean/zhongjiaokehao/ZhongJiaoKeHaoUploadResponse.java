/*
 * Reply to a score upload: success only when errcode is exactly "000000", with errmsg as the error
 * text; total is kept as received.
 */
package com.mirefen.sport.bean.zhongjiaokehao;

import com.mirefen.sport.bean.IUploadResponse;

public class ZhongJiaoKeHaoUploadResponse implements IUploadResponse {
    int total;
    String errcode;
    String errmsg;


    @Override
    public boolean isSuccess() {
        return "000000".equals(errcode);
    }

    @Override
    public String getErr() {
        return errmsg;
    }
}
