/*
 * Common error fields for these replies; success requires errorNo to be exactly the string "0", so
 * null or "00" fail.
 */
package com.mirefen.sport.bean.yidongdigital;

public abstract class YiDongDigitalBaseResponse {
    //errorNo 为任何非 0 整数时为请求错误
    public String errorMsg; //请求错误信息
    public String errorNo; //请求错误信息码

    public boolean isSuccess(){
        return errorNo==null?false:(errorNo.equals("0"));
    }
    public String getErr(){
        return errorMsg;
    }

}
