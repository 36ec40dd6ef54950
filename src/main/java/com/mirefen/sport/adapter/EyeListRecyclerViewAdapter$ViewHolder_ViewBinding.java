/*
 * Binds and clears the two views of an EyeListRecyclerViewAdapter row holder: the constructor
 * finds the E-shape container and the length text by id and type and stores them on the holder,
 * and unbind sets them back to null. unbind may run only once; a second call throws
 * IllegalStateException because the target is already gone.
 */
package com.mirefen.sport.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mirefen.sport.R;

public class EyeListRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private EyeListRecyclerViewAdapter.ViewHolder target;

  @UiThread
  public EyeListRecyclerViewAdapter$ViewHolder_ViewBinding(EyeListRecyclerViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type, so the row
    // layout must contain both views.
    target.llItemE = Utils.findRequiredViewAsType(source, R.id.ll_item_e, "field 'llItemE'", LinearLayout.class);
    target.tvLength = Utils.findRequiredViewAsType(source, R.id.tv_length, "field 'tvLength'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EyeListRecyclerViewAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llItemE = null;
    target.tvLength = null;
  }
}
