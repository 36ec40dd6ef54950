/*
 * Reads the upload reply: status 200 counts as success, and the error text is serverMSg when
 * present, otherwise serverMsg.
 */
package com.mirefen.sport.bean.hubei;

import com.mirefen.sport.bean.IUploadResponse;

public class HuBeiUploadResponse implements IUploadResponse {
    // 状态码
    public int serverNo;
    // 消息
    public String serverMSg;
    // 消息  有的时候返回此字段，有的时候返回的是 serverMsg
    public String serverMsg;


    @Override
    public boolean isSuccess() {
        if (serverNo == 200)
            return true;
        return false;
    }

    @Override
    public String getErr() {
        return serverMSg == null ? serverMsg : serverMSg;
    }
}
