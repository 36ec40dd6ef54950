/*
 * Runs a fixed chain of hardware probes at startup, records each found port in the Machine
 * singleton and shows every step in a scrolling text view. Once the serial ports are initialised,
 * the chain goes rfid, step counter, serial printer (falling back to a USB printer scan), built-in
 * ID card reader, then command module. Each step starts the next from both its success and failure
 * callbacks, so a missing device does not stop the chain. findRfidFlag carries the rfid result to
 * the last step, where it picks the listener method and which port the command probe skips.
 */
package com.mirefen.sport.presenter;

import android.content.Context;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.serial.SerialPortManager;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.print.AutoCheckSerialPrinter;
import com.mirefen.sport.usb.AutoCheckCmdModule;
import com.calbera.AutoCheckRfid;

import java.util.HashMap;
import java.util.List;

public class AutoCheckSerialPresenter {
    /**
     * At the end of the command module step, onCheckSuccess is called if an rfid module was found
     * and onCheckFinish if not, on both the serial and the USB outcome.
     */
    public interface CheckListener {
        void onCheckFinish();
        void onCheckSuccess();
    }

    // 是否找到rfid模块
    boolean findRfidFlag = false;

    /**
     * Shared by every step so progress and results from all probes land in the same text view.
     */
    ScrollingTextViewPresenter scrollingTextViewPresenter;
    public CheckListener mCheckListener;

    /**
     * Building the object starts the whole chain: when Constant.initSerial reports it is done,
     * checkRfid runs, so a caller only constructs this and waits on the listener.
     */
    public AutoCheckSerialPresenter(TextView result, CheckListener checkListener) {
        scrollingTextViewPresenter = new ScrollingTextViewPresenter(result, MyApplication.getCurrActivity());
        mCheckListener = checkListener;

        Constant.initSerial(new Constant.InitSerialCallBack() {
            @Override
            public void initFinish() {
                checkRfid();
            }
        });
    }

    // 检测rfid模块
    public void checkRfid() {
        // The same Constant.sTtySerialSet is probed by the rfid, step, printer and ID card steps
        // in turn, so each probe must release the ports before the next one opens them.
        XLog.i("check rfid");
        new AutoCheckRfid().setCheckRfidModuleCallBack(new AutoCheckRfid.CheckRfidModuleCallBack() {
            @Override
            public void onSuccess(String serial) {
                findRfidFlag = true;
                Machine.getInstance().setRfidSerial(serial);
                // Marks the setup as serial-attached; checkCmdModule sets this back to true if no
                // serial command module answers.
                Machine.getInstance().setUsbModule(false);// 表示不是usb方式

                XLog.i("find rfid success, path:" + serial);
                String fm = MyApplication.getContext().getString(R.string.fm_check_rfid);
                scrollingTextViewPresenter.updateResult(String.format(fm, serial), Color.BLUE);
                // The step counter probe follows whether or not rfid was found; onFailed below
                // does the same.
                checkStep();// 检测计步模块
            }

            @Override
            public void onFailed() {
                XLog.i("find rfid failed.");
                scrollingTextViewPresenter.updateResult(MyApplication.getContext().getString(R.string.not_found_rfid), Color.RED);
                checkStep();
            }

            @Override
            public void onProgress(String msg) {
                scrollingTextViewPresenter.updateResult(msg);
            }
        }).startAutoCheck(Constant.sTtySerialSet);
    }

    // 检测串口打印
    public void checkSerialPrinter() {
        XLog.i("check printer");
        new AutoCheckSerialPrinter().setCheckSerialPrinterCallBack(new AutoCheckSerialPrinter.CheckSerialPrinterCallBack() {
            @Override
            public void onSuccess(String serial) {
                Machine.getInstance().setPrintType(1);// 1 表示是串口打印
                Machine.getInstance().setPrintSerial(serial);

                XLog.i("find printer success, path:" + serial);
                String fm = MyApplication.getContext().getString(R.string.fm_check_printer);
                scrollingTextViewPresenter.updateResult(String.format(fm, serial), Color.BLUE);
                // A serial printer ends the printer search, so the USB scan below only runs from
                // onFailed.
                checkInsideIDCard();
            }

            @Override
            public void onFailed() {
                XLog.i("not found serial printer");
                scrollingTextViewPresenter.updateResult(MyApplication.getContext().getString(R.string.not_found_serial_printer), Color.RED);
                // 检测usb打印
                UsbManager mUsbManager = (UsbManager) MyApplication.getContext().getSystemService(Context.USB_SERVICE);
                // Each attached USB device is compared by product id and vendor id; the first
                // device matching both sets print type 2 and ends the loop. With no match,
                // printType keeps its earlier value and only the red not-found line is shown.
                HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
                if (deviceList != null) {
                    for (UsbDevice usbDevice : deviceList.values()) {
                        if (usbDevice.getProductId() == 33054 && usbDevice.getVendorId() == 4070) {
                            Machine.getInstance().printType = 2;// 2表示为usb方式
                            String fm = MyApplication.getContext().getString(R.string.fm_check_printer);
                            scrollingTextViewPresenter.updateResult(String.format(fm, usbDevice.getDeviceName()), Color.BLUE);
                            XLog.i("find usb printer");
                            break;
                        }
                    }
                }
                // Reached with or without a USB printer, so the ID card step always follows the
                // printer step.
                checkInsideIDCard();
            }

            @Override
            public void onProgress(String msg) {
                scrollingTextViewPresenter.updateResult(msg);
            }
        }).startAutoCheck(Constant.sTtySerialSet);
    }

