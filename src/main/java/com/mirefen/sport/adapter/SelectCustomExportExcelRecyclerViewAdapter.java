/*
 * Lists database columns by Chinese name and column name in checkable rows for choosing what goes
 * into an Excel export. The first three rows are locked checked and grey. Other rows take their
 * state from mCheckedNames, which each check change updates and reports to the listener. Tapping a
 * row toggles its checkbox. When Machine's remember option is on, remembered names get checked at
 * bind time.
 */
package com.mirefen.sport.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.MyDbProperty;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectCustomExportExcelRecyclerViewAdapter extends RecyclerView.Adapter<SelectCustomExportExcelRecyclerViewAdapter.ViewHolder> {
    protected OnItemClickListener mOnItemClickListener;
    protected List<MyDbProperty> mValues;
    /**
     * Captured from the first bound row so unlocked rows can restore the original look after a
     * recycled view was greyed as a locked row.
     */
    private Drawable backgroundDrawable;
    /**
     * Keyed by property name so checked state survives view recycling; each bind rereads it.
     */
    private final Set<String> mCheckedNames = new HashSet<>();

    public interface OnItemClickListener {
        /**
         * Receives the property and its new checked state on each check change made while a
         * listener is attached.
         */
        void onItemClick(MyDbProperty myDbProperty, boolean isSelected);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ll_item)
        LinearLayout llItem;
        @BindView(R.id.cb_item)
        CheckBox cbItem;
        @BindView(R.id.tv_cn_name)
        TextView tvCnName;
        @BindView(R.id.tv_db_name)
        TextView tvDbName;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

    }

    public SelectCustomExportExcelRecyclerViewAdapter(List<MyDbProperty> items) {
        mValues = items;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_export_to_excel, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MyDbProperty myDbProperty = mValues.get(position);
        holder.tvCnName.setText(myDbProperty.cnName);
        holder.tvDbName.setText(myDbProperty.columnName);

        if (backgroundDrawable == null) {
            backgroundDrawable = holder.llItem.getBackground();
        }
        // Detached before restoring state so setChecked on a recycled holder doesn't fire the
        // previous row's listener and add or remove the wrong name.
        holder.cbItem.setOnCheckedChangeListener(null);
        // Locked rows are checked while no listener is attached, so their names never enter
        // mCheckedNames or reach the listener.
        if (position < 3) {
            holder.cbItem.setChecked(true);
            holder.cbItem.setEnabled(false);
            holder.llItem.setEnabled(false);
            holder.llItem.setBackgroundColor(Color.GRAY);
        } else {
            holder.cbItem.setChecked(mCheckedNames.contains(myDbProperty.name));
            holder.cbItem.setEnabled(true);
            holder.llItem.setEnabled(true);
            holder.llItem.setBackground(backgroundDrawable);
        }

        holder.cbItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCheckedNames.add(myDbProperty.name);
                } else {
                    mCheckedNames.remove(myDbProperty.name);
                }
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(myDbProperty, isChecked);
                }
            }
        });

        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling goes through the checkbox's listener, so row taps and checkbox taps
                // update state the same way; the disabled locked rows don't react to taps.
                holder.cbItem.setChecked(!holder.cbItem.isChecked());
            }
        });

        // 记住上一次的设置
        if (Machine.getInstance().isRemLastExcelSelect && (Machine.getInstance().remExcelSelectSet != null)
                && Machine.getInstance().remExcelSelectSet.contains(myDbProperty.name)) {
            // Runs after the listener is attached, so an unchecked remembered name is added to
            // mCheckedNames and reported once; later binds already show it checked and raise no
            // repeat callback.
            holder.cbItem.setChecked(true);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @OnClick({R.id.cb_id, R.id.ll_item})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cb_id:
                break;
            case R.id.ll_item:
                break;
        }
    }
}
