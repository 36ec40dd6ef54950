/*
 * Holds the server's reply to an AntaKids score upload, read through the same success, error and
 * students calls as the examinee-list reply. Unlike AntaKidsResponse, it hands back the data code
 * unmapped.
 */
package com.mirefen.sport.bean.antakids;

import com.mirefen.sport.bean.IMakeStudent;
import com.mirefen.sport.bean.ISyncResponse;
import com.mirefen.sport.bean.IUploadResponse;

import java.util.ArrayList;
import java.util.List;

public class AntaKidsUploadResponse implements ISyncResponse, IUploadResponse {
    List<AntaKidsCallBack> response;
    boolean success;
    String data;
    List<AntaKidsUser> students;

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String getErr() {
        // data is returned exactly as received, numeric code or null, with no lookup into a
        // readable message.
        return data;
    }

    @Override
    public List<IMakeStudent> getIStudents() {
        // A new list is built on each call, so callers can change it without touching students,
        // and it comes back empty when students is null.
        ArrayList<IMakeStudent> list = new ArrayList<>();
        if (students != null)
            list.addAll(students);
        return list;
    }

    public List<AntaKidsCallBack> getResponse() {
        return response;
    }

    public void setResponse(List<AntaKidsCallBack> response) {
        this.response = response;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<AntaKidsUser> getStudents() {
        return students;
    }

    public void setStudents(List<AntaKidsUser> students) {
        this.students = students;
    }
}
