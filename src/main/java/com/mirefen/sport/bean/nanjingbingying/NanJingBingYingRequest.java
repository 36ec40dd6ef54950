/*
 * Builds the GET request for the student list and sends no body: school, sign and device number
 * travel as query parameters. The fields are filled from the Machine singleton, and the sign comes
 * from NanJingBingYingUploader over a JSON form of this object.
 */
package com.mirefen.sport.bean.nanjingbingying;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.upload.NanJingBingYingUploader;
import com.mirefen.sport.utils.MyRegexUtils;

import org.xutils.http.RequestParams;

/**
 * <pre>
 *          schoolId  学校编号
 *          sign      签名
 *          deviceNum 设备编号
 *        以上三个参数拼接在请求地址上
 * </pre>
 */
public class NanJingBingYingRequest implements ISyncRequest {

    public String studentId;
    public String cardNum;
    @Expose
    public String schoolId;
    public int examEvent;
    @Expose
    public String deviceNum; // 设备编号
    @Expose
    public String sign;

    public String getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(String deviceNum) {
        this.deviceNum = deviceNum;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getExamEvent() {
        return examEvent;
    }

    public void setExamEvent(int examEvent) {
        this.examEvent = examEvent;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public NanJingBingYingRequest() {
    }

    @Override
    public RequestParams getRequestParams() {
        deviceNum = Machine.getInstance().mac;
        // The JSON is taken after deviceNum is set and before examEvent and schoolId are refreshed
        // below; the sign covers that snapshot.
        String json = new Gson().toJson(this);
        if (MyRegexUtils.checkIsDigit(Machine.getInstance().examEvent))
            examEvent = Integer.parseInt(Machine.getInstance().examEvent);
        schoolId = Machine.getInstance().schoolNum;

        sign = NanJingBingYingUploader.getSign(json);
        // The values are inserted as they are, e.g. schoolId 12, sign ab and deviceNum X give
        // "?schoolId=12&sign=ab&deviceNum=X".
        String u = String.format("?schoolId=%s&sign=%s&deviceNum=%s", schoolId, sign, deviceNum);

        Log.i("xxx5", "--url:" + Machine.getInstance().url + getMethod());
        return new RequestParams(Machine.getInstance().url + getMethod() + u);
    }

    @Override
    public String getMethod() {
        // When the base URL ends in a slash, the path starts without one, so the join neither
        // doubles nor drops it.
        if (Machine.getInstance().url.endsWith("/"))
            return "eduTest/index/Device/getStudentList";
        else
            return "/eduTest/index/Device/getStudentList";
    }

    @Override
    public boolean isPost() {
        // false makes the caller send a GET, which matches the query-string parameters.
        return false;
    }
}
