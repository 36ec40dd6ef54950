/*
 * Binds a list of fingerprint items into two-text rows built by TextPairViewHolder, putting the
 * numeric id in the name slot and the item's name in the value slot, and passes row taps to an
 * optional listener. The list is held by reference, so its owner changes it and calls the notify
 * methods itself.
 */
package com.mirefen.sport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.mirefen.sport.bean.FingerprintItem;

import java.util.List;

/**
 * Enrolled fingerprints: id and name; a tap reports the row position.
 */
public class FingerprintRecyclerViewAdapter extends RecyclerView.Adapter<TextPairViewHolder> {
    /**
     * May be null; getItemCount then reports no rows.
     */
    private final List<FingerprintItem> list;
    private OnItemClickListener mOnItemClickListener;

    public FingerprintRecyclerViewAdapter(List<FingerprintItem> items) {
        list = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public TextPairViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return TextPairViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(final TextPairViewHolder holder, int position) {
        FingerprintItem item = list.get(position);
        holder.tvName.setText(String.valueOf(item.id));
        holder.tvValue.setText(item.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time from getAdapterPosition, not from the bound
                // position, so it stays right after inserts or removals. It can be
                // RecyclerView.NO_POSITION (-1) while the row is being removed.
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
