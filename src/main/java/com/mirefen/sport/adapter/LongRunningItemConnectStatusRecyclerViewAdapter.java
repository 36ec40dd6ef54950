package com.mirefen.sport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirefen.sport.R;
import com.mirefen.sport.db.entities.VestInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Vests of a long run in the link dialog: vest number, battery state and card; the icon tells a
 * vest in use from a free one.
 */
public class LongRunningItemConnectStatusRecyclerViewAdapter extends RecyclerView.Adapter<ItemConnectStatusRecyclerViewAdapter.ViewHolder> {
    protected List<VestInfo> list = new ArrayList<>();

    public LongRunningItemConnectStatusRecyclerViewAdapter(List<VestInfo> items) {
        refresh(items);
    }

    /**
     * Shows a copy of the given vests, so the caller's list may change while rows are drawn.
     */
    public void refresh(List<VestInfo> items) {
        list = items == null ? new ArrayList<VestInfo>() : new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public ItemConnectStatusRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_connect_status, parent, false);
        return new ItemConnectStatusRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemConnectStatusRecyclerViewAdapter.ViewHolder holder, int position) {
        VestInfo item = list.get(position);
        holder.tvNum.setText(item.num);
        holder.tvPower.setText(item.power == null ? "" : item.power);
        holder.tvTime.setText(item.card);
        holder.viewStatus.setBackgroundResource(item.isUse ? R.drawable.ic_multi_start : R.drawable.ic_multi_stop);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
