/*
 * Base adapter that shows a list of ButtonItem rows as buttons and reports clicks on them. The
 * list given to a constructor is kept by reference and read on every bind and count, so code that
 * swaps or edits it must notify the adapter. Each row's click listener reads holder.item when the
 * click happens, so it reports the item that holder was last bound to. Two callbacks can be set,
 * an id callback from the constructor and an item callback from the constructor or
 * setOnItemClickListener, and both fire when present, the id one first.
 */
package com.mirefen.sport.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.mirefen.sport.bean.ButtonItem;

import java.util.List;

public abstract class AbstractButtonRecyclerViewAdapter extends RecyclerView.Adapter<AbstractButtonRecyclerViewAdapter.ViewHolder> {

    protected List<ButtonItem> mValues;
    protected ClickListener mClickListener;

    /**
     * Replaces any item callback given to the constructor; rows bound earlier use the new one too,
     * since their listener reads this field at click time.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    protected OnItemClickListener mOnItemClickListener;

    /**
     * 点击时回调整个条目
     *
     * @param items
     * @param itemClickListener
     */
    public AbstractButtonRecyclerViewAdapter(List<ButtonItem> items, OnItemClickListener itemClickListener) {
        mValues = items;
        mOnItemClickListener = itemClickListener;
    }

    /**
     * 点击时通过ID回调
     *
     * @param items         数据
     * @param clickListener 点击回调接口
     */
    public AbstractButtonRecyclerViewAdapter(List<ButtonItem> items, ClickListener clickListener) {
        mValues = items;
        mClickListener = clickListener;
    }

    public AbstractButtonRecyclerViewAdapter(List<ButtonItem> items) {
        mValues = items;
    }

    @Override
    public void onBindViewHolder(final AbstractButtonRecyclerViewAdapter.ViewHolder holder, int position) {
        // The item is looked up by position, so position must be below getItemCount.
        holder.item = mValues.get(position);
        holder.button.setText(mValues.get(position).name);

        // Only a positive resource id counts as an icon; 0 or a negative id takes the branch that
        // clears the icon.
        if (holder.item.imgId > 0) {
            Drawable icon = holder.button.getContext().getResources().getDrawable(holder.item.imgId);
            // setCompoundDrawables draws nothing unless bounds are set, so a fixed 80 by 80 pixel
            // box is given here.
            icon.setBounds(0, 0, 80, 80);
            // A recycled holder keeps its old icon, so a row without an icon clears it below.
            holder.button.setCompoundDrawables(null, icon, null, null);//上边
        } else {
            holder.button.setCompoundDrawables(null, null, null, null);
        }

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onCallBack(holder.item.id);
                }

                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.item);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ButtonItem item;
        public Button button;

        public ViewHolder(View view) {
            super(view);
            // When the root view is not a Button, button stays null and the base onBindViewHolder
            // fails on setText, so such layouts need a subclass that overrides the bind.
            if (view instanceof Button) {
                button = (Button) view;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface ClickListener {
        void onCallBack(int id);
    }

    public interface OnItemClickListener {
        void onItemClick(ButtonItem item);
    }
}
