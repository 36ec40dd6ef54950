/*
 * Binds one pull-up test row per Student, showing a serial number, name, student number, status
 * background, optional command logs and a result followed by the project's unit. While correction
 * is supported and the test is unfinished, the shown result is testScore.res1 plus the student's
 * manual correction. Binding also changes the Student itself: it creates an empty score when none
 * exists and turns a null res1 into an empty string, so later text joins never meet null. The +1
 * and -1 buttons and the long press only pass the student and a delta or the dialog on; they do
 * not change the count here.
 */
package com.mirefen.sport.adapter;

import android.text.TextUtils;
import android.view.View;

import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.dialog.SetFoulDialog;
import com.mirefen.sport.utils.MyRegexUtils;
import com.mirefen.sport.utils.StudentUtils;

import java.util.List;

/**
 * 功能：陆军引体专用
 */
public class ArmyMultiTestOnePullUpRecyclerViewAdapter extends MultiTestOneRecyclerViewAdapter {
    public ArmyMultiTestOnePullUpRecyclerViewAdapter(List<Student> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(final MultiTestOneRecyclerViewAdapter.ViewHolder holder, int position) {
        // Positions past the end of the list are skipped and leave the holder as it was.
        if (position >= list.size()) {
            return;
        }
        final Student student = list.get(position);
        holder.student = student;
        // Without serialNum2 the shown number is serialNum minus 10, floored at 0: serialNum 14
        // shows "4" and serialNum 7 shows "0".
        holder.tvNo.setText(student.serialNum2 == null ? String.valueOf(student.serialNum <= 10 ? 0 : student.serialNum - 10) : student.serialNum2);
        holder.tvName.setText(student.getName());
        holder.tvNum.setText(student.getStuNum());

        // Writing the new score onto the student means later binds and any other reader see the
        // same empty score.
        if (student.testScore == null) {
            student.testScore = StudentUtils.createEmptyScore(student);
            student.testScore.res1 = "";
        }
        if (student.testScore.res1 == null) {
            student.testScore.res1 = "";
        }

        holder.viewStatus.setBackgroundResource(student.testStatusId);

        // Log text is only written when logging is on; otherwise the log row is hidden below, so
        // stale text in a recycled holder never shows.
        if (Machine.getInstance().isShowLog) {
            holder.tvReceiveLog.setText(student.receiveCmd == null ? "" : student.receiveCmd);
            holder.tvSendLog.setText(student.sendCmd == null ? "" : student.sendCmd);
        }
        holder.llLog.setVisibility(Machine.getInstance().isShowLog ? View.VISIBLE : View.GONE);

        holder.viewCorrect.setVisibility(Machine.getInstance().isSupportCorrect ? View.VISIBLE : View.GONE);
        holder.viewCorrect.setVisibility(isHM ? View.VISIBLE : View.GONE);

        if (Machine.getInstance().isSupportCorrect) {
            holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // +1
                        mOnItemClickListener.onItemClick(student, 1);
                    }
                }
            });
            holder.btnDecrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // -1
                        mOnItemClickListener.onItemClick(student, -1);
                    }
                }
            });
            // A finished row shows the stored res1 as it is and ignores the correction.
            if (student.isFinish) {
                holder.tvRes.setText(student.testScore.res1 + Machine.getInstance().project.unit);
            } else {
                // Before any result arrives only the correction is shown, floored at 0: correct -2
                // shows "0" and correct 3 shows "3".
                if (TextUtils.isEmpty(student.testScore.res1)) {
                    String res = String.valueOf(student.correct >= 0 ? student.correct : 0);
                    holder.tvRes.setText(res + Machine.getInstance().project.unit);
                } else {
                    if (MyRegexUtils.checkIsDigit(student.testScore.res1)) {
                        // A numeric res1 is added to the correction and floored at 0: res1 "12"
                        // with correct -3 shows "9", and "1" with -3 shows "0"; text that is not a
                        // number is shown unchanged.
                        int n = Integer.parseInt(student.testScore.res1) + student.correct;
                        String res = String.valueOf(n >= 0 ? n : 0);
                        holder.tvRes.setText(res + Machine.getInstance().project.unit);
                    } else {
                        holder.tvRes.setText(student.testScore.res1 + Machine.getInstance().project.unit);
                    }
                }
            }
        } else {
            holder.tvRes.setText(student.testScore.res1 + Machine.getInstance().project.unit);
        }

        if (Machine.getInstance().isSupportMultiFoulSet) {
            // Returning true consumes the long press, so no click follows it once the foul dialog
            // opens.
            holder.llItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new SetFoulDialog(mContext, student, ArmyMultiTestOnePullUpRecyclerViewAdapter.this).show();
                    return true;
                }
            });
        }
    }
}
