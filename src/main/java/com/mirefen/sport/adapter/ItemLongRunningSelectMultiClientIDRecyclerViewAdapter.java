/*
 * Lists VestInfo records as check box rows, each labelled with its num and card, and saves a row's
 * check state straight to the database. onCreateViewHolder inflates the shared multi-select row
 * layout. onBindViewHolder fills that layout from the list and writes each toggle back through the
 * VestInfo DAO with insertOrReplace. The constructor stores the caller's list reference, so the
 * adapter always shows that list as it currently stands.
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
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.VestInfo;

import java.util.List;

public class ItemLongRunningSelectMultiClientIDRecyclerViewAdapter extends RecyclerView.Adapter<ItemLongRunningSelectMultiClientIDRecyclerViewAdapter.ViewHolder> {

    protected List<VestInfo> mValues;

    public ItemLongRunningSelectMultiClientIDRecyclerViewAdapter(List<VestInfo> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_multi_client_id, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final VestInfo vestInfo = mValues.get(position);
        holder.vestInfo = vestInfo;
        // Example: num 3 and card 1001 give the label " 3   1001", with one leading space and
        // three spaces between the values.
        String s = String.format(" %s   %s", vestInfo.num, vestInfo.card);
        holder.cbId.setText(s);
        // A recycled holder still carries the listener from its previous bind. Without removing it
        // first, restoring isUse below would fire that listener and cause a needless database
        // write.
        holder.cbId.setOnCheckedChangeListener(null);
        holder.cbId.setChecked(vestInfo.isUse);
        holder.cbId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is updated on the record first and then persisted with insertOrReplace,
                // so the stored row matches the check box.
                holder.vestInfo.setIsUse(isChecked);
                MyDBUtils.getDaoSession().getVestInfoDao().insertOrReplace(holder.vestInfo);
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

        VestInfo vestInfo;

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
