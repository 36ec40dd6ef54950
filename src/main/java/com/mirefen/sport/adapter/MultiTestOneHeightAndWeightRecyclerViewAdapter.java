/*
 * Row adapter for height and weight tests, a variant of MultiTestOneRecyclerViewAdapter. Each row
 * shows the serial label, name, student number, status marker and the raw res1 result. The log
 * line is shown when Machine's isShowLog is set. Binding fills a missing testScore or res1 on the
 * student, and the correction view is hidden on every bind.
 */
package com.mirefen.sport.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.StudentUtils;

import java.util.List;

public class MultiTestOneHeightAndWeightRecyclerViewAdapter extends MultiTestOneRecyclerViewAdapter {

    public MultiTestOneHeightAndWeightRecyclerViewAdapter(List<Student> items) {
        super(items);
    }

    @Override
    public MultiTestOneRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // 如果显示日志
        if (Machine.getInstance().isShowLog) {
            // isShowLog is read only when the holder is created, so a row keeps the layout it was
            // inflated with.
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.test_item_multi_test_one_height_and_weight, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_multi_test_one_height_and_weight, parent, false);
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
        // The label uses serialNum2 when it is set and otherwise falls back to the numeric
        // serialNum.
        holder.student = student;
        // 序号
        holder.tvNo.setText(student.serialNum2 == null ? String.valueOf(student.serialNum) : student.serialNum2);

        // 姓名
        holder.tvName.setText(student.getName());
        // 学号
        holder.tvNum.setText(student.getStuNum());
        // 成绩
        if (student.testScore == null) {
            // A missing score is created and stored on the student, and res1 starts empty so the
            // result text is never null.
            student.testScore = StudentUtils.createEmptyScore(student);
            student.testScore.res1 = "";
        } else {
            if (student.testScore.res1 == null) {
                student.testScore.res1 = "";
            }
        }

        // testStatusId is applied directly as a background resource, so it must hold a valid
        // drawable or color resource id.
        holder.viewStatus.setBackgroundResource(student.testStatusId);

        // 如果显示日志
        if (Machine.getInstance().isShowLog) {
            holder.tvReceiveLog.setText(student.receiveCmd == null ? "" : student.receiveCmd);
            holder.tvSendLog.setText(student.sendCmd == null ? "" : student.sendCmd);
        }
        holder.llLog.setVisibility(Machine.getInstance().isShowLog ? View.VISIBLE : View.GONE);

        // viewCorrect is hidden on every bind, so a recycled row never shows it here.
        holder.viewCorrect.setVisibility(View.GONE);
        // res1 is shown as it is, with no unit or format. The fill-in above ensures it is not
        // null.
        holder.tvRes.setText(student.testScore.res1);
    }
}
