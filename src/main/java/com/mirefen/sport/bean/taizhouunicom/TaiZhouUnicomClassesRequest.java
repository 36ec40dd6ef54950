/*
 * Request for the class list of one school; getStudentList sets the school id and token before
 * building its parameters.
 */
package com.mirefen.sport.bean.taizhouunicom;

import com.mirefen.sport.bean.Machine;

public class TaiZhouUnicomClassesRequest extends TaiZhouUnicomBaseRequest {
    protected int schoolId;
    protected String token;

    @Override
    public String getMethod() {
        // A base URL ending in '/' gets the path without its leading slash.
        if (Machine.getInstance().url.endsWith("/"))
            return "vision/getClasses";
        else
            return "/vision/getClasses";
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }
}
