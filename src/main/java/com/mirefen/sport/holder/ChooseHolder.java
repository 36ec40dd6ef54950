/*
 * Binds a Choose entity into one row of the item_choose layout, showing its name and id and
 * striping the row background by list position.
 */
package com.mirefen.sport.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirefen.sport.R;
import com.mirefen.sport.entity.Choose;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.item_choose)
public class ChooseHolder extends ItemViewHolder<Choose> {

    @ViewId(R.id.tv_id)
    TextView tv_id;
    @ViewId(R.id.tv_name)
    TextView tv_name;
    @ViewId(R.id.bg)
    LinearLayout bg;


    public ChooseHolder(View view) {
        super(view);
    }

    @Override
    public void onSetValues(Choose item, PositionInfo positionInfo) {
        tv_name.setText(item.getName());
        tv_id.setText(item.getId());
        // Even positions get grey and odd positions transparent, so rows 0, 2 and 4 are shaded.
        // The odd branch sets its colour explicitly so that a recycled view does not keep an
        // earlier grey.
        if (positionInfo.getPosition() % 2 == 0) {
            bg.setBackgroundColor(getContext().getResources().getColor(R.color.grey));
        } else {
            bg.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        }

    }
}
