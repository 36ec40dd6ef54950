/*
 * Reuses the long-run vest rows and adds a long-press handler that hands the bound VestInfo to an
 * optional listener.
 */
package com.mirefen.sport.adapter;

import android.view.View;

import com.mirefen.sport.db.entities.VestInfo;

import java.util.List;

/**
 * Vests found by the long-run self check; a long press on a row reports that vest.
 */
public class LongRunningAutoCheckRecyclerViewAdapter extends LongRunningItemConnectStatusRecyclerViewAdapter {
    protected OnItemLongClickListener mOnItemLongClickListener;

    public LongRunningAutoCheckRecyclerViewAdapter(List<VestInfo> items) {
        super(items);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public void onBindViewHolder(ItemConnectStatusRecyclerViewAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The vest is taken from the adapter's own copied list at bind time, so the long press
        // reports the vest that was shown, even if refresh has since swapped the list.
        final VestInfo item = list.get(position);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickListener != null)
                    mOnItemLongClickListener.onItemLongClick(item);
                // Returns true even with no listener, so the long press is consumed and no normal
                // click follows it.
                return true;
            }
        });
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(VestInfo item);
    }
}
