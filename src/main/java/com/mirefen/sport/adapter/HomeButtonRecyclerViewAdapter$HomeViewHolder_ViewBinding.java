/*
 * Binds and clears the four views of a home-screen button holder: the constructor finds the icon
 * view, ring layout, name text and whole-row layout by id and stores them on the holder, and
 * unbind sets them back to null. A second unbind throws IllegalStateException.
 */
package com.mirefen.sport.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mirefen.sport.R;

public class HomeButtonRecyclerViewAdapter$HomeViewHolder_ViewBinding implements Unbinder {
  private HomeButtonRecyclerViewAdapter.HomeViewHolder target;

  @UiThread
  public HomeButtonRecyclerViewAdapter$HomeViewHolder_ViewBinding(
      HomeButtonRecyclerViewAdapter.HomeViewHolder target, View source) {
    this.target = target;

    // button is found without a type check because the holder keeps it as a plain View.
    target.button = Utils.findRequiredView(source, R.id.button, "field 'button'");
    target.rlButton = Utils.findRequiredViewAsType(source, R.id.rl_button, "field 'rlButton'", RelativeLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.rlHomeItem = Utils.findRequiredViewAsType(source, R.id.rl_home_item, "field 'rlHomeItem'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeButtonRecyclerViewAdapter.HomeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that a repeated unbind is caught by the check
    // above.
    this.target = null;

    target.button = null;
    target.rlButton = null;
    target.tvName = null;
    target.rlHomeItem = null;
  }
}
