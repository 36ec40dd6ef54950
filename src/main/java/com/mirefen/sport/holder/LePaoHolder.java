/*
 * Renders one SetItem of the item_lpset layout as either an on/off switch or an editable text
 * field, depending on whether the item carries text. Switch changes are persisted straight to
 * SPUtils preferences under the item's tag, while edits in the text field are copied back into the
 * SetItem itself. The etWatcher field links successive binds of the same holder, so a recycled
 * field can drop the watcher of the item it showed before.
 */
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

@LayoutId(R.layout.item_lpset)
public class LePaoHolder extends ItemViewHolder<SetItem> {
  @ViewId(R.id.tv_name)
  TextView tv_name;
  @ViewId(R.id.sw_check)
  Switch sw_check;
  @ViewId(R.id.et_time)
  EditText et_time;
  /**
   * Holds the watcher attached by the latest text-field bind, and stays null until the first such
   * bind.
   */
  private TextWatcher etWatcher;


  public LePaoHolder(View view) {
    super(view);
  }

  @Override
  public void onSetValues(final SetItem item, PositionInfo positionInfo) {
    tv_name.setText(item.getName());
    // Null or empty text selects the switch. For example, an item with "" shows a switch and one
    // with "30" shows a field holding 30. INVISIBLE rather than GONE keeps the hidden control's
    // space in the row.
    if (StringUtils.isEmpty(item.getEt())) {
      sw_check.setVisibility(View.VISIBLE);
      et_time.setVisibility(View.INVISIBLE);
      // The old listener is cleared before the checked state is set, so a recycled switch does
      // not write this value under the previous item's tag.
      sw_check.setOnCheckedChangeListener(null);
      sw_check.setChecked(item.isCheck());
      sw_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
          SPUtils.getInstance().put(item.getTag(), b);
        }
      });
    } else {
      sw_check.setVisibility(View.INVISIBLE);
      et_time.setVisibility(View.VISIBLE);
      if (etWatcher != null) {
        et_time.removeTextChangedListener(etWatcher);
      }
      et_time.setText(item.getEt());
      // addTextChangedListener adds rather than replaces, so the earlier watcher is removed
      // before setText above and only this binding's watcher stays attached.
      etWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
          // Only the in-memory item is updated; nothing is written to preferences from this
          // branch.
          item.setEt(et_time.getText().toString());
        }
      };
      et_time.addTextChangedListener(etWatcher);

    }


  }
}
