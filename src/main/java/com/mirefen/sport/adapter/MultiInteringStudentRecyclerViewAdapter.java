/*
 * Binds the entered students into item_multi_intering rows with serial number, name, student
 * number, sex badge and head image, and marks each one as selected while binding it. A long press
 * opens a CommonDialog. On confirm, the student's select flag is flipped, and the student and the
 * row's check box go to the listener, which decides what removal means. The row's student is kept
 * on the holder, so the dialog acts on whichever student the row holds when confirm is pressed.
 */
package com.mirefen.sport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.dialog.CommonDialog;
import com.mirefen.sport.utils.PicassoUtil;

import java.util.List;

/**
 * Students entered for a multi test. A long press asks whether to take the student out; on
 * confirm the select flag flips and the listener is told.
 */
public class MultiInteringStudentRecyclerViewAdapter extends RecyclerView.Adapter<MultiInteringStudentRecyclerViewAdapter.ViewHolder> {
    protected List<Student> list;
    protected OnItemClickListener mOnItemClickListener;

    public MultiInteringStudentRecyclerViewAdapter(List<Student> items) {
        list = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_multi_intering, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Student student = list.get(position);
        holder.student = student;
        // Every bind sets the flag back to true, so the check box below always shows checked. A
        // flag cleared by the dialog lasts only until that row is bound again.
        student.setSelectFlag(true);
        // serialNum2 takes precedence, and the numeric serialNum is shown only when it is null;
        // for example, serialNum 7 with serialNum2 null shows "7".
        holder.tvNo.setText(student.serialNum2 == null ? String.valueOf(student.serialNum) : student.serialNum2);
        holder.tvName.setText(student.getName());
        holder.tvNum.setText(student.getStuNum());
        holder.tvSex.setText(student.getSex());
        // Any sex value other than Constant.FEMALE, including null, gets the male badge.
        holder.tvSex.setBackgroundResource(Constant.FEMALE.equals(student.getSex())
                ? R.drawable.tv_sex_woman_circle_shape : R.drawable.tv_sex_man_circle_shape);
        holder.cbSelect.setChecked(student.isSelectFlag());
        holder.tvCardNum.setVisibility(View.GONE);
        PicassoUtil.load(student, holder.ivHeadImg);
        holder.llItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new CommonDialog(v.getContext()).setTitle(v.getContext().getString(R.string.ui_remove))
                        .setTip(getTipString(holder.student)).show(new CommonDialog.ConfirmCallBack() {
                            @Override
                            public void onConfirm() {
                                // Reads holder.student rather than the captured student, so a row
                                // recycled while the dialog is open acts on its new student.
                                holder.student.setSelectFlag(!holder.student.isSelectFlag());
                                if (mOnItemClickListener != null)
                                    mOnItemClickListener.onItemClick(holder.student, holder.cbSelect);
                            }
                        });
                return true;
            }
        });
    }

    /**
     * Text of the remove confirmation: number and name of the student.
     */
    protected String getTipString(Student student) {
        // Uses the same serialNum2-before-serialNum rule as the row number.
        return MyApplication.getContext().getString(R.string.is_remove_num2)
                + (student.serialNum2 == null ? String.valueOf(student.serialNum) : student.serialNum2)
                + MyApplication.getContext().getString(R.string.name2) + student.getName();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Student student, CheckBox checkBox);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ll_item)
        View llItem;
        @BindView(R.id.tv_no_head)
        TextView tvNoHead;
        @BindView(R.id.tv_no)
        TextView tvNo;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_num)
        TextView tvNum;
        @BindView(R.id.tv_sex)
        TextView tvSex;
        @BindView(R.id.tv_card_num)
        TextView tvCardNum;
        @BindView(R.id.cb_select)
        CheckBox cbSelect;
        @BindView(R.id.iv_head_img)
        ImageView ivHeadImg;
        /**
         * Set on each bind for the long-press dialog to read when confirm is pressed.
         */
        public Student student;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
