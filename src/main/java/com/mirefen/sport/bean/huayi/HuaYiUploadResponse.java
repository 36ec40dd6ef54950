/*
 * Holds an upload reply's code, data and message; success means the code string is exactly "2",
 * and the message serves as error text.
 */
package com.mirefen.sport.bean.huayi;

import com.mirefen.sport.bean.IUploadResponse;
import com.mirefen.sport.rfid.HuaYiRfid;

public class HuaYiUploadResponse implements IUploadResponse {
    public String code;
    public HuaYiRfid.HYUser data;
    public String msg;

    @Override
    public boolean isSuccess() {
        return code.equals("2");
    }

    @Override
    public String getErr() {
        return msg;
    }
}
