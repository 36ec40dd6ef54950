/*
 * Common reply envelope: a call counts as successful only when Result is exactly "000000", and
 * Message carries the server's text otherwise.
 */
package com.mirefen.sport.bean.zhongjiaokehao;

public class ZhongJiaoKeHaoBaseResponse {
    public String Result;
    public String Message;

    public boolean isSuccess(){
        return "000000".equals(Result);
    }

    public String getErr() {
        return Message;

    }
}
