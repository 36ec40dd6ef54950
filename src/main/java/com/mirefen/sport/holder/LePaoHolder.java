package com.mirefen.sport.holder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.lepao.SetItem;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

/**
 * A SetItem with an empty et value is a boolean switch saved under its tag; otherwise it is an
 * editable text field.
 */
@LayoutId(R.layout.item_lpset)
public class LePaoHolder extends ItemViewHolder<SetItem> {
  @ViewId(R.id.tv_name)
  TextView tv_name;
  @ViewId(R.id.sw_check)
  Switch sw_check;
  @ViewId(R.id.et_time)
  EditText et_time;


  public LePaoHolder(View view) {
    super(view);
  }

  @Override
  public void onSetValues(final SetItem item, PositionInfo positionInfo) {
    tv_name.setText(item.getName());
    if (StringUtils.isEmpty(item.getEt())) {
      sw_check.setVisibility(View.VISIBLE);
      et_time.setVisibility(View.INVISIBLE);
      // The checked state is set before the listener is attached, so a recycled switch's old
      // listener can still fire and write this value under the previous item's tag.
      sw_check.setChecked(item.isCheck());
      sw_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
          // Each toggle is written straight to SharedPreferences under the item's tag, with no
          // separate save step.
          SPUtils.getInstance().put(item.getTag(), b);
        }
      });
    } else {
      sw_check.setVisibility(View.INVISIBLE);
      et_time.setVisibility(View.VISIBLE);
      et_time.setText(item.getEt());
      // addTextChangedListener adds rather than replaces, so a recycled view keeps earlier
      // watchers, and setText above has already fired them with the new text.
      et_time.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
          // Only the in-memory item is updated; saving the edited value happens elsewhere.
          item.setEt(et_time.getText().toString());
        }
      });

    }


  }
}
