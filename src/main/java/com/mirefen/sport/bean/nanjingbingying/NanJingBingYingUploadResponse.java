/*
 * Holds the reply to an upload, with the status code as a string and a single NanJingBingYingUser
 * as its body.
 */
package com.mirefen.sport.bean.nanjingbingying;

import android.text.TextUtils;

import com.mirefen.sport.bean.IUploadResponse;

public class NanJingBingYingUploadResponse implements IUploadResponse {

    public String serverNo;        //服务器响应码
    public String serverMSg;     //返回信息
    public NanJingBingYingUser serverData;//返回主体数据

    public String getServerNo() {
        return serverNo;
    }

    public void setServerNo(String serverNo) {
        this.serverNo = serverNo;
    }

    public String getServerMSg() {
        return serverMSg;
    }

    public void setServerMSg(String serverMSg) {
        this.serverMSg = serverMSg;
    }

    public NanJingBingYingUser getServerData() {
        return serverData;
    }

    public void setServerData(NanJingBingYingUser serverData) {
        this.serverData = serverData;
    }

    @Override
    public boolean isSuccess() {
        // Null or empty codes fail before equals runs; any other text than "200", such as "201" or
        // " 200", also counts as failure.
        if (TextUtils.isEmpty(serverNo)) return false;
        return serverNo.equals("200");
    }

    @Override
    public String getErr() {
        return serverMSg;
    }
}