    // 检测内置身份证
    public void checkInsideIDCard() {
        XLog.i("check inside id card serial");
        new AutoCheckSerialIDCard().setCheckSerialIDCardCallBack(new AutoCheckSerialIDCard.CheckSerialIDCardCallBack() {
            @Override
            public void onSuccess(String serial) {
                // Only a found reader writes its path; onFailed leaves the stored inside ID serial
                // as it was.
                Machine.getInstance().setInsideIdSerial(serial);

                XLog.i("find inside id card reader success, path:" + serial);
                String fm = MyApplication.getContext().getString(R.string.fm_check_inside_id_reader);
                scrollingTextViewPresenter.updateResult(String.format(fm, serial), Color.BLUE);
                checkCmdModule();
            }

            @Override
            public void onFailed() {
                XLog.i("not found inside id card serial ");
                scrollingTextViewPresenter.updateResult(MyApplication.getContext().getString(R.string.not_found_inside_id_reader), Color.RED);
                checkCmdModule();
            }

            @Override
            public void onProgress(String msg) {
                scrollingTextViewPresenter.updateResult(msg);
            }
        }).startAutoCheck(Constant.sTtySerialSet);
    }

    // 检测计步模块
    public void checkStep() {
        XLog.i("check step serial");
        new AutoCheckStepSerial().setCheckStepSerialCallBack(new AutoCheckStepSerial.AutoCheckStepSerialCallBack() {
            @Override
            public void onSuccess(String serial) {
                Machine.getInstance().setStepSerial(serial);

                XLog.i("find step serial success, path:" + serial);
                String fm = MyApplication.getContext().getString(R.string.fm_check_step);
                scrollingTextViewPresenter.updateResult(String.format(fm, serial), Color.BLUE);
                // The printer step follows whether or not the step counter answered.
                checkSerialPrinter();
            }

            @Override
            public void onFailed() {
                XLog.i("not found step serial ");
                scrollingTextViewPresenter.updateResult(MyApplication.getContext().getString(R.string.not_found_step), Color.RED);
                checkSerialPrinter();
            }

            @Override
            public void onProgress(String msg) {
                // Progress for this step also arrives from AutoCheckStepSerial's serial callbacks,
                // not only from its main-thread observer, so the text update is posted with
                // runOnUiThread.
                MyApplication.getCurrActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollingTextViewPresenter.updateResult(msg);
                    }
                });

            }
        }).startAutoCheck(Constant.sTtySerialSet);
    }

    // 检测命令模块
    public void checkCmdModule() {
        XLog.i("check cmd module");
        // Shown before the probe starts, since this step's callbacks report lists rather than a
        // single success or failure.
        scrollingTextViewPresenter.updateResult(MyApplication.getContext().getString(R.string.checking_cmd_module));
        new AutoCheckCmdModule().setCheckCmdModuleCallBack(new AutoCheckCmdModule.CheckCmdModuleCallBack() {
            @Override
            public void onCheckModelOnSerial(List<String> serialList, String serial) {
                XLog.i("found serial cmd module success, serial:" + serial);
                String fm = MyApplication.getContext().getString(R.string.fm_found_serial);
                ToastUtils.showShort(String.format(fm, serial));
                if (scrollingTextViewPresenter != null) {
                    String fmcmd = MyApplication.getContext().getString(R.string.fm_found_cmd_serial);
                    scrollingTextViewPresenter.updateResult(String.format(fmcmd, serial), Color.BLUE);
                    scrollingTextViewPresenter.updateResult(MyApplication.getContext().getString(R.string.check_finish));
                }

                // Only the serial outcome stores a cmd port; the USB outcome below sets the usb
                // module flag instead.
                Machine.getInstance().setCmdSerial(serial);// 设置cmd串口

                // All ports held by the manager are cleared before reporting, in both the serial
                // and the USB outcome.
                SerialPortManager.getInstance().clear();
                // The listener result depends only on whether rfid was found, not on where the
                // command module was found.
                if (mCheckListener != null)
                    if (findRfidFlag)
                        mCheckListener.onCheckSuccess();
                    else
                        mCheckListener.onCheckFinish();
            }

            @Override
            public void onCheckModelOnUsb(List<String> serialList) {
                XLog.i("not found serial cmd module, set cmd model to usb mode");
                String s = MyApplication.getContext().getString(R.string.not_fount_serial_set_usb_cmd_module);
                ToastUtils.showShort(s);

                // Overrides the false written by the rfid success step, so the USB flag ends up
                // true whenever no serial command module answered.
                Machine.getInstance().setUsbModule(true);// 设置是usb方式cmd模块

                if (scrollingTextViewPresenter != null) {
                    scrollingTextViewPresenter.updateResult(s, Color.BLUE);
                    scrollingTextViewPresenter.updateResult(MyApplication.getContext().getString(R.string.check_finish));
                }

                SerialPortManager.getInstance().clear();
                if (mCheckListener != null)
                    if (findRfidFlag)
                        mCheckListener.onCheckSuccess();
                    else
                        mCheckListener.onCheckFinish();
            }

            @Override
            public void onProgress(String msg) {
                scrollingTextViewPresenter.updateResult(msg);
            }
        }).setExcludeSerial(new AutoCheckCmdModule.ExcludeSerial() {
            // Keeps the port already taken by the rfid module out of the command probe; with no
            // rfid found nothing is excluded.
            @Override
            public boolean excludeUsbDevice(String serial) {
                if (findRfidFlag) {
                    // String.matches treats the stored rfid path as a regular expression and needs
                    // the whole serial string to match it.
                    return serial.matches(Machine.getInstance().rfidSerial);
                }
                return false;
            }
        }).startAutoCheck();
    }

}
