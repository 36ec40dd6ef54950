/*
 * Shows the students entered for a long-running test. Each row has the serial number, name,
 * student number, sex badge, photo, and the card or number that LongRunningPresenter returns for
 * the serial number. Every bound student is forced to selected. Removal is confirmed in a
 * CommonDialog, opened either by a long press or by a second tap within two seconds. On confirm,
 * the select flag is flipped, and the student and its check box are passed to the inherited
 * item-click listener.
 */
package com.mirefen.sport.adapter;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.dialog.CommonDialog;
import com.mirefen.sport.presenter.LongRunningPresenter;
import com.mirefen.sport.utils.PicassoUtil;

import java.util.List;

public class LongRunningMultiInteringStudentRecyclerViewAdapter extends MultiInteringStudentRecyclerViewAdapter {

    public LongRunningMultiInteringStudentRecyclerViewAdapter(List<Student> items) {
        super(items);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_long_running_multi_intering, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Student student = list.get(position);
        // Binding marks the student selected every time, so the check box below always shows
        // checked. A flag flipped in the dialog is set back to true on the next bind.
        student.setSelectFlag(true);
        holder.student = student;
        holder.student.setSelectFlag(true);
        // 序号
        holder.tvNo.setText(String.valueOf(student.serialNum));
        // 姓名
        holder.tvName.setText(student.getName());
        holder.tvNum.setText(student.getStuNum());
        holder.tvSex.setText(student.getSex());

        holder.cbSelect.setChecked(student.isSelectFlag());

        // 设置男女样式
        if (student.getSex().equals(Constant.FEMALE)) {
            holder.tvSex.setBackgroundResource(R.drawable.tv_sex_woman_circle_shape);
        } else {
            holder.tvSex.setBackgroundResource(R.drawable.tv_sex_man_circle_shape);
        }
        holder.tvSex.setText(student.getSex());
        // 加载图片
        PicassoUtil.load(student, holder.ivHeadImg);

        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickTime is stored on the student, not the holder, so two-tap timing follows
                // the record across recycled rows. Example: taps at 10000 ms and 11500 ms of
                // elapsed time differ by 1500, which is under 2000, so the second tap opens the
                // dialog.
                long clickTime = student.clickTime;
                // 如果两次点击间隔小于2秒
                if ((SystemClock.elapsedRealtime() - clickTime) < 2000) {
                    new CommonDialog(v.getContext()).setTitle(v.getContext().getString(R.string.ui_remove))
                            .setTip(getTipString(holder.student)).show(new CommonDialog.ConfirmCallBack() {
                                @Override
                                public void onConfirm() {
                                    // 取反
                                    holder.student.setSelectFlag(!holder.student.isSelectFlag());
                                    // The flag is flipped before the listener runs, so the
                                    // listener sees the new state.
                                    if (mOnItemClickListener != null)
                                        mOnItemClickListener.onItemClick(holder.student, holder.cbSelect);
                                }
                            });

                } else {
                    // Only a slow tap records a new time. After the dialog opens, further taps
                    // within two seconds of the stored time open it again.
                    student.clickTime = SystemClock.elapsedRealtime();
                }
            }
        });
        holder.llItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new CommonDialog(v.getContext()).setTitle(v.getContext().getString(R.string.ui_remove))
                        .setTip(getTipString(holder.student)).show(new CommonDialog.ConfirmCallBack() {
                            @Override
                            public void onConfirm() {
                                // 取反
                                holder.student.setSelectFlag(!holder.student.isSelectFlag());
                                if (mOnItemClickListener != null)
                                    mOnItemClickListener.onItemClick(holder.student, holder.cbSelect);
                            }
                        });
                // Returning true consumes the long press, so the click listener does not also run
                // for it.
                return true;
            }
        });
        holder.tvNoHead.setText(R.string.ui_vest_num2);
        holder.tvCardNum.setVisibility(View.VISIBLE);
        // The card-or-number lookup is keyed on the serial number converted to a string.
        holder.tvCardNum.setText(LongRunningPresenter.getInstance().getCardOrNum(String.valueOf(list.get(position).serialNum)));
    }

    @Override
    protected String getTipString(Student student) {
        // The dialog text is built as the removal prompt, the serial number, the name label and
        // the name, all in that order. The wording comes from string resources.
        StringBuffer builder = new StringBuffer();
        String string = MyApplication.getContext().getString(R.string.is_remove_num2);
        builder.append(string).append(student.serialNum);
        builder.append(MyApplication.getContext().getString(R.string.name2)).append(student.getName());
        return builder.toString();
    }
}
