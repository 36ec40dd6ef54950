/*
 * Extends the upload response with a list of Ysen results behind a plain getter and setter. getErr
 * and the other behaviour are inherited unchanged.
 */
package com.mirefen.sport.bean.jiankangkuaichedemo;

import com.mirefen.sport.bean.jiankangkuaiche.JianKangKuaiCheUploadResponse;

import java.util.List;

public class JianKangKuaiCheDemoUploadResponse extends JianKangKuaiCheUploadResponse {

    List<Ysen> result;

    public List<Ysen> getResult() {
        return result;
    }

    public void setResult(List<Ysen> result) {
        this.result = result;
    }
}
