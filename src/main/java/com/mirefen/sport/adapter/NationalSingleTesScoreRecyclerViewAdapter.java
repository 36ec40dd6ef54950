/*
 * Binds a single student's attempt rows with a national layout. Each row shows its 1-based attempt
 * number, and the first three rows also show the matching stored result.
 */
package com.mirefen.sport.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirefen.sport.R;
import com.mirefen.sport.db.entities.Student;

public class NationalSingleTesScoreRecyclerViewAdapter extends SingleTesScoreRecyclerViewAdapter {

    public NationalSingleTesScoreRecyclerViewAdapter(Student student) {
        super(student);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_national_single_test_score, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position 0 shows "1" and position 2 shows "3".
        holder.tvCount.setText(String.valueOf(position + 1));

        // No student, an empty student number or no score record blanks the score, so a recycled
        // row never keeps the previous student's text.
        if (student == null || TextUtils.isEmpty(student.stuNum) || student.testScore == null) {
            holder.tvScore.setText("");
        } else {
            // The score text is cleared first; only positions 0 to 2 with a non-null result set
            // new text.
            holder.tvScore.setText("");
            switch (position) {
                case 0:
                    if (student.testScore.res1 != null) holder.tvScore.setText(student.testScore.res1);
                    break;
                case 1:
                    if (student.testScore.res2 != null) holder.tvScore.setText(student.testScore.res2);
                    break;
                case 2:
                    if (student.testScore.res3 != null) holder.tvScore.setText(student.testScore.res3);
                    break;
            }
        }
    }
}
