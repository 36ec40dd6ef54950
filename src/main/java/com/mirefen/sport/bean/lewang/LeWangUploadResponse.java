/*
 * Holds the server's reply to an upload, with a single LeWangUser as its body and success meaning
 * ServerNo 200.
 */
package com.mirefen.sport.bean.lewang;

import com.mirefen.sport.bean.IUploadResponse;

public class LeWangUploadResponse implements IUploadResponse {
    public int ServerNo;        //服务器响应码
    public String ServerMSg;     //返回信息
    public LeWangUser ServerData;//返回主体数据

    public LeWangUploadResponse() {
    }

    public int getServerNo() {
        return ServerNo;
    }

    public void setServerNo(int serverNo) {
        ServerNo = serverNo;
    }

    public String getServerMsg() {
        return ServerMSg;
    }

    public void setServerMsg(String serverMsg) {
        ServerMSg = serverMsg;
    }

    public LeWangUser getServerData() {
        return ServerData;
    }

    public void setServerData(LeWangUser serverData) {
        ServerData = serverData;
    }

    @Override
    public boolean isSuccess() {
        // Any other code counts as failure, including the default 0 left when the reply omits
        // ServerNo.
        return ServerNo==200;
    }

    @Override
    public String getErr() {
        return ServerMSg;
    }
}
