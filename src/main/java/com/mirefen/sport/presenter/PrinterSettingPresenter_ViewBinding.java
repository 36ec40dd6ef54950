/*
 * Connects PrinterSettingPresenter's seven view fields to the views with matching ids inside a
 * root view, and sets them back to null on unbind. The constructor has to run before the presenter
 * touches any field, and unbind may be called only once.
 */
package com.mirefen.sport.presenter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mirefen.sport.R;

public class PrinterSettingPresenter_ViewBinding implements Unbinder {
  private PrinterSettingPresenter target;

  @UiThread
  public PrinterSettingPresenter_ViewBinding(PrinterSettingPresenter target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing from source or the view
    // has a different type, so a layout lacking any of these ids cannot be bound.
    target.cbAutoPrint = Utils.findRequiredViewAsType(source, R.id.cb_auto_print, "field 'cbAutoPrint'", CheckBox.class);
    target.rbUsbPrint = Utils.findRequiredViewAsType(source, R.id.rb_usb_print, "field 'rbUsbPrint'", RadioButton.class);
    target.rbBthPrint = Utils.findRequiredViewAsType(source, R.id.rb_bth_print, "field 'rbBthPrint'", RadioButton.class);
    target.rbSerialPrint = Utils.findRequiredViewAsType(source, R.id.rb_serial_print, "field 'rbSerialPrint'", RadioButton.class);
    target.spPrintSerial = Utils.findRequiredViewAsType(source, R.id.sp_print_serial, "field 'spPrintSerial'", AppCompatSpinner.class);
    target.rgPrint = Utils.findRequiredViewAsType(source, R.id.rg_print, "field 'rgPrint'", RadioGroup.class);
    target.btnSerialPrintTest = Utils.findRequiredViewAsType(source, R.id.btn_serial_print_test, "field 'btnSerialPrintTest'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrinterSettingPresenter target = this.target;
    // Clearing target below makes a second unbind fail here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields means the presenter no longer refers to these views once the screen is
    // gone.
    target.cbAutoPrint = null;
    target.rbUsbPrint = null;
    target.rbBthPrint = null;
    target.rbSerialPrint = null;
    target.spPrintSerial = null;
    target.rgPrint = null;
    target.btnSerialPrintTest = null;
  }
}
