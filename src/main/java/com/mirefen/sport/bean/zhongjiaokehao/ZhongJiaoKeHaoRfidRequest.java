/*
 * Looks up a student id by card number. cardNo is appended to the path as given, with a leading
 * slash only when the base URL has no trailing one.
 */
package com.mirefen.sport.bean.zhongjiaokehao;

import com.mirefen.sport.bean.Machine;

public class ZhongJiaoKeHaoRfidRequest extends ZhongJiaoKeHaoBaseRequest {
    String cardNo;

    @Override
    public String getMethod() {
        if(Machine.getInstance().url.endsWith("/"))
            return "api/APIUCQE/GetStuIdByDeviceNo"+"?cardNo="+cardNo;
        else
            return "/api/APIUCQE/GetStuIdByDeviceNo"+"?cardNo="+cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
