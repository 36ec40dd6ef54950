/*
 * Row adapter for the 50 m round test, a variant of MultiTestOneRecyclerViewAdapter. Each row
 * shows the student's serial label, name and number, currentQs with the result and project unit,
 * and a status marker. Machine's isShowLog is read when a row is created, to choose its layout,
 * and again on each bind, to show or hide the send and receive log. Binding fills in a missing
 * testScore or res1 on the student itself, so later readers find a non-null res1.
 */
package com.mirefen.sport.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.StudentUtils;

import java.util.List;

public class MultiTestOne50MRoundRecyclerViewAdapter extends MultiTestOneRecyclerViewAdapter {

    public MultiTestOne50MRoundRecyclerViewAdapter(List<Student> items) {
        super(items);
    }

    @Override
    public MultiTestOneRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // 如果显示日志
        if (Machine.getInstance().isShowLog) {
            // The layout is chosen once, when the holder is created. The variant with a log line
            // is inflated only while isShowLog is on.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.test_item_multi_test_one_small_font, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_multi_test_one_small_font, parent, false);
        }
        return new MultiTestOneRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MultiTestOneRecyclerViewAdapter.ViewHolder holder, int position) {
        // 位置超出列表范围时直接返回
        if (position >= list.size()) {
            return;
        }
        final Student student = list.get(position);
        // serialNum2, when present, replaces the numeric serialNum as the shown label.
        holder.student = student;
        // 序号
        holder.tvNo.setText(student.serialNum2 == null ? String.valueOf(student.serialNum) : student.serialNum2);

        // 姓名
        holder.tvName.setText(student.getName());
        // 学号
        holder.tvNum.setText(student.getStuNum());
        // 成绩
        if (student.testScore == null) {
            // A student without a score gets an empty one created and stored on it. Its res1 is
            // set to an empty string so the text never shows null.
            student.testScore = StudentUtils.createEmptyScore(student);
            student.testScore.res1 = "";
        } else {
            if (student.testScore.res1 == null) {
                student.testScore.res1 = "";
            }
        }

        // The resource pattern receives currentQs, res1 and the project's unit, in that order.
        String fmRes = MyApplication.getContext().getString(R.string.fm_50round_res);
        holder.tvRes.setText(String.format(fmRes, student.currentQs,
                student.testScore.res1, Machine.getInstance().project.unit));

        holder.viewStatus.setBackgroundResource(student.testStatusId);

        // 如果显示日志
        if (Machine.getInstance().isShowLog) {
            holder.tvReceiveLog.setText(student.receiveCmd == null ? "" : student.receiveCmd);
            holder.tvSendLog.setText(student.sendCmd == null ? "" : student.sendCmd);
        }
        // Visibility is set on every bind, so a change to isShowLog shows or hides the log area of
        // existing rows without inflating them again.
        holder.llLog.setVisibility(Machine.getInstance().isShowLog ? View.VISIBLE : View.GONE);
    }
}
