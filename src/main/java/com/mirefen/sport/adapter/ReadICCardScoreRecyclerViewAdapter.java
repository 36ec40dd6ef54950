/*
 * Shows card score items as name and value pairs in the shared TextPairViewHolder. The project
 * name falls back to the item's tag when it is null, and a null score shows as empty text.
 */
package com.mirefen.sport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.mirefen.sport.bean.CardScoreItem;

import java.util.List;

/**
 * Scores read from an IC card: project name and the score found for it (empty until read).
 */
public class ReadICCardScoreRecyclerViewAdapter extends RecyclerView.Adapter<TextPairViewHolder> {
    /**
     * Held by reference, so items updated in place show after a notify call.
     */
    private final List<CardScoreItem> list;

    public ReadICCardScoreRecyclerViewAdapter(List<CardScoreItem> items) {
        list = items;
    }

    @Override
    public TextPairViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return TextPairViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(TextPairViewHolder holder, int position) {
        CardScoreItem item = list.get(position);
        holder.tvName.setText(item.projectName == null ? item.tag : item.projectName);
        holder.tvValue.setText(item.score == null ? "" : item.score);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }
}
