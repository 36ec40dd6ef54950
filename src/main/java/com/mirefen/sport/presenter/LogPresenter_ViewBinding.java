/*
 * Connects the three TextView fields of LogPresenter to the views with matching ids under source;
 * unbind sets them back to null.
 */
package com.mirefen.sport.presenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mirefen.sport.R;

public class LogPresenter_ViewBinding implements Unbinder {
  private LogPresenter target;

  @UiThread
  public LogPresenter_ViewBinding(LogPresenter target, View source) {
    this.target = target;

    target.tvSendLog = Utils.findRequiredViewAsType(source, R.id.tv_send_log, "field 'tvSendLog'", TextView.class);
    target.tvReceiveLog = Utils.findRequiredViewAsType(source, R.id.tv_receive_log, "field 'tvReceiveLog'", TextView.class);
    target.tvLed = Utils.findRequiredViewAsType(source, R.id.tv_led, "field 'tvLed'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LogPresenter target = this.target;
    // A second unbind throws IllegalStateException, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSendLog = null;
    target.tvReceiveLog = null;
    target.tvLed = null;
  }
}
