/*
 * Shows a list of IEvaluation entries in item_grading rows, one row per entry. Each bind reads the
 * level, weight, critical value and score as text, and picks the comparison sign from the project
 * unit. The list is kept by reference and may be null, in which case no rows are shown.
 */
package com.mirefen.sport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mirefen.sport.R;
import com.mirefen.sport.db.common.IEvaluation;

import java.util.List;

/**
 * Rows of a grading table: level, weight, the critical value with its comparison and the score.
 * Time-based projects (unit with 秒) are better when lower, so their bound reads "≤".
 */
public class GradeingRecyclerViewAdapter extends RecyclerView.Adapter<GradeingRecyclerViewAdapter.ViewHolder> {
    protected List<IEvaluation> list;

    public GradeingRecyclerViewAdapter(List<IEvaluation> items) {
        list = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grading, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IEvaluation evaluation = list.get(position);
        String unit = evaluation.getProjectUnit();
        holder.tvLevel.setText(evaluation.getLevel());
        holder.tvWeight.setText(evaluation.getWeight());
        // A null unit, or any unit without 秒 such as a distance, falls to "≥", so the result must
        // reach or pass the critical value; for example, a null unit gives "≥" and "秒" gives "≤".
        holder.tvSymbol.setText(unit != null && unit.contains("秒") ? "≤" : "≥");
        holder.tvCriticalValue.setText(evaluation.getCriticalValue());
        holder.tvResult.setText(evaluation.getScore());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_level)
        TextView tvLevel;
        @BindView(R.id.tv_weight)
        TextView tvWeight;
        @BindView(R.id.tv_symbol)
        TextView tvSymbol;
        @BindView(R.id.tv_critical_value)
        TextView tvCriticalValue;
        @BindView(R.id.tv_result)
        TextView tvResult;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
