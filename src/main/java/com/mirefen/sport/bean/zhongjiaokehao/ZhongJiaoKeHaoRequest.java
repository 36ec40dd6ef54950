/*
 * Requests the student list of one school. The school id is appended to the path, and a leading
 * slash is added only when the base URL does not already end with one.
 */
package com.mirefen.sport.bean.zhongjiaokehao;

import com.mirefen.sport.bean.Machine;

public class ZhongJiaoKeHaoRequest extends ZhongJiaoKeHaoBaseRequest {
    public int schoolId;

    @Override
    public String getMethod() {
        if(Machine.getInstance().url.endsWith("/"))
            return "api/APIStudent/GetStudentsBySchoolId"+"?schoolId="+schoolId;
        else
            return "/api/APIStudent/GetStudentsBySchoolId"+"?schoolId="+schoolId;

    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }
}
