/*
 * Connects DataManagerFragment's view fields to the views of an inflated layout and clears them
 * again. The constructor looks up each required view by id in the source view, checks its type and
 * assigns it to the field. unbind drops the fragment reference and nulls every field it set.
 */
package com.mirefen.sport.frgment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mirefen.sport.R;

public class DataManagerFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind; null afterwards, which marks the bindings as cleared.
   */
  private DataManagerFragment target;

  @UiThread
  public DataManagerFragment_ViewBinding(DataManagerFragment target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or has another view type; the quoted field name goes
    // into the error message.
    target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
    target.tvStorage = Utils.findRequiredViewAsType(source, R.id.tv_storage, "field 'tvStorage'", TextView.class);
    target.tvInsertNum = Utils.findRequiredViewAsType(source, R.id.tv_insertNum, "field 'tvInsertNum'", TextView.class);
    target.tvTempNum = Utils.findRequiredViewAsType(source, R.id.tv_tempNum, "field 'tvTempNum'", TextView.class);
    target.tvTotalNum = Utils.findRequiredViewAsType(source, R.id.tv_totalNum, "field 'tvTotalNum'", TextView.class);
    target.rlArc = Utils.findRequiredViewAsType(source, R.id.rl_arc, "field 'rlArc'", RelativeLayout.class);
    target.rlDiskInfo = Utils.findRequiredViewAsType(source, R.id.rl_disk_info, "field 'rlDiskInfo'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DataManagerFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLeft = null;
    target.tvStorage = null;
    target.tvInsertNum = null;
    target.tvTempNum = null;
    target.tvTotalNum = null;
    target.rlArc = null;
    target.rlDiskInfo = null;
    target.recyclerView = null;
  }
}
