/*
 * Holds one entry of the per-student result list that HuaiAnResponse and HuaiAnUploadResponse
 * expose through getResponse, pairing an IDNumber with its Result text and optional data.
 */
package com.mirefen.sport.bean.huaian;

public class HuaiAnCallBack {
    String IDNumber;
    String Result;
    String data;

    public HuaiAnCallBack() {
    }

    /**
     * Leaves data null; only setData fills it.
     */
    public HuaiAnCallBack(String IDNumber, String result) {
        this.IDNumber = IDNumber;
        Result = result;
    }

    public String getIDNumber() {
        return IDNumber;
    }

    public void setIDNumber(String IDNumber) {
        this.IDNumber = IDNumber;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
