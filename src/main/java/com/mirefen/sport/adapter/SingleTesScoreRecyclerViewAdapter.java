/*
 * Shows one cell per attempt, numbered from 1, with the student's result for that attempt. The
 * number of cells comes from Machine.testCount, not from the student, so refresh only swaps the
 * student and redraws. Only the first three attempts have result fields; any further cells stay
 * empty.
 */
package com.mirefen.sport.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;

/**
 * One cell per attempt of the single test (as many as the test count): the attempt number and its
 * result for the student under test.
 */
public class SingleTesScoreRecyclerViewAdapter extends RecyclerView.Adapter<SingleTesScoreRecyclerViewAdapter.ViewHolder> {
    protected Student student;

    public SingleTesScoreRecyclerViewAdapter(Student student) {
        this.student = student;
    }

    /**
     * Replaces the student and redraws every cell; passing null clears all results.
     */
    public void refresh(Student student) {
        this.student = student;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_single_test_score, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The cell at position 0 shows attempt "1".
        holder.tvCount.setText(String.valueOf(position + 1));
        String res = null;
        // A student with an empty student number counts as no student, so every cell shows an
        // empty result.
        if (student != null && !TextUtils.isEmpty(student.stuNum) && student.testScore != null) {
            // Positions above 2 have no case, so res stays null and shows as empty: a testCount of
            // 5 gives two blank cells.
            switch (position) {
                case 0:
                    res = student.testScore.res1;
                    break;
                case 1:
                    res = student.testScore.res2;
                    break;
                case 2:
                    res = student.testScore.res3;
                    break;
            }
        }
        holder.tvScore.setText(res == null ? "" : res);
    }

    @Override
    public int getItemCount() {
        // Read on every call, so a new test count takes effect on the next notify.
        return Machine.getInstance().testCount;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_count)
        TextView tvCount;
        @BindView(R.id.tv_score)
        TextView tvScore;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
