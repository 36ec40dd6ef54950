/*
 * Single-choice client id list for football, built on ItemSelectClientIDRecyclerViewAdapter. Odd
 * ids are selectable rows, and even ids are shown greyed out and disabled. The checked row comes
 * from Machine's singleTestClientId. Choosing an odd id reports it through the inherited
 * item-click listener.
 */
package com.mirefen.sport.adapter;

import android.graphics.Color;
import android.widget.CompoundButton;

import com.mirefen.sport.bean.Machine;

import java.util.List;

public class ItemSelectFootBallClientIDRecyclerViewAdapter extends ItemSelectClientIDRecyclerViewAdapter {
    public ItemSelectFootBallClientIDRecyclerViewAdapter(List<Integer> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final int id = mValues.get(position);
        holder.rbId.setText(String.valueOf(id));
        holder.rbId.setOnCheckedChangeListener(null);
        // Ids are handled in pairs. With singleTestClientId 5, row 5 is checked, and row 6 is also
        // checked but disabled. An even row therefore mirrors the odd id just below it, and even
        // rows get no listener.
        if (id % 2 == 0) {
            holder.rbId.setEnabled(false);
            holder.llItem.setBackgroundColor(Color.GRAY);
            holder.rbId.setChecked(id == Machine.getInstance().singleTestClientId + 1);
        } else {
            holder.rbId.setEnabled(true);
            holder.llItem.setBackgroundColor(Color.TRANSPARENT);
            holder.rbId.setChecked(id == Machine.getInstance().singleTestClientId);
            holder.rbId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked && mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(id);
                    }
                }
            });
        }

    }
}
