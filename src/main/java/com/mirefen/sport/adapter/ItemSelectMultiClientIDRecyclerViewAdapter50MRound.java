/*
 * Variant of the multi-select client id list whose row labels are numbered by position rather than
 * by id. Check state and the toggle callback still use the id from the list.
 */
package com.mirefen.sport.adapter;

import android.widget.CompoundButton;

import com.mirefen.sport.bean.Machine;

import java.util.List;

public class ItemSelectMultiClientIDRecyclerViewAdapter50MRound extends ItemSelectMultiClientIDRecyclerViewAdapter {

    public ItemSelectMultiClientIDRecyclerViewAdapter50MRound(List<Integer> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final int id = mValues.get(position);
        // The pair comes from the row position, not the id. Position 0 shows " 1   2" and position
        // 2 shows " 5   6", whatever id sits in those rows.
        String s = String.format(" %s   %s", (position + 1) * 2 - 1, (position + 1) * 2);
        holder.cbId.setText(s);
        holder.cbId.setOnCheckedChangeListener(null);
        holder.cbId.setChecked(Machine.getInstance().getHashSetClientIds().contains(String.valueOf(id)));


        holder.cbId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(id,isChecked);
                }
            }
        });
    }
}
