/*
 * Variant of the multi-select client id list in which each row stands for a pair of numbers
 * derived from its id. Check state and toggle reporting work as in the parent and stay keyed on
 * the id itself.
 */
package com.mirefen.sport.adapter;

import android.widget.CompoundButton;

import com.mirefen.sport.bean.Machine;

import java.util.List;

public class ItemSelectMultiClientIDRecyclerViewAdapter2 extends ItemSelectMultiClientIDRecyclerViewAdapter {

    public ItemSelectMultiClientIDRecyclerViewAdapter2(List<Integer> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final int id = mValues.get(position);
        // Id n is labelled with 2n-1 and 2n. For example, id 3 shows " 5   6".
        String s = String.format(" %s   %s", id * 2 - 1, id * 2);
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
