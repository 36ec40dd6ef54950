/*
 * Wires the view holder's four view fields to views found by id in the item layout and releases
 * them on unbind.
 */
package com.mirefen.sport.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mirefen.sport.R;

public class SelectCustomExportExcelRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SelectCustomExportExcelRecyclerViewAdapter.ViewHolder target;

  @UiThread
  public SelectCustomExportExcelRecyclerViewAdapter$ViewHolder_ViewBinding(SelectCustomExportExcelRecyclerViewAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is absent from the layout or the
    // view is not of the expected type.
    target.tvCnName = Utils.findRequiredViewAsType(source, R.id.tv_cn_name, "field 'tvCnName'", TextView.class);
    target.tvDbName = Utils.findRequiredViewAsType(source, R.id.tv_db_name, "field 'tvDbName'", TextView.class);
    target.cbItem = Utils.findRequiredViewAsType(source, R.id.cb_item, "field 'cbItem'", CheckBox.class);
    target.llItem = Utils.findRequiredViewAsType(source, R.id.ll_item, "field 'llItem'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCustomExportExcelRecyclerViewAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first unbind already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference first, and the holder's fields are then nulled so the
    // holder no longer points at the views.
    this.target = null;

    target.tvCnName = null;
    target.tvDbName = null;
    target.cbItem = null;
    target.llItem = null;
  }
}
