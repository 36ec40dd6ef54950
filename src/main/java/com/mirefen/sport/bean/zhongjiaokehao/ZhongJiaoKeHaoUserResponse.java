/*
 * Carries a response whose data part holds one login name, read by calling getData and then
 * getLoginName on the inner Data object.
 */
package com.mirefen.sport.bean.zhongjiaokehao;

public class ZhongJiaoKeHaoUserResponse extends ZhongJiaoKeHaoBaseResponse {
    Data Data;

    public ZhongJiaoKeHaoUserResponse.Data getData() {
        return Data;
    }

    public class Data{
        String LoginName;
        public String getLoginName(){
            return LoginName;
        }

        public void setLoginName(String loginName) {
            LoginName = loginName;
        }
    }


}
