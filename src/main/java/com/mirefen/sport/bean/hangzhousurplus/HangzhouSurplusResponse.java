/*
 * Maps the student-list reply, where errno 200 means success, msg is the error text and data.list
 * holds the users.
 */
package com.mirefen.sport.bean.hangzhousurplus;

import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncResponse;

import java.util.ArrayList;
import java.util.List;

public class HangzhouSurplusResponse implements ISyncResponse {
    public int errno;
    public String msg;
    public Data data;

    @Override
    public boolean isSuccess() {
        return errno==200;
    }

    @Override
    public String getErr() {
        return msg;
    }

    @Override
    public List<IMakeStudent> getIStudents() {
        // Empty list when data or its list is null; otherwise a copy typed to the interface.
        List<IMakeStudent> list=new ArrayList<>();
        if(data!=null && data.list!=null){
            list.addAll(data.list);
        }
        return list;
    }

    public class Data{
        public int total;
        public List<HangzhouSurplusUser> list;
    }
}
