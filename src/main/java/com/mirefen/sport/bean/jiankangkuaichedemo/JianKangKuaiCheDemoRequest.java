/*
 * Behaves exactly like JianKangKuaiCheRequest, since both constructors only forward to it; request
 * building, defaults and endpoint are the same.
 */
package com.mirefen.sport.bean.jiankangkuaichedemo;

import com.mirefen.sport.bean.jiankangkuaiche.JianKangKuaiCheRequest;

public class JianKangKuaiCheDemoRequest extends JianKangKuaiCheRequest {

    public JianKangKuaiCheDemoRequest() {
    }

    public JianKangKuaiCheDemoRequest(String examDate, String examEvent) {
        super(examDate, examEvent);
    }

}
