/*
 * Request for the school list; getSchoolList sets only the token, right after the token step.
 */
package com.mirefen.sport.bean.taizhouunicom;

import com.mirefen.sport.bean.Machine;

public class TaiZhouUnicomSchoolRequest extends TaiZhouUnicomBaseRequest {
    protected String token;

    @Override
    public String getMethod() {
        if (Machine.getInstance().url.endsWith("/"))
            return "vision/getSchools";
        else
            return "/vision/getSchools";

    }

    public void setToken(String token) {
        this.token = token;
    }
}
