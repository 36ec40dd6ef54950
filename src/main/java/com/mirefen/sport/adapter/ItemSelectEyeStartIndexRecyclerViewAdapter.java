/*
 * Lists ten radio rows, reusing the client-id row layout and holder. Row position p stands for
 * eye-chart index 3 + p and is labelled with that entry of EyesCheckPresenter.tables[0], to one
 * decimal. The row whose index equals Machine's eyeStartIndex is checked. Picking a row saves the
 * index to preferences and redraws every row, so the old choice clears once Machine's field
 * follows the saved value.
 */
package com.mirefen.sport.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.presenter.EyesCheckPresenter;

import common.lib.utils.PrefUtils;

/**
 * Picks the vision level the eye test starts at. Start indexes 3..12 of the eye chart stand for
 * 5.0 down to 4.1; the choice is saved under key_eye_start_index, whose listeners follow it.
 */
public class ItemSelectEyeStartIndexRecyclerViewAdapter extends android.support.v7.widget.RecyclerView.Adapter<ItemSelectClientIDRecyclerViewAdapter.ViewHolder> {
    private static final int FIRST = 3;
    private static final int COUNT = 10;

    @Override
    public ItemSelectClientIDRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_client_id, parent, false);
        return new ItemSelectClientIDRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemSelectClientIDRecyclerViewAdapter.ViewHolder holder, int position) {
        final int index = FIRST + position;
        // For example, position 0 gives index 3 and position 9 gives index 12. String.format uses
        // the default locale, so the decimal mark may be a comma.
        holder.rbId.setText(String.format("%.1f", EyesCheckPresenter.tables[0][index]));
        holder.rbId.setOnCheckedChangeListener(null);
        holder.rbId.setChecked(index == Machine.getInstance().eyeStartIndex);
        holder.rbId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PrefUtils.saveIntForKey("key_eye_start_index", index);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return COUNT;
    }
}
