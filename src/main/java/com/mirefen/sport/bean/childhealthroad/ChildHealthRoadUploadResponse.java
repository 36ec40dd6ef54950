/*
 * Reads a score-upload reply whose response field is a table of rows, each row holding a status, a
 * message and a payload. The no-argument methods read row 0, and the indexed ones read row i for
 * batch uploads. On success the payload in column 2 is taken as the student number itself.
 * Otherwise the payload is parsed as JSON into Result to recover IDNumber.
 */
package com.mirefen.sport.bean.childhealthroad;

import com.google.gson.Gson;
import com.mirefen.sport.bean.IUploadResponse;

public class ChildHealthRoadUploadResponse implements IUploadResponse {
    public String success; // 是否上传成功
    public String data; // 错误信息
    public Object[][] response;

    @Override
    public boolean isSuccess() {
        return response[0][0].equals(String.valueOf(true));
    }

    @Override
    public String getErr() {
        return response[0][1].toString();
    }

    public Result getResult() {
        return new Gson().fromJson(response[0][2].toString(), Result.class);
    }

    public String getStuNum() {
        if (isSuccess()) {
            return response[0][2].toString();
        }
        return getResult().IDNumber;
    }

    // 对能批量上传的接口适用
    public boolean isSuccess(int i) {
        return response[i][0].equals(String.valueOf(true));
    }

    public String getErr(int i) {
        return response[i][1].toString();
    }

    public Result getResult(int i) {
        return new Gson().fromJson(response[i][2].toString(), Result.class);
    }

    public String getStuNum(int i) {
        if (isSuccess(i)) {
            return response[i][2].toString();
        }
        return getResult(i).IDNumber;
    }

    public class Result {
        public String data;
        public String Result;//返回的错误描述
        public String IDNumber;//编号
    }


}
