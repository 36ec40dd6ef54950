/*
 * Interprets a sync reply: success means serverNo equals 200, the error text prefers serverMSg
 * over serverMsg, and serverData users become students.
 */
package com.mirefen.sport.bean.nanjingsmartsports;

import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncResponse;

import java.util.ArrayList;
import java.util.List;

public class NanJingSmartSportsResponse implements ISyncResponse {
    public int serverNo;
    public String serverMSg;
    public String serverMsg;
    public List<NanJingSmartSportsUser> serverData;

    @Override
    public boolean isSuccess() {
        return serverNo == 200;
    }

    @Override
    public String getErr() {
        return serverMSg == null ? serverMsg : serverMSg;
    }

    @Override
    public List<IMakeStudent> getIStudents() {
        ArrayList<IMakeStudent> list = new ArrayList<>();
        // Each call builds a new list; a null serverData gives an empty list, never null.
        if (serverData != null) list.addAll(serverData);
        return list;
    }
}
