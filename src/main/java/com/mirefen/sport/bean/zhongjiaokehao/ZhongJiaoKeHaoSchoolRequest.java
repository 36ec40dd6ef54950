/*
 * Requests every school on the platform, with the same slash handling as the other requests;
 * getSchoolList reads the reply as ZhongJiaoKeHaoSchoolResponse.
 */
package com.mirefen.sport.bean.zhongjiaokehao;

import com.mirefen.sport.bean.ISyncRequest;
import com.mirefen.sport.bean.Machine;

public class ZhongJiaoKeHaoSchoolRequest extends ZhongJiaoKeHaoBaseRequest implements ISyncRequest {
    @Override
    public String getMethod() {
        if(Machine.getInstance().url.endsWith("/"))
            return "api/APISchool/GetAllSchools";
        else
            return "/api/APISchool/GetAllSchools";
    }

}
