/*
 * Connects the five view fields of ICCardReaderSettingPresenter to the views with matching ids
 * under source. Any missing view, or one of the wrong type, fails with the named field in the
 * message. unbind sets the fields back to null.
 */
package com.mirefen.sport.presenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mirefen.sport.R;

public class ICCardReaderSettingPresenter_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; that is how a second unbind is detected.
   */
  private ICCardReaderSettingPresenter target;

  @UiThread
  public ICCardReaderSettingPresenter_ViewBinding(ICCardReaderSettingPresenter target,
      View source) {
    this.target = target;

    target.rgReadCardType = Utils.findRequiredViewAsType(source, R.id.rg_read_card_type, "field 'rgReadCardType'", RadioGroup.class);
    target.rbReadIccardNum = Utils.findRequiredViewAsType(source, R.id.rb_read_iccard_num, "field 'rbReadIccardNum'", RadioButton.class);
    target.rbReadIccardContent = Utils.findRequiredViewAsType(source, R.id.rb_read_iccard_content, "field 'rbReadIccardContent'", RadioButton.class);
    target.rbReadIdcardInside = Utils.findRequiredViewAsType(source, R.id.rb_read_idcard_inside, "field 'rbReadIdcardInside'", RadioButton.class);
    target.cbUsbReadIdCard = Utils.findRequiredViewAsType(source, R.id.cb_usb_read_idcard, "field 'cbUsbReadIdCard'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ICCardReaderSettingPresenter target = this.target;
    // Calling unbind a second time throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rgReadCardType = null;
    target.rbReadIccardNum = null;
    target.rbReadIccardContent = null;
    target.rbReadIdcardInside = null;
    target.cbUsbReadIdCard = null;
  }
}
