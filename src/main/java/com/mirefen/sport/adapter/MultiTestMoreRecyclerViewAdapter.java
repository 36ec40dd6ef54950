/*
 * Replaces the result column of the one-attempt rows with attempts res1 to res3, cut to Machine's
 * testCount, and appends the final result in brackets when it is not empty.
 */
package com.mirefen.sport.adapter;

import android.text.TextUtils;
import android.view.View;

import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;

import java.util.List;

/**
 * Several attempts per student: the result column lists each attempt up to the test count,
 * followed by the final result once there is one.
 */
public class MultiTestMoreRecyclerViewAdapter extends MultiTestOneRecyclerViewAdapter {

    public MultiTestMoreRecyclerViewAdapter(List<Student> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (position >= list.size()) {
            return;
        }
        Student student = list.get(position);
        holder.viewCorrect.setVisibility(View.GONE);
        String[] res = {student.testScore.res1, student.testScore.res2, student.testScore.res3};
        StringBuilder sb = new StringBuilder();
        // The loop stops at three even if testCount is larger. For example, testCount 2 with res1
        // "8.5" and res2 null gives "8.5 | -", then "  [8.5]" is appended if res is "8.5".
        for (int i = 0; i < res.length && i < Machine.getInstance().testCount; i++) {
            sb.append(i == 0 ? "" : " | ").append(res[i] == null ? "-" : res[i]);
        }
        if (!TextUtils.isEmpty(student.testScore.res)) {
            sb.append("  [").append(student.testScore.res).append(']');
        }
        holder.tvRes.setText(sb.toString());
    }
}
