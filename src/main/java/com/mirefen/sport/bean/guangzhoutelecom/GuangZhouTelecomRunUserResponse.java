/*
 * Maps the run-user reply, where rescode 10000 means success, data lists the users, and the error
 * text follows the same code table as the face reply.
 */
package com.mirefen.sport.bean.guangzhoutelecom;

import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncResponse;

import java.util.ArrayList;
import java.util.List;

public class GuangZhouTelecomRunUserResponse implements ISyncResponse {
    public int rescode;
    public String resmsg;
    public List<GuangZhouTelecomUser> data;

    @Override
    public boolean isSuccess() {
        return rescode==10000;
    }

    @Override
    public String getErr() {
        // Unlisted codes fall back to resmsg, and only when that is null to a text ending in the
        // code, e.g. 12999 with no resmsg yields "未知错误Code:12999".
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
    public List<IMakeStudent> getIStudents() {
        // Copies data into a new list of the interface type, so callers can add to it without
        // touching the parsed reply.
        List<IMakeStudent> students=new ArrayList<>();
        students.addAll(data);
        return students;
    }
}
