/*
 * Shows the client ids as radio buttons in item_select_client_id rows and checks the one equal to
 * Machine's singleTestClientId. Checking a button reports its id to the listener. The adapter
 * writes nothing back to Machine, so the checked row follows that field only after the owner
 * changes it and rebinds.
 */
package com.mirefen.sport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;

import java.util.List;

/**
 * Single-choice list of client ids; the checked one is Machine's single test client id.
 */
public class ItemSelectClientIDRecyclerViewAdapter extends RecyclerView.Adapter<ItemSelectClientIDRecyclerViewAdapter.ViewHolder> {

    protected List<Integer> mValues;
    /**
     * Optional; when null, checking a button changes only how it looks.
     */
    protected OnItemClickListener mOnItemClickListener;

    public ItemSelectClientIDRecyclerViewAdapter(List<Integer> items) {
        mValues = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_client_id, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int id = mValues.get(position);
        holder.rbId.setText(String.valueOf(id));
        // Cleared first so restoring a recycled row does not report a pick.
        holder.rbId.setOnCheckedChangeListener(null);
        holder.rbId.setChecked(id == Machine.getInstance().singleTestClientId);
        holder.rbId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change to checked is reported and an uncheck is ignored, so one pick
                // gives exactly one call.
                if (isChecked && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(id);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // mValues must not be null; unlike the other adapters here, there is no null check.
        return mValues.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int id);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ll_item)
        LinearLayout llItem;
        @BindView(R.id.rb_id)
        RadioButton rbId;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
