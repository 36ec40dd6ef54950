/*
 * Displays a plain String as the only text of an item_name row, passing it unchanged to the single
 * TextView on each bind.
 */
package com.mirefen.sport.holder;

import android.view.View;
import android.widget.TextView;

import com.mirefen.sport.R;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.item_name)
public class NameHolder extends ItemViewHolder<String> {
  @ViewId(R.id.tv_name)
  TextView tv_name;

  public NameHolder(View view) {
    super(view);
  }

  @Override
  public void onSetValues(String item, PositionInfo positionInfo) {
    tv_name.setText(item);
  }
}
