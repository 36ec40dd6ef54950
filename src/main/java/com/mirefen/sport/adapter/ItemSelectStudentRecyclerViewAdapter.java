/*
 * Base adapter for the student picker. It holds the student list, the set of student numbers
 * already entered, and one callback listener that the subclasses wire to row and check-box clicks.
 * onBindViewHolder fills only the texts and the background. It attaches no click handlers and
 * leaves the check box as the layout gives it, so subclasses call super first and then set both.
 */
package com.mirefen.sport.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mirefen.sport.R;
import com.mirefen.sport.db.entities.Student;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Student rows of the select dialog: grade, class, name, number, sex and whether tested. Students
 * whose number is in the select set (already under test) are greyed. Subclasses decide what a tap
 * does.
 */
public class ItemSelectStudentRecyclerViewAdapter extends RecyclerView.Adapter<ItemSelectStudentRecyclerViewAdapter.ViewHolder> {
    protected List<Student> mValues;
    /**
     * Starts empty. setSelectSet may replace it with null, which both checks in this adapter and
     * its multi-select subclass treat as an empty set.
     */
    protected Set<String> selectSet = new HashSet<>();
    protected OnCallBackListener mListener;

    public ItemSelectStudentRecyclerViewAdapter(List<Student> items) {
        mValues = items;
    }

    public List<Student> getValues() {
        return mValues;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to follow.
     */
    public void setValues(List<Student> values) {
        mValues = values;
    }

    public void setSelectSet(Set<String> selectSet) {
        this.selectSet = selectSet;
    }

    public void setOnItemClickListener(OnCallBackListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_student, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Student student = mValues.get(position);
        holder.tvGrade.setText(student.getGrade());
        holder.tvClass.setText(student.getClassName());
        holder.tvName.setText(student.getName());
        holder.tvNum.setText(student.getStuNum());
        holder.tvSex.setText(student.getSex());
        // The label is set to an empty string rather than hidden, so a recycled row never keeps
        // the previous student's label.
        holder.tvHasTest.setText(student.hasTest ? holder.itemView.getContext().getString(R.string.ui_has_test) : "");
        // Transparent is set explicitly for the same reason, so a recycled row does not stay grey.
        holder.itemView.setBackgroundColor(selectSet != null && selectSet.contains(student.stuNum) ? Color.LTGRAY : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return mValues == null ? 0 : mValues.size();
    }

    /**
     * onItemCheck reports a check-box change, onItemClick(Student) a single-test pick, and
     * onItemClick(int) a multi-test row tap by adapter position.
     */
    public interface OnCallBackListener {
        void onItemCheck(boolean isChecked);

        void onItemClick(Student student);

        void onItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cb_select)
        CheckBox cbSelect;
        @BindView(R.id.tv_grade)
        TextView tvGrade;
        @BindView(R.id.tv_class)
        TextView tvClass;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_num)
        TextView tvNum;
        @BindView(R.id.tv_sex)
        TextView tvSex;
        @BindView(R.id.tv_has_test)
        TextView tvHasTest;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
