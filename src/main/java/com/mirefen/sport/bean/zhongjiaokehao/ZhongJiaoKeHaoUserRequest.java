/*
 * Fetches one person by numeric id. The id goes into the uId query of the path, with a leading
 * slash only when the base URL has no trailing one.
 */
package com.mirefen.sport.bean.zhongjiaokehao;

import com.mirefen.sport.bean.Machine;

public class ZhongJiaoKeHaoUserRequest extends ZhongJiaoKeHaoBaseRequest {
    long uid;

    @Override
    public String getMethod() {
        if(Machine.getInstance().url.endsWith("/"))
            return "api/APIPerson/GetPersonById"+"?uId="+uid;
        else
            return "/api/APIPerson/GetPersonById"+"?uId="+uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
