/*
 * Lists row 0 of the tables array, one line per value, and colours the entry at index red and the
 * rest black. The update method stores a new index and redraws the whole list. Because index
 * starts at -1, no entry is highlighted until update is called.
 */
package com.mirefen.sport.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Column of eye-chart levels (row 0 of the tables) beside the sighting mark; the level being
 * shown is highlighted.
 */
public class EyeTagRecyclerViewAdapter extends RecyclerView.Adapter<EyeTagRecyclerViewAdapter.ViewHolder> {
    private final double[][] tables;
    private int index = -1;

    public EyeTagRecyclerViewAdapter(double[][] tables) {
        this.tables = tables;
    }

    public void update(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // String.valueOf prints the double as Java does, so 1 shows as "1.0" and 0.1 as "0.1".
        holder.tvTag.setText(String.valueOf(tables[0][position]));
        holder.tvTag.setTextColor(position == index ? Color.RED : Color.BLACK);
    }

    @Override
    public int getItemCount() {
        // Only row 0 sets the length, so tables must have at least one row; other rows do not
        // change what is shown.
        return tables[0].length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTag;

        public ViewHolder(View view) {
            super(view);
            // The platform layout simple_list_item_1 holds its text view under the id text1.
            tvTag = (TextView) view.findViewById(android.R.id.text1);
        }
    }
}
