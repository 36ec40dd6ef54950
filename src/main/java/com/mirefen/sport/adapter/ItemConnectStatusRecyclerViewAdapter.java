/*
 * Turns a list of ConnectStatusItem entries into item_connect_status rows showing the client
 * number, the power value, the connect time and a status icon. The icon is not kept on the item.
 * It is looked up in the static IServer.statusMap by the item's number at bind time, so a row
 * shows a change in that map only after the adapter is rebound.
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
import com.mirefen.sport.bean.ConnectStatusItem;
import com.mirefen.sport.usb.IServer;

import java.util.List;

/**
 * Link state of each test device: client id, power level, last answer time and the status icon
 * the server keeps for it.
 */
public class ItemConnectStatusRecyclerViewAdapter extends RecyclerView.Adapter<ItemConnectStatusRecyclerViewAdapter.ViewHolder> {
    protected List<ConnectStatusItem> list;

    public ItemConnectStatusRecyclerViewAdapter(List<ConnectStatusItem> items) {
        list = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_connect_status, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ConnectStatusItem item = list.get(position);
        holder.tvNum.setText(String.valueOf(item.getNum()));
        holder.tvPower.setText(String.valueOf(item.getValue()));
        // A null connectTime clears the text rather than leaving what a recycled row showed
        // before.
        holder.tvTime.setText(item.connectTime == null ? "" : item.connectTime);
        Integer status = IServer.statusMap.get(item.getNum());
        // A number with no entry in the map, or a null value, is drawn with the lost icon. Any
        // stored value is used directly as a drawable resource id.
        holder.viewStatus.setBackgroundResource(status == null ? R.drawable.ic_multi_lost : status);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_num)
        TextView tvNum;
        @BindView(R.id.tv_power)
        TextView tvPower;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.view_status)
        View viewStatus;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
