/*
 * Binds WifiParametersSettingPresenter's view fields by resource id and routes clicks on the set
 * button to onViewClicked through a debouncing listener. unbind clears every field and the button
 * listener; a second call throws.
 */
package com.mirefen.sport.presenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mirefen.sport.R;

public class WifiParametersSettingPresenter_ViewBinding implements Unbinder {
  private WifiParametersSettingPresenter target;

  /**
   * Kept so that unbind can remove the click listener after the target's btnSet field has been
   * cleared.
   */
  private View btnSetView;

  @UiThread
  public WifiParametersSettingPresenter_ViewBinding(final WifiParametersSettingPresenter target,
      View source) {
    this.target = target;

    View view;
    target.etNetid = Utils.findRequiredViewAsType(source, R.id.et_netid, "field 'etNetid'", EditText.class);
    target.etDeviceid = Utils.findRequiredViewAsType(source, R.id.et_deviceid, "field 'etDeviceid'", TextView.class);
    target.etPower = Utils.findRequiredViewAsType(source, R.id.et_power, "field 'etPower'", TextView.class);
    target.etBaud = Utils.findRequiredViewAsType(source, R.id.et_baud, "field 'etBaud'", TextView.class);
    target.etChannel = Utils.findRequiredViewAsType(source, R.id.et_channel, "field 'etChannel'", EditText.class);
    // The button is looked up as a plain View first because the same reference is needed both for
    // the cast into btnSet and for attaching the listener.
    view = Utils.findRequiredView(source, R.id.btn_set, "field 'btnSet' and method 'onViewClicked'");
    target.btnSet = Utils.castView(view, R.id.btn_set, "field 'btnSet'", Button.class);
    btnSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.tvSend = Utils.findRequiredViewAsType(source, R.id.tv_send, "field 'tvSend'", TextView.class);
    target.tvGet = Utils.findRequiredViewAsType(source, R.id.tv_get, "field 'tvGet'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WifiParametersSettingPresenter target = this.target;
    // Clearing target first makes a repeated unbind fail here instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etNetid = null;
    target.etDeviceid = null;
    target.etPower = null;
    target.etBaud = null;
    target.etChannel = null;
    target.btnSet = null;
    target.tvSend = null;
    target.tvGet = null;

    btnSetView.setOnClickListener(null);
    btnSetView = null;
  }
}
