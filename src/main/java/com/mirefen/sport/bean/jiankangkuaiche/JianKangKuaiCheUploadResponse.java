/*
 * On success the error text is the fixed marker "JKKC"; otherwise it is the response's data.
 */
package com.mirefen.sport.bean.jiankangkuaiche;

import com.mirefen.sport.bean.huaian.HuaiAnUploadResponse;

public class JianKangKuaiCheUploadResponse extends HuaiAnUploadResponse {
    @Override
    public String getErr() {
        return isSuccess() ? "JKKC" : getData();
    }
}
