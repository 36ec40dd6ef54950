/*
 * Adds a check box to the student-select rows. The base bind fills the texts and the grey
 * background, then this bind enables or disables the box and wires two clicks. A tick on the box
 * writes the student's select flag and tells the listener. A tap on the row either shows a toast
 * saying why the student is locked, or hands the adapter position to the listener.
 */
package com.mirefen.sport.adapter;

import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;

import java.util.List;

/**
 * Multi test: each row has a check box for its select flag; a tap on the row toggles it too.
 * Students already under test cannot be ticked again, nor tested ones when retests are off.
 */
public class ItemMultiSelectStudentRecyclerViewAdapter extends ItemSelectStudentRecyclerViewAdapter {

    public ItemMultiSelectStudentRecyclerViewAdapter(List<Student> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final Student student = mValues.get(position);
        final boolean entered = selectSet != null && selectSet.contains(student.stuNum);
        // A row is locked when its student number is in the select set, or when the machine
        // forbids retests and the student already has a result; for example, hasTest true with
        // isAllowRetest false disables the box.
        final boolean locked = entered || (!Machine.getInstance().isAllowRetest && student.hasTest);
        holder.cbSelect.setVisibility(View.VISIBLE);
        holder.cbSelect.setEnabled(!locked);
        holder.cbSelect.setChecked(student.isSelectFlag());
        holder.cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                student.setSelectFlag(holder.cbSelect.isChecked());
                if (mListener != null)
                    mListener.onItemCheck(holder.cbSelect.isChecked());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locked) {
                    ToastUtils.showShort(entered ? R.string.msg_already_input : R.string.msg_student_is_tested);
                } else if (mListener != null) {
                    mListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }
}
