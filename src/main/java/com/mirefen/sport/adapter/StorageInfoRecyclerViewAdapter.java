/*
 * Shows rows of strings as a name and a value in TextPairViewHolder. An array shorter than two
 * entries shows empty text for the missing parts instead of throwing.
 */
package com.mirefen.sport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stored scores per project: each row is {project name, score count}.
 */
public class StorageInfoRecyclerViewAdapter extends RecyclerView.Adapter<TextPairViewHolder> {
    private final List<String[]> list;

    public StorageInfoRecyclerViewAdapter(List<String[]> items) {
        list = items;
    }

    @Override
    public TextPairViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return TextPairViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(TextPairViewHolder holder, int position) {
        String[] row = list.get(position);
        // For example, {"Run"} shows "Run" with an empty value, and {} shows both sides empty.
        holder.tvName.setText(row.length > 0 ? row[0] : "");
        holder.tvValue.setText(row.length > 1 ? row[1] : "");
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
