/*
 * Maps the student-list reply, where serverNo 200 means success.
 */
package com.mirefen.sport.bean.guangzhoutelecom;

import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncResponse;

import java.util.ArrayList;
import java.util.List;

public class GuangZhouTelecomResponse implements ISyncResponse {
    public List<GuangZhouTelecomUser> serverData;
    public int serverNo;
    public String serverMsg;
    public String serverMSg;

    @Override
    public boolean isSuccess() {
        return serverNo == 200;
    }

    @Override
    public String getErr() {
        // Prefers serverMSg and falls back to serverMsg, so the reply may use either key casing.
        return serverMSg==null ? serverMsg :serverMSg;
    }

    @Override
    public List<IMakeStudent> getIStudents() {
        // Returns a new list on each call, empty when serverData is null.
        List<IMakeStudent> students=new ArrayList<>();
        if(serverData!=null)
            students.addAll(serverData);
        return students;
    }
}
