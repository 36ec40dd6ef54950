/*
 * Sends each socket operation to one of two back ends, chosen by the static type field, which
 * holds LK or JDS. Each method switches on type and passes its arguments unchanged to the
 * same-named method of that back end's singleton. For any other value of type the send methods do
 * nothing and getProjectCode returns an empty string. Because type is static and shared, setting
 * it changes the target of every later call.
 */
package com.mirefen.sport.utils;

import com.mirefen.sport.bean.jds.JdsSocketUtil;
import com.mirefen.sport.db.entities.OutputInfo;
import com.mirefen.sport.db.entities.Score;

import java.util.ArrayList;
import java.util.List;

public class SocketManage implements ISocket {
    public static final int LK = 0;
    public static final int JDS = 1;

    /**
     * Starts as LK, so calls reach SocketUtil until this is set to JDS.
     */
    public static int type = LK;
    static SocketManage manage;

    /**
     * Creates the instance on the first call and returns it afterwards; it holds no state of its
     * own, since routing reads the static type.
     */
    public static SocketManage getInstance() {
        if (manage == null)
            manage = new SocketManage();
        return manage;
    }

    @Override
    public void sendResult2PCByRxJava(String ip, String msg, SocketUtil.SocketDataListener listener) {
        switch (type) {
            case LK:
                SocketUtil.getInstance().sendResult2PCByRxJava(ip,msg,listener);
                break;
            case JDS:
                JdsSocketUtil.getInstance().sendResult2PCByRxJava(ip,msg,listener);
                break;
        }
    }

    @Override
    public void sendResult2PCByRxJava(String ip, ArrayList<OutputInfo> outputInfos, List<Score> dbScores, SocketUtil.SocketDataListener listener) {
        switch (type) {
            case LK:
                SocketUtil.getInstance().sendResult2PCByRxJava(ip,outputInfos,dbScores,listener);
                break;
            case JDS:
                JdsSocketUtil.getInstance().sendResult2PCByRxJava(ip,outputInfos,dbScores,listener);
                break;
        }
    }

    @Override
    public void requestSchoolByRxJava(String ip, String json, SocketUtil.SocketDataListener resultListener) {
        switch (type) {
            case LK:
                SocketUtil.getInstance().requestSchoolByRxJava(ip,json,resultListener);
                break;
            case JDS:
                JdsSocketUtil.getInstance().requestSchoolByRxJava(ip,json,resultListener);
                break;
        }
    }

    /**
     * Static, so callers need no instance; an unmatched type leaves code as the empty string set
     * above.
     */
    public static String getProjectCode(String name) {
        String code = "";
        switch (type) {
            case LK:
                code= SocketUtil.getInstance().getProjectCode(name);
                break;
            case JDS:
                code= JdsSocketUtil.getInstance().getProjectCode(name);
                break;
        }
        return code;
    }
}
