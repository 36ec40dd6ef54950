/*
 * Reuses the backup file list binding for restore and only swaps the item button label to the
 * recovery string.
 */
package com.mirefen.sport.adapter;

import com.mirefen.sport.R;

import java.io.File;
import java.util.List;

public class OneKeyRecoveryRecyclerViewAdapter extends OneKeyBackupRecyclerViewAdapter {

    public OneKeyRecoveryRecyclerViewAdapter(List<File> items) {
        super(items);
    }

    @Override
    public void onBindViewHolder(OneKeyBackupRecyclerViewAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Runs after super so this label replaces the one the parent binding set.
        holder.btnItem.setText(mContext.getString(R.string.ui_recovery));
    }
}
