/*
 * Assigns VolumePresenter's seek bar from the root view by id on construction and clears it on
 * unbind; a missing or wrongly typed view throws, and so does a second unbind.
 */
package com.mirefen.sport.presenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mirefen.sport.R;

public class VolumePresenter_ViewBinding implements Unbinder {
  private VolumePresenter target;

  @UiThread
  public VolumePresenter_ViewBinding(VolumePresenter target, View source) {
    this.target = target;

    target.sbVolume = Utils.findRequiredViewAsType(source, R.id.sb_volume, "field 'sbVolume'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VolumePresenter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the reference means the presenter no longer holds the seek bar after unbinding.
    target.sbVolume = null;
  }
}
