package com.mirefen.sport.bean.jds;

import java.util.List;

/**
 * Socket reply to a student page request or an upload: success flag, message in data, the total
 * number of students and the students of this page.
 */
public class GetSruResponse {
    public boolean success;
    String data;
    int total;
    List<User> students;

    public String getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    public List<User> getStudents() {
        return students;
    }
}
