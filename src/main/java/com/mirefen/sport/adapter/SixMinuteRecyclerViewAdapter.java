package com.mirefen.sport.adapter;

import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;

import java.util.List;

/**
 * Rows of a hand-entered test: the result is the value typed in for the student (score.res); a
 * double click opens the entry.
 */
public class SixMinuteRecyclerViewAdapter extends MultiTestLongRunningRecyclerViewAdapter {

    public SixMinuteRecyclerViewAdapter(List<Student> items) {
        super(items);
    }

    @Override
    protected String getResText(Student student) {
        String res = student.testScore.res;
        if (res == null || res.length() == 0)
            return "";
        return res + (Machine.getInstance().project == null ? "" : Machine.getInstance().project.unit);
    }
}
