/*
 * Holder for the item_text_pair layout, with a name view and a value view bound by ButterKnife. It
 * is shared by the card score and storage adapters in this package.
 */
package com.mirefen.sport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mirefen.sport.R;

/**
 * Row of item_text_pair: a name on the left, a value on the right.
 */
public class TextPairViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_value)
    TextView tvValue;

    public TextPairViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    /**
     * Inflates the row without attaching it to the parent, as RecyclerView requires, while still
     * using the parent's layout params.
     */
    static TextPairViewHolder create(ViewGroup parent) {
        return new TextPairViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_text_pair, parent, false));
    }
}
