/*
 * Binds a list of students to rows, showing number, name, student number, result with the project
 * unit, a status background and, optionally, the send and receive log. Most display switches are
 * read from the Machine singleton on every bind. The HM flag is read once from SPUtils when the
 * adapter is built, so a later change to it only shows in a new adapter. Binding also fills in
 * missing score data on the student objects themselves. The +1/-1 buttons and the foul dialog both
 * start from a bound row: the buttons hand the student to the listener, and the dialog calls back
 * into onFoulConfirm.
 */
package com.mirefen.sport.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.SPUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.dialog.SetFoulDialog;
import com.mirefen.sport.utils.StudentUtils;

import java.util.List;

/**
 * One row per student under test: number, name, student number, current result and status. With
 * correction on, +1/-1 buttons report a change to the listener; with multi-foul set on, a long
 * press opens the foul dialog.
 */
public class MultiTestOneRecyclerViewAdapter extends RecyclerView.Adapter<MultiTestOneRecyclerViewAdapter.ViewHolder> implements SetFoulDialog.FoulCallBack {
    /**
     * Held by reference, not copied, so changes made by the owner show after a notify call.
     */
    protected List<Student> list;
    /**
     * Taken from the parent in onCreateViewHolder, so it stays null until the first row has been
     * created.
     */
    protected Context mContext;
    protected OnItemClickListener mOnItemClickListener;
    /**
     * The "manual add/subtract" (HM) switch of the test settings.
     */
    protected boolean isHM = SPUtils.getInstance().getBoolean("HM", true);

    public MultiTestOneRecyclerViewAdapter(List<Student> items) {
        list = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_multi_test_one, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Ignores a bind for a position past the end of the list, for example when the list shrank
        // before a notify call. The holder then keeps whatever it showed before.
        if (position >= list.size()) {
            return;
        }
        final Student student = list.get(position);
        holder.student = student;
        // When serialNum2 is set, it replaces the numeric serialNum as the shown number.
        holder.tvNo.setText(student.serialNum2 == null ? String.valueOf(student.serialNum) : student.serialNum2);
        holder.tvName.setText(student.getName());
        holder.tvNum.setText(student.getStuNum());
        // Writes onto the shared student, so any code that reads testScore or res1 after the row
        // was shown gets non-null values.
        if (student.testScore == null) {
            student.testScore = StudentUtils.createEmptyScore(student);
        }
        if (student.testScore.res1 == null) {
            student.testScore.res1 = "";
        }
        // testStatusId is passed straight in as a background resource id.
        holder.viewStatus.setBackgroundResource(student.testStatusId);
        // The log texts are only updated while logging is on; otherwise the log area is hidden by
        // the next statement.
        if (Machine.getInstance().isShowLog) {
            holder.tvReceiveLog.setText(student.receiveCmd == null ? "" : student.receiveCmd);
            holder.tvSendLog.setText(student.sendCmd == null ? "" : student.sendCmd);
        }
        holder.llLog.setVisibility(Machine.getInstance().isShowLog ? View.VISIBLE : View.GONE);

        String unit = Machine.getInstance().project == null ? "" : Machine.getInstance().project.unit;
        // Correction needs both the machine support flag and the HM setting. When either is off,
        // the buttons are hidden and res1 is shown as it is.
        boolean correct = Machine.getInstance().isSupportCorrect && isHM;
        holder.viewCorrect.setVisibility(correct ? View.VISIBLE : View.GONE);
        String res = student.testScore.res1;
        if (correct) {
            // Listeners are replaced on every bind, so a recycled holder always reports the
            // student it currently shows.
            holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(student, 1);
                }
            });
            holder.btnDecrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(student, -1);
                }
            });
            // Before the student finishes, the pending correction is previewed, clamped at 0.
            if (!student.isFinish) {
                // An empty result is passed as "0", so the preview of a correction on an untested
                // student starts from zero.
                res = StudentUtils.getCorrectScore(TextUtils.isEmpty(res) ? "0" : res, student.correct);
            }
        }
        // The unit is appended even to an empty result: with correction off, res1 "" and unit
        // "cm", the row shows just "cm".
        holder.tvRes.setText(res + unit);

        // The else branch clears the listener because holders are recycled; without it a row could
        // keep a long press set up for an earlier student.
        if (Machine.getInstance().isSupportMultiFoulSet) {
            holder.llItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new SetFoulDialog(v.getContext(), student, MultiTestOneRecyclerViewAdapter.this).show();
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        } else {
            holder.llItem.setOnLongClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    /**
     * Marks the chosen attempt (1-based) as a foul and redraws the rows.
     */
    @Override
    public void onFoulConfirm(Student student, int foulPosition) {
        // Redraws every row, because only the student and not its position is known here.
        StudentUtils.resetStudentFoulScore(student, foulPosition);
        notifyDataSetChanged();
    }

    /**
     * Receives the row's student and the direction. The adapter itself does not change the score.
     */
    public interface OnItemClickListener {
        /**
         * @param correct +1 or -1
         */
        void onItemClick(Student student, int correct);
    }

    /**
     * Views are bound by ButterKnife from item_multi_test_one; student records the student last
     * bound to this holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ll_item)
        View llItem;
        @BindView(R.id.tv_no)
        TextView tvNo;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_num)
        TextView tvNum;
        @BindView(R.id.tv_res)
        TextView tvRes;
        @BindView(R.id.view_status)
        View viewStatus;
        @BindView(R.id.view_correct)
        View viewCorrect;
        @BindView(R.id.btn_add)
        Button btnAdd;
        @BindView(R.id.btn_decrease)
        Button btnDecrease;
        @BindView(R.id.ll_log)
        View llLog;
        @BindView(R.id.tv_receive_log)
        TextView tvReceiveLog;
        @BindView(R.id.tv_send_log)
        TextView tvSendLog;
        public Student student;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
