/*
 * Holds the student-list reply and exposes its students through the student-making interface; the
 * reply counts as success only when at least one student came back.
 */
package com.mirefen.sport.bean.yancheng;

import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncResponse;
import com.mirefen.sport.utils.Des3;

import java.util.ArrayList;
import java.util.List;

public class YanChengResponse implements ISyncResponse {

    public String seq_no;
    public List<YanChengUser> students;

    @Override
    public boolean isSuccess() {
        return (students != null&&students.size()>0);
    }

    @Override
    public String getErr() {
        return "无数据";
    }

    @Override
    public List<IMakeStudent> getIStudents() {
        ArrayList<IMakeStudent> list = new ArrayList<>();
        if (this.students != null) {
            list.addAll(this.students);
        }
        return list;
    }


    /**
     * Decrypts the raw reply with the response key; on any failure the input comes back unchanged.
     */
    public static final String getDecode(String result) {
        try {
            return new Des3(YanCheng.jaonKey).decode(result);
        } catch (Exception e) {
            return result;
        }
    }
}
