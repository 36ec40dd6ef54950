/*
 * View holder for the easyadapter list. Each row inflates item_popname and shows its String item
 * unchanged in tv_name, so the list displays exactly the strings it is given.
 */
package com.mirefen.sport.dialog;

import android.view.View;
import android.widget.TextView;

import com.mirefen.sport.R;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.item_popname)
public class PopHolder extends ItemViewHolder<String> {
    @ViewId(R.id.tv_name)
    TextView tv_name;

    public PopHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(String item, PositionInfo positionInfo) {
        tv_name.setText(item);
    }
}
