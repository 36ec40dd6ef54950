/*
 * Builds on the one-attempt multi-test rows. After the base bind it hides the correction view,
 * writes the lap count, the result and the project unit through a format string, and replaces the
 * row click with a double-tap check. The last click time is kept on each Student, not on the row,
 * so a recycled view cannot mix two students' taps.
 */
package com.mirefen.sport.adapter;

import android.os.SystemClock;
import android.view.View;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;

import java.util.List;

/**
 * Long-run rows show the lap count with the result; two taps on a row within 2 seconds report a
 * double click (used to count a lap by hand).
 */
public class MultiTestLongRunningRecyclerViewAdapter extends MultiTestOneRecyclerViewAdapter {
    protected OnItemDoubleClickListener mOnItemDoubleClickListener;

    public MultiTestLongRunningRecyclerViewAdapter(List<Student> items) {
        super(items);
    }

    public void setOnItemDoubleClickListener(OnItemDoubleClickListener onItemDoubleClickListener) {
        mOnItemDoubleClickListener = onItemDoubleClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Positions past the list keep only what the base bind set.
        if (position >= list.size()) {
            return;
        }
        final Student student = list.get(position);
        holder.viewCorrect.setVisibility(View.GONE);
        holder.tvRes.setText(getResText(student));
        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                // For example, taps at 10000 ms and 11500 ms are 1500 ms apart, under 2000, so the
                // second tap fires and clickTime resets to 0. A third tap then counts as a first
                // tap again, since now minus 0 is the whole time since boot.
                if (now - student.clickTime < 2000) {
                    student.clickTime = 0;
                    if (mOnItemDoubleClickListener != null)
                        mOnItemDoubleClickListener.onItemDoubleClick(student);
                } else {
                    student.clickTime = now;
                }
            }
        });
    }

    protected String getResText(Student student) {
        // A missing project gives an empty unit rather than failing.
        String unit = Machine.getInstance().project == null ? "" : Machine.getInstance().project.unit;
        return String.format(MyApplication.getContext().getString(R.string.fm_50round_res),
                student.currentQs, student.testScore.res, unit);
    }

    public interface OnItemDoubleClickListener {
        void onItemDoubleClick(Student student);
    }
}
