package com.mirefen.sport.adapter;

import android.graphics.Color;
import android.view.View;

import com.mirefen.sport.db.entities.Student;

/**
 * Attempts of one student in the foul dialog; a tap picks the attempt to mark as a foul.
 * foulPosition is that attempt, 1-based, or 0 while none is picked.
 */
public class MultiTesMoreScoreSetFoulRecyclerViewAdapter extends SingleTesScoreRecyclerViewAdapter {
    public int foulPosition = 0;

    public MultiTesMoreScoreSetFoulRecyclerViewAdapter() {
        super(null);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setBackgroundColor(position + 1 == foulPosition ? Color.LTGRAY : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foulPosition = position + 1;
                notifyDataSetChanged();
            }
        });
    }
}
