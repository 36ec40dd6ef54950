/*
 * Shows children's grading standards: each row casts its IEvaluation to
 * ChildrenStandardForEvaluation and fills the comparison symbol, critical value, score and a
 * one-unit height range, while the weight column is hidden once when the holder is created.
 */
package com.mirefen.sport.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirefen.sport.R;
import com.mirefen.sport.db.common.IEvaluation;
import com.mirefen.sport.db.entities.ChildrenStandardForEvaluation;

import java.util.List;

/**
 * 功能：评分标准显示页面的布局
 */
public class ChildrenHeightAndWeightRecyclerViewAdapter extends GradeingRecyclerViewAdapter {

    public ChildrenHeightAndWeightRecyclerViewAdapter(List<IEvaluation> items) {
        super(items);
    }

    @Override
    public GradeingRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grading, parent, false);
        GradeingRecyclerViewAdapter.ViewHolder viewHolder = new GradeingRecyclerViewAdapter.ViewHolder(view);
        // 隐藏不用的部分
        viewHolder.tvWeight.setVisibility(View.GONE);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GradeingRecyclerViewAdapter.ViewHolder holder, int position) {
        // Throws ClassCastException if the list holds any other kind of IEvaluation.
        ChildrenStandardForEvaluation evaluation = (ChildrenStandardForEvaluation) list.get(position);
        // Rows go in groups of five: the first and last of each group (positions 0, 4, 5, 9, ...)
        // get ">", and the middle three get "≥".
        if (position % 5 == 0 || (position+1) % 5 == 0) {
            holder.tvSymbol.setText(">");
        } else {
            holder.tvSymbol.setText("≥");
        }
        holder.tvCriticalValue.setText(evaluation.getCriticalValue());
        holder.tvResult.setText(evaluation.getScore());

        // The range covers one whole unit of height: height 110 gives "110.0-110.9".
        holder.tvLevel.setText(String.format("%s.0-%s.9",evaluation.height,evaluation.height));
    }
}
