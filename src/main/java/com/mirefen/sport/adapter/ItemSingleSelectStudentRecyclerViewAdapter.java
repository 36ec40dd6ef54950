/*
 * Hides the base row's check box and makes a row tap hand the bound Student to the listener
 * through onItemClick(Student). Entered or tested students are not locked.
 */
package com.mirefen.sport.adapter;

import android.view.View;

import com.mirefen.sport.db.entities.Student;

import java.util.List;

/**
 * Single test: no check boxes; a tap picks the student.
 */
public class ItemSingleSelectStudentRecyclerViewAdapter extends ItemSelectStudentRecyclerViewAdapter {

    public ItemSingleSelectStudentRecyclerViewAdapter(List<Student> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The student is captured at bind time, so a tap reports the object bound to that row even
        // if the list has since been replaced without a rebind.
        final Student student = mValues.get(position);
        holder.cbSelect.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onItemClick(student);
            }
        });
    }
}
