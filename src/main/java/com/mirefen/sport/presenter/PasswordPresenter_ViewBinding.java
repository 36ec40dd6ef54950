/*
 * Connects PasswordPresenter's annotated fields to views in the given layout and sends both button
 * clicks to its onViewClicked. The constructor looks up each view by id and fails if one is
 * missing or of the wrong type. Each click is wrapped in a DebouncingOnClickListener, which
 * ignores rapid repeated taps. The button views are kept so unbind can detach their listeners
 * after clearing the presenter's fields.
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

public class PasswordPresenter_ViewBinding implements Unbinder {
  private PasswordPresenter target;

  private View viewBtnReset;

  private View viewBtnPwSure;

  @UiThread
  public PasswordPresenter_ViewBinding(final PasswordPresenter target, View source) {
    this.target = target;

    View view;
    target.etOldpsw = Utils.findRequiredViewAsType(source, R.id.et_oldpsw, "field 'etOldpsw'", EditText.class);
    target.tvTip1 = Utils.findRequiredViewAsType(source, R.id.tv_tip1, "field 'tvTip1'", TextView.class);
    target.tvTipError = Utils.findRequiredViewAsType(source, R.id.tv_tip_error, "field 'tvTipError'", TextView.class);
    target.etNewpsw = Utils.findRequiredViewAsType(source, R.id.et_newpsw, "field 'etNewpsw'", EditText.class);
    target.tvTip2 = Utils.findRequiredViewAsType(source, R.id.tv_tip2, "field 'tvTip2'", TextView.class);
    target.etConfirm = Utils.findRequiredViewAsType(source, R.id.et_confirm, "field 'etConfirm'", EditText.class);
    target.tvTip3 = Utils.findRequiredViewAsType(source, R.id.tv_tip3, "field 'tvTip3'", TextView.class);
    // Each button is looked up once, cast to its field type, kept for unbind and given a listener
    // that forwards to onViewClicked, which tells the two buttons apart by id.
    view = Utils.findRequiredView(source, R.id.btn_reset, "field 'btnReset' and method 'onViewClicked'");
    target.btnReset = Utils.castView(view, R.id.btn_reset, "field 'btnReset'", Button.class);
    viewBtnReset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pw_sure, "field 'btnPwSure' and method 'onViewClicked'");
    target.btnPwSure = Utils.castView(view, R.id.btn_pw_sure, "field 'btnPwSure'", Button.class);
    viewBtnPwSure = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PasswordPresenter target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etOldpsw = null;
    target.tvTip1 = null;
    target.tvTipError = null;
    target.etNewpsw = null;
    target.tvTip2 = null;
    target.etConfirm = null;
    target.tvTip3 = null;
    target.btnReset = null;
    target.btnPwSure = null;

    // Detaching the listeners stops later taps from calling into a presenter whose view fields are
    // now null.
    viewBtnReset.setOnClickListener(null);
    viewBtnReset = null;
    viewBtnPwSure.setOnClickListener(null);
    viewBtnPwSure = null;
  }
}
