/*
 * Request for the students of one class with searchType fixed at 1; getStudentList sets the class
 * id and token once per class.
 */
package com.mirefen.sport.bean.taizhouunicom;

import com.mirefen.sport.bean.Machine;

public class TaiZhouUnicomStudentRequest extends TaiZhouUnicomBaseRequest {
    protected int searchType = 1;
    protected int classId;
    protected String token;

    @Override
    public String getMethod() {
        if (Machine.getInstance().url.endsWith("/"))
            return "vision/getStudentDetailList";
        else
            return "/vision/getStudentDetailList";
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }
}
