/*
 * Shows a ButtonItem as an icon and a label in the item_datamanage layout and reports taps on the
 * row through the listener interface it declares. The listener is fetched once in onSetListeners,
 * and each bind attaches a click handler that passes the bound item to it.
 */
package com.mirefen.sport.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirefen.sport.R;
import com.mirefen.sport.bean.ButtonItem;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.item_datamanage)
public class DataManageHolder extends ItemViewHolder<ButtonItem> {
  @ViewId(R.id.iv_icon)
  ImageView iv_icon;
  @ViewId(R.id.tv_name)
  TextView tv_name;
  @ViewId(R.id.ll_click)
  LinearLayout ll_click;

  OnItemOnClickListener itemOnClickListener;

  public DataManageHolder(View view) {
    super(view);
  }

  @Override
  public void onSetValues(final ButtonItem item, PositionInfo positionInfo) {
    iv_icon.setBackgroundResource(item.getImgId());
    tv_name.setText(item.getName());
    ll_click.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // A fresh handler is set on every bind so it captures the current item. The null check
            // covers a getListener that returned null, and in that case a tap does nothing.
            if (itemOnClickListener != null) {
              itemOnClickListener.onItemOnClickListener(item);
            }
          }
        });
  }

  @Override
  public void onSetListeners() {
    itemOnClickListener = (OnItemOnClickListener) getListener();
  }

  public interface OnItemOnClickListener {
    void onItemOnClickListener(ButtonItem item);
  }
}
