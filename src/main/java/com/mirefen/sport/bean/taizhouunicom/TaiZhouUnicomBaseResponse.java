/*
 * Common reply fields: code 0 means success, and the default of -1 keeps a reply without a code
 * from counting as success.
 */
package com.mirefen.sport.bean.taizhouunicom;

public class TaiZhouUnicomBaseResponse {

    public int code = -1;
    public String msg;

    public boolean isSuccess() {
        return code == 0;
    }

    public String getErr() {
        // 当token失效时，清空token以便重新获取
        if (msg != null && msg.contains("token失效")) {
            TaiZhouUnicomSyncUtils.TOKEN = "";
        }
        return msg == null ? "code:" + code : msg;
    }

}
