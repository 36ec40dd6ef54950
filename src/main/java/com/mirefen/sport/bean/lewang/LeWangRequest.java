/*
 * Builds the POST request that asks the server for a student list, sending this object itself as
 * the JSON body. Device number, exam event and school code come from the Machine singleton. A sign
 * from LeWangUploader is stored back into the object before it is serialized a second time for the
 * body.
 */
package com.mirefen.sport.bean.lewang;

import com.google.gson.Gson;
import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.upload.LeWangUploader;
import com.mirefen.sport.utils.MyRegexUtils;

import org.xutils.http.RequestParams;

public class LeWangRequest implements ISyncRequest {
    public String deviceNum;//设备编号
    public int examEvent;//考试项目编号
    public String schoolCode;//学校编号
    public String studentId;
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

    public String getSchoolCode() {
        return schoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params=new RequestParams(Machine.getInstance().url + getMethod());
        deviceNum = Machine.getInstance().mac;
        // The signed JSON is this snapshot, taken after deviceNum is set but before examEvent and
        // schoolCode are refreshed below.
        String json = new Gson().toJson(this);
        // examEvent changes only when MyRegexUtils.checkIsDigit accepts the configured value;
        // otherwise it keeps its previous value, which is 0 on a new object.
        if (MyRegexUtils.checkIsDigit(Machine.getInstance().examEvent))
            examEvent = Integer.parseInt(Machine.getInstance().examEvent);
        schoolCode = Machine.getInstance().schoolNum;

        sign = LeWangUploader.getSign(json);
        String str = new Gson().toJson(this);
        params.setBodyContent(str);
        return params;
    }

    @Override
    public String getMethod() {
        // The leading slash is dropped when the base URL already ends in one, so the joined
        // address has a single slash.
        if (Machine.getInstance().url.endsWith("/"))
            return "api/Device/getStudentList";
        else
            return "/api/Device/getStudentList";
    }

    @Override
    public boolean isPost() {
        return true;
    }


}
