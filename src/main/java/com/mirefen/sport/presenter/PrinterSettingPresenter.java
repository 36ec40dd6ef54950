/*
 * Binds the printer settings screen to the shared Machine settings: an auto-print checkbox, a
 * radio group choosing serial (1), USB (2) or Bluetooth (3) printing, a spinner of candidate
 * serial ports and a test-print button. init shows the stored values first and attaches listeners
 * only after that. It then fills the spinner once the tty port list is known, loading that list
 * through Constant.initSerial first if it is still null. Choosing serial printing probes the
 * candidate ports with AutoCheckSerialPrinter, then stores and selects the port that answers;
 * picking a spinner entry stores that port directly unless it is the command port.
 */
package com.mirefen.sport.presenter;

import android.serial.SerialPort;
import android.serial.SerialPortManager;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.frgment.BaseFragment;
import com.mirefen.sport.print.AutoCheckSerialPrinter;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class PrinterSettingPresenter extends BasePresenter implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, View.OnClickListener {
    @BindView(R.id.cb_auto_print)
    CheckBox cbAutoPrint;
    @BindView(R.id.rb_usb_print)
    RadioButton rbUsbPrint;
    @BindView(R.id.rb_bth_print)
    RadioButton rbBthPrint;
    @BindView(R.id.rb_serial_print)
    RadioButton rbSerialPrint;
    @BindView(R.id.sp_print_serial)
    AppCompatSpinner spPrintSerial;
    @BindView(R.id.rg_print)
    RadioGroup rgPrint;
    @BindView(R.id.btn_serial_print_test)
    Button btnSerialPrintTest;
    /**
     * Candidate print ports, filled by initPrint and null until then, which the serial-radio and
     * test-button handlers check for; spinner positions are used directly as indexes into this
     * array.
     */
    Object[] serialArray;

    public PrinterSettingPresenter(BaseFragment frg, View view) {
        super(frg, view);
    }

    @Override
    public void init() {
        cbAutoPrint.setChecked(Machine.getInstance().isAutoPrint);
        // A printType other than 1, 2 or 3 leaves every radio button unchecked.
        switch (Machine.getInstance().printType) {
            case 1:
                rbSerialPrint.setChecked(true);
                break;
            case 2:
                rbUsbPrint.setChecked(true);
                break;
            case 3:
                rbBthPrint.setChecked(true);
                break;
        }

        // Listeners go on only after the stored state has been shown; attached earlier, the
        // setChecked calls above would fire them, rewriting Machine settings and, for serial,
        // starting a port scan.
        cbAutoPrint.setOnCheckedChangeListener(this);
        rgPrint.setOnCheckedChangeListener(this);
        // The tty list may not be loaded yet; in that case initPrint runs from the callback, so
        // the spinner is never built from a null set.
        if (Constant.sTtySerialSet == null) {
            Constant.initSerial(new Constant.InitSerialCallBack() {
                @Override
                public void initFinish() {
                    initPrint();
                }
            });
        } else
            initPrint();
    }

    /**
     * Copies the shared tty set into a new HashSet so the removals do not touch it, then drops the
     * RFID and command ports; for example {ttyS0, ttyS1, ttyS3} with cmdSerial ttyS1 and
     * rfidSerial ttyS3 leaves only ttyS0. HashSet order is unspecified, so spinner order can
     * differ between runs.
     */
    private void initPrint() {
        Set<String> set = new HashSet<>();
        set.addAll(Constant.sTtySerialSet);
        set.remove(Machine.getInstance().rfidSerial);
        set.remove(Machine.getInstance().cmdSerial);
        serialArray = set.toArray();
        SpinnerPresenterUtils.setSpinner(mContext, spPrintSerial, serialArray, Machine.getInstance().printSerial);
        // Attached here rather than in init because both handlers read serialArray, which exists
        // only from this point.
        spPrintSerial.setOnItemSelectedListener(this);
        btnSerialPrintTest.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each checkbox change is written to Machine at once; there is no separate save step.
        Machine.getInstance().setAutoPrint(isChecked);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_usb_print:
                Machine.getInstance().setPrintType(2);
                break;
            case R.id.rb_bth_print:
                Machine.getInstance().setPrintType(3);
                // Bluetooth also switches to the Bluetooth printer fragment.
                frg.showFragmentById(R.id.button_bluetooth_printer);
                break;
            case R.id.rb_serial_print:
                Machine.getInstance().setPrintType(1);
                // With no candidate ports the serial type is still saved, but no scan runs.
                if (serialArray != null && serialArray.length > 0) {
                    // A single candidate is selected right away, so the spinner shows it before
                    // the scan result arrives.
                    if (serialArray.length == 1 && !serialArray[0].toString().equals(Machine.getInstance().cmdSerial))
                        spPrintSerial.setSelection(0);
                    // The scanner takes a set of port names, so the array entries are turned back
                    // into strings.
                    Set<String> set = new HashSet<>();
                    for (Object o : serialArray)
                        set.add(o.toString());
                    // The loading indicator stays up until onSuccess or onFailed hides it.
                    frg.showLoading();
                    String msg = mContext.getString(R.string.checking);
                    frg.refresh(msg);
                    new AutoCheckSerialPrinter().setCheckSerialPrinterCallBack(new AutoCheckSerialPrinter.CheckSerialPrinterCallBack() {
                        @Override
                        public void onProgress(String msg) {

                        }

                        @Override
                        public void onSuccess(String path) {
                            frg.hideLoading();
                            Machine.getInstance().setPrintSerial(path);
                            XLog.i("find printer success, path:" + path);
                            ToastUtils.showShort(String.format(MyApplication.getContext().getString(R.string.fm_check_printer), path));
                            // Finds the detected path in serialArray and selects that index; a
                            // path that is not in the array leaves the selection unchanged.
                            for (int i = 0; i < serialArray.length; i++) {
                                if (serialArray[i].toString().equals(path)) {
                                    spPrintSerial.setSelection(i);
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onFailed() {
                            XLog.i("not found serial printer");
                            frg.hideLoading();
                            ToastUtils.showShort(MyApplication.getContext().getString(R.string.not_found_serial_printer));
                        }
                    }).startAutoCheck(set);
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The command port is refused with a toast, and printSerial keeps its previous value.
        if (serialArray[position].toString().equals(Machine.getInstance().cmdSerial)) {
            ToastUtils.showShort(R.string.msg_serial_cmd_use);
            return;
        }
        XLog.i("select print serial:" + serialArray[position]);
        Machine.getInstance().setPrintSerial(serialArray[position].toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        // Test print: opens the selected port at 9600 baud, writes the port's own name followed by
        // two blank lines, waits 10 ms and closes the port.
        if (v.getId() == R.id.btn_serial_print_test) {
            if (serialArray != null && spPrintSerial.getSelectedItem() != null) {
                String serial = spPrintSerial.getSelectedItem().toString();
                SerialPortManager.init(serial, 9600);
                SerialPort sp = SerialPortManager.getInstance().getSerialPort(serial);
                // Writing is skipped when the port or its output stream could not be obtained; an
                // obtained port is still closed below.
                if (sp != null && sp.getOutputStream() != null) {
                    try {
                        sp.getOutputStream().write(serial.getBytes());
                        sp.getOutputStream().write("\r\n\r\n".getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (sp != null) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sp.close();
                }
                // The toast depends only on whether serialArray is empty, not on whether the write
                // succeeded.
                if (serialArray.length == 0)
                    ToastUtils.showShort(R.string.msg_print_serial_is_empty);
                else
                    ToastUtils.showShort(R.string.msg_print_finish);

            }
        }
    }

}
