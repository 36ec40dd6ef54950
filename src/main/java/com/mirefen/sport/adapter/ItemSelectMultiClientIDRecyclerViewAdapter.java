/*
 * Multi-select list of client ids shown as check boxes. Each box's checked state is read from
 * Machine's set of client ids. Each toggle is passed to the OnItemClickListener as the id and its
 * new state. The adapter never changes that set itself, so the listener must update it, or the
 * check reverts on the next bind. Subclasses override onBindViewHolder to change the row label and
 * keep this same flow.
 */
package com.mirefen.sport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;

import java.util.List;

public class ItemSelectMultiClientIDRecyclerViewAdapter extends RecyclerView.Adapter<ItemSelectMultiClientIDRecyclerViewAdapter.ViewHolder> {

    protected List<Integer> mValues;
    /**
     * Optional. While this is null, toggles are dropped without any report.
     */
    protected OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public ItemSelectMultiClientIDRecyclerViewAdapter(List<Integer> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_multi_client_id, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final int id = mValues.get(position);
        holder.cbId.setText(String.valueOf(id));
        // Detach the previous bind's listener first. That listener captured another id, so without
        // this step, setChecked below would report a false toggle of that id.
        holder.cbId.setOnCheckedChangeListener(null);
        // The set holds ids as strings, so the int id is converted before the lookup. For example,
        // id 7 is checked only if "7" is in the set.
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

    public interface OnItemClickListener {
        void onItemClick(int id, boolean isSelect);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cb_id) CheckBox cbId;
        @BindView(R.id.ll_item) LinearLayout llItem;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @OnClick({R.id.ll_item, R.id.cb_id})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_item:

                break;
            case R.id.cb_id:
                break;
        }
    }
}
