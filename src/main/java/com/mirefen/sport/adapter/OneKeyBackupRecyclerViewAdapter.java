/*
 * Lists files, showing each file's name and a button labelled with the ui_remove string. On a
 * click the adapter only reports the row's current position to the listener; what happens to the
 * file is up to that listener. getName and getButtonText are protected, so a subclass can change
 * the row text while keeping the binding and click logic.
 */
package com.mirefen.sport.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mirefen.sport.R;

import java.io.File;
import java.util.List;

/**
 * Backup files, one row each with a button; the button reports the row position (the backup
 * dialog deletes that file).
 */
public class OneKeyBackupRecyclerViewAdapter extends RecyclerView.Adapter<OneKeyBackupRecyclerViewAdapter.ViewHolder> {
    /**
     * Held by reference; the owner must call a notify method after changing it.
     */
    protected List<File> list;
    /**
     * Set when the first row is created; getButtonText reads it, so it must not run before
     * onCreateViewHolder.
     */
    protected Context mContext;
    protected OnItemClickListener mOnItemClickListener;

    public OneKeyBackupRecyclerViewAdapter(List<File> items) {
        list = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_one_key_backup, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tvName.setText(getName(position));
        holder.btnItem.setText(getButtonText());
        // The position is read when the click happens, through getAdapterPosition, instead of
        // being captured at bind time. It therefore stays correct after rows are inserted or
        // removed. For a row already removed but still on screen it is RecyclerView.NO_POSITION
        // (-1), and the listener receives -1.
        holder.btnItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    protected String getName(int position) {
        // Shows only the file name, not its path.
        return list.get(position).getName();
    }

    protected String getButtonText() {
        return mContext.getString(R.string.ui_remove);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.btn_item)
        Button btnItem;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
