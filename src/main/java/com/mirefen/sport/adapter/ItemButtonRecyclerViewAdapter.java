/*
 * Plain button list: inflates item_button rows and leaves binding and click dispatch to the base
 * adapter, with one constructor for each callback style (item, id, or none). The base bind writes
 * to holder.button, so the root of item_button must be a Button or binding fails on a null button.
 */
package com.mirefen.sport.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.ButtonItem;

import java.util.List;

/**
 * 功能：按钮列表
 */
public class ItemButtonRecyclerViewAdapter extends AbstractButtonRecyclerViewAdapter {
    public ItemButtonRecyclerViewAdapter(List<ButtonItem> items, OnItemClickListener itemClickListener) {
        super(items, itemClickListener);
    }

    public ItemButtonRecyclerViewAdapter(List<ButtonItem> items, ClickListener clickListener) {
        super(items, clickListener);
    }

    public ItemButtonRecyclerViewAdapter(List<ButtonItem> items) {
        super(items);
    }

    @Override
    public AbstractButtonRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_button, parent, false);
        // Uses the base holder as it is, which keeps the root view only when that view is a
        // Button.
        return new AbstractButtonRecyclerViewAdapter.ViewHolder(view);
    }
}
