/*
 * Shows a single student's attempts, numbering rows from 1 and filling positions 0 to 2 from res1,
 * res2 and res3. When the project controllers report the test finished, a row whose numeric result
 * equals bestRes gets the highlighted count background. A missing student, student number or score
 * leaves the row blank.
 */
package com.mirefen.sport.adapter;

import android.text.TextUtils;

import com.mirefen.sport.R;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.utils.MyRegexUtils;

public class ChildrenSingleTesScoreRecyclerViewAdapter extends NationalSingleTesScoreRecyclerViewAdapter {
    public ChildrenSingleTesScoreRecyclerViewAdapter(Student student) {
        super(student);
    }

    @Override
    public void onBindViewHolder(SingleTesScoreRecyclerViewAdapter.ViewHolder holder, int position) {
        holder.tvCount.setText(String.valueOf(position + 1));
        // The normal background is set first, so a recycled holder drops the highlight it had for
        // another row.
        holder.tvCount.setBackgroundResource(R.drawable.ic_bg_children_test_count);

        // This early return keeps the row number and the normal background and clears only the
        // score.
        if(student == null || TextUtils.isEmpty(student.stuNum) || student.testScore==null){
            holder.tvScore.setText("");
            return;
        }

        // An empty controller map leaves isFinish false, so no row is highlighted.
        boolean isFinish=false;
        for (ProIml proIml:ProjectUtil.getControler().values()) {
            isFinish=proIml.isFinished();
        }
        // Cleared before the switch, so positions above 2 stay blank.
        holder.tvScore.setText("");
        switch (position) {
            case 0:
                if (student.testScore.res1 != null)
                    holder.tvScore.setText(student.testScore.res1);
                // checkIsValue runs before parseFloat, so only text that passed it is parsed; the
                // match is exact float equality, so "8.5" matches a bestRes of 8.5.
                if (isFinish && MyRegexUtils.checkIsValue(student.testScore.res1) && student.testScore.bestRes == Float.parseFloat(student.testScore.res1)) {
                    holder.tvCount.setBackgroundResource(R.drawable.ic_bg_children_best_count);
                }
                break;
            case 1:
                if (student.testScore.res2 != null)
                    holder.tvScore.setText(student.testScore.res2);
                if (isFinish && MyRegexUtils.checkIsValue(student.testScore.res2) && student.testScore.bestRes == Float.parseFloat(student.testScore.res2)) {
                    holder.tvCount.setBackgroundResource(R.drawable.ic_bg_children_best_count);
                }
                break;
            case 2:
                if (student.testScore.res3 != null)
                    holder.tvScore.setText(student.testScore.res3);
                if (isFinish && MyRegexUtils.checkIsValue(student.testScore.res3) && student.testScore.bestRes == Float.parseFloat(student.testScore.res3)) {
                    holder.tvCount.setBackgroundResource(R.drawable.ic_bg_children_best_count);
                }
                break;
        }
    }
}
