/*
 * Maps an upload reply: success only when serverNo is 200, with the error text taken from
 * serverMSg, else serverMsg.
 */
package com.mirefen.sport.bean.guangzhoutelecom;

import com.mirefen.sport.bean.IUploadResponse;

public class GuangZhouTelecomUploadResponse implements IUploadResponse {
    public int serverNo;
    public String serverMsg;
    public String serverMSg;

    @Override
    public boolean isSuccess() {
        return serverNo == 200;
    }

    @Override
    public String getErr() {
        return serverMSg ==null? serverMsg: serverMSg;
    }

}
