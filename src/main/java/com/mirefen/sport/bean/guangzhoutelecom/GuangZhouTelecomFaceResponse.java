/*
 * Maps the face-sync JSON reply, where rescode 10000 means success and data holds the matched
 * user; getStudentId and getIStudent both read data, so a reply without data gives null from both.
 */
package com.mirefen.sport.bean.guangzhoutelecom;

import com.mirefen.sport.bean.IFaceSyncResponse;
import com.mirefen.sport.bean.IMakeStudent;

public class GuangZhouTelecomFaceResponse implements IFaceSyncResponse {
    public GuangZhouTelecomUser data;
    public int rescode;
    public String resmsg;

    @Override
    public boolean isSuccess() {
        return rescode == 10000;
    }

    @Override
    public String getErr() {
        // Known codes return fixed text; any other code returns resmsg, or, when that is null, a
        // text ending in the code, e.g. 99999 gives "未知错误Code:99999".
        switch (rescode){
            case 10000:
                return "操作成功";
            case 12001:
                return "服务异常";
            case 12002:
                return "请求时间超时";
            case 11000:
                return "系统异常";
            case 12003:
                return "哈希码错误";
            case 12004:
                return "参数错误";
            case 12008:
                return "认证不通过";
            case 12013:
                return "平台用户不存在";
            case 12014:
                return "数据已存在";
            case 12015:
                return "数据不存在";
            case 12016:
                return "数据校验失败";
            case 12017:
                return "系统繁忙";
            case 12018:
                return "资源不足";
            default:
                return resmsg==null ? "未知错误Code:"+rescode :resmsg;
        }
    }

    @Override
    public boolean isCheckExist() {
        return false;
    }

    @Override
    public String getStudentId() {
        return data!=null ? data.studentId:null;
    }

    @Override
    public IMakeStudent getIStudent() {
        return data;
    }
}
