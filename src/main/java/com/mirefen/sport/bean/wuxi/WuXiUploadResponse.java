/*
 * Reads an upload reply. Success means ServerNo equals 200. The error text comes from ServerMSg,
 * or from ServerMsg when that is null, so either capitalisation of the message field is accepted.
 */
package com.mirefen.sport.bean.wuxi;

import com.mirefen.sport.bean.IUploadResponse;

public class WuXiUploadResponse implements IUploadResponse {
    public int ServerNo;
    public String ServerMSg;
    public String ServerMsg;


    @Override
    public boolean isSuccess() {
        return ServerNo == 200;
    }

    @Override
    public String getErr() {
        // If both fields are null, getErr returns null.
        if (ServerMSg == null)
            return ServerMsg;
        return ServerMSg;
    }

    public int getServerNo() {
        return ServerNo;
    }

    public void setServerNo(int serverNo) {
        ServerNo = serverNo;
    }

    public String getServerMSg() {
        return ServerMSg;
    }

    public void setServerMSg(String serverMSg) {
        ServerMSg = serverMSg;
    }

    public String getServerMsg() {
        return ServerMsg;
    }

    public void setServerMsg(String serverMsg) {
        ServerMsg = serverMsg;
    }
}
