/*
 * Drives a USB receipt printer that matches one fixed product and vendor id pair. init builds the
 * USBPrinting/Pos pair, registers a receiver for permission, attach and detach broadcasts, and
 * probes the bus for the printer. Each print method turns its data into bytes held in sendData. If
 * permission is held and the connection opens, it writes them; otherwise it asks for permission,
 * and the receiver writes the pending sendData once access is granted. A successful write clears
 * sendData, so bytes from a failed write stay for the next permission grant, and stop unregisters
 * the receiver and closes the connection off the calling thread.
 */
package com.mirefen.sport.print;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Score;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.utils.PrintUtil;
import com.mirefen.sport.utils.ThreadPoolUtils;
import com.lvrenyang.io.Pos;
import com.lvrenyang.io.USBPrinting;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UsbPrinter implements Iprint {
    Context context;
    /**
     * Bytes waiting to be printed: set by every print call, cleared only after a full write, and
     * flushed by the permission receiver when non-null.
     */
    byte[] sendData;
    USBPrinting usb;
    boolean isRegist;
    UsbManager mUsbManager;
    Pos pos;
    /**
     * The matched printer, or null when none is known; the list and single-score print methods
     * return early on null, and a detach broadcast resets it.
     */
    UsbDevice device;
    private final String TAG = UsbPrinter.class.getSimpleName();
    public static final String ACTION_USB_PERMISSION = "com.zheye.mirefen.print.USB_PERMISSION";

    public UsbPrinter(Context context) {
        init(context);
    }

    @Override
    public void init(Context context) {
        this.context = context;
        // Created only once, so a later init reuses the existing pair; openUsb rebuilds usb after
        // stopUsb has cleared it.
        if(usb==null){
            usb = new USBPrinting();
            pos = new Pos();
            pos.Set(usb);
        }
        // Registered before probing so that the receiver catches the reply to any permission
        // request probe sends.
        registPermission();
        if (Build.VERSION.SDK_INT >= 12) {
            probe();
        }
    }

    @Override
    public void print(List<Student> students, List<Score> scores) {
        if (context == null||device==null) {

            return;
        }

        // Maps student number to name for PrintUtil; when a student number repeats, the later
        // entry wins.
        HashMap<String, String> names = new HashMap<>();
        int j = students.size();
        for (int i = 0; i < j; i++) {
            names.put(students.get(i).getStuNum(), students.get(i).getName());
        }

        sendData = PrintUtil.getPrintBytes(scores, names);
        if (mUsbManager.hasPermission(device)) {
            if (openUsb(mUsbManager, device)) {
                if (!write(sendData)) {
                    ToastUtils.showShort(R.string.printer_not_connect);
                } else {
                    sendData = null;
                }
            } else {
                ToastUtils.showShort(R.string.connect_again_failed);
            }
        } else {
            // Without permission nothing is written now; sendData stays set, and the receiver
            // prints it when the user grants access.
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
            mUsbManager.requestPermission(device, mPermissionIntent);
        }
    }

    @Override
    public void print(Student student, Score score) {
        if (context == null||device==null) {
            return;
        }
        sendData = PrintUtil.getPrintBytes(score, student.getName());
        if (mUsbManager.hasPermission(device)) {
            if (openUsb(mUsbManager, device)) {
                if (!write(sendData)) {
                    ToastUtils.showShort(R.string.printer_not_connect);
                } else {
                    sendData = null;
                }

            } else {
                ToastUtils.showShort(R.string.connect_again_failed);
            }
        } else {

            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
            mUsbManager.requestPermission(device, mPermissionIntent);
        }
    }

    @Override
    public void print(String text) {
        // Real-time text printing follows the global Machine flag, and the text is dropped when
        // the flag is off.
        if (context == null||!Machine.getInstance().isRealTimePrint) {
            return;
        }
        // Unlike the other print paths, this neither opens the connection nor requests permission;
        // it prints only while the printer is still attached and relies on an earlier open.
        HashMap<String,UsbDevice> list= mUsbManager.getDeviceList();
        if(!list.values().contains(device)){
            return;
        }
        try {
            // Encoded as GB2312 for the printer; like the other print paths, sendData is
            // cleared after a good write.
            sendData = text.getBytes("gb2312");
            if (!write(sendData)) {
                ToastUtils.showShort(R.string.printer_not_connect);
            } else {
                sendData = null;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        try {
            // Guarded so that a second stop does not unregister the receiver again.
            if (isRegist) {
                context.unregisterReceiver(usbReceiver);
                isRegist = false;
            }
            stopUsb();
        } catch (Exception e) {
            XLog.i("close usb printer exception:" + e);
        }
    }

    public void stopUsb() {
        // The field is cleared first so that a later openUsb builds a fresh USBPrinting and
        // rebinds pos; the old instance is closed on a pool thread instead of the caller's.
        final USBPrinting closing = usb;
        usb = null;
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (closing != null) {
                    closing.Close();
                }
            }
        });
    }

    private void probe() {
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        int num = deviceList.size();
        if (num > 0) {
            while (deviceIterator.hasNext()) {
                UsbDevice mdevice = deviceIterator.next();
                // Devices are matched on a fixed product id and vendor id pair, the same check the
                // receiver and write use.
                if (mdevice != null && mdevice.getProductId() == 33054 && mdevice.getVendorId() == 4070) {

                    device = mdevice;
                    if (mUsbManager.hasPermission(mdevice)) {
                        if (openUsb(mUsbManager, mdevice)) {
                            ToastUtils.showShort(R.string.connect_again_success);
                        } else {
                            ToastUtils.showShort(R.string.connect_again_failed);
                        }
                    } else {
                        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0,
                                new Intent(ACTION_USB_PERMISSION), 0);
                        mUsbManager.requestPermission(device, mPermissionIntent);
                    }
                    break;
                }else {
                    // device is reset for each non-matching entry seen before the match. With
                    // entries [other, printer], device becomes null and then the printer, and the
                    // loop breaks; with only other devices it ends null. An empty list leaves
                    // device unchanged.
                    device=null;
                }
            }

            if(device!=null){
                ToastUtils.showShort(R.string.fount_print_device);
            }
        }
    }

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On a permission grant for the printer, the connection is opened and any sendData
            // left by a print call that had to ask for permission is flushed.
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice mdevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (mdevice != null && mdevice.getProductId() == 33054 && mdevice.getVendorId() == 4070) {
                            // 用户允许程序操作 device
                            if(device==null)device = mdevice;
                            // An already known device is kept; the broadcast one is adopted only
                            // when none is set.
                            if (openUsb(mUsbManager, device)) {
                                ToastUtils.showShort(R.string.get_permission_success);
                                if (sendData != null) {
                                    if (!write(sendData)) {
                                        ToastUtils.showShort(R.string.printer_not_connect);
                                    } else {
                                        sendData = null;
                                    }
                                }
                            } else {
                                ToastUtils.showShort(R.string.get_permission_failed);
                            }
                        }
                    } else {
                        ToastUtils.showShort(R.string.user_now_allow_get_device);
                    }
                }
            } else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                // Detaching the printer clears device, so the guarded print calls return early,
                // and the connection is closed.
                UsbDevice mDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (mDevice != null && mDevice.getProductId() == 33054 && mDevice.getVendorId() == 4070) {
                    device = null;
                    stopUsb();
                    Log.e(TAG, "remove printer");
                }
            } else if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                UsbDevice mDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // An attach is handled like probe for a single device: it opens the connection if
                // permitted, and asks for permission otherwise.
                if (mDevice != null && mDevice.getProductId() == 33054 && mDevice.getVendorId() == 4070) {
                    device = mDevice;
                    if (mUsbManager.hasPermission(device)) {
                        if (openUsb(mUsbManager, device)) {
                            ToastUtils.showShort(R.string.connect_again_success);
                        } else {
                            ToastUtils.showShort(R.string.connect_again_failed);
                        }
                    } else {

                        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
                        mUsbManager.requestPermission(device, mPermissionIntent);
                    }
                    Log.e(TAG, "add printer");
                }
            }
        }
    };

    private void registPermission() {
        // One receiver handles the permission reply as well as attach and detach events.
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        context.registerReceiver(usbReceiver, filter);
        isRegist = true;
        Log.e("TAG", "register printer");
    }

    private boolean openUsb(UsbManager manager, UsbDevice device) {
        if (usb != null) {
            // Returns true at once for an open connection, so repeated prints do not reopen it.
            if (usb.IsOpened()) {
                return true;
            } else {
                return usb.Open(manager, device);
            }
        } else {
            // After stopUsb has set usb to null, a new instance is created and bound to pos so
            // that pos writes through it.
            usb = new USBPrinting();
            pos.Set(usb);
            return usb.Open(manager, device);
        }
    }

    private boolean write(byte[] data) {
        // Expects device to be set; the list and single-score print paths check it before calling.
        if (device.getProductId() == 33054 && device.getVendorId() == 4070) {
            if (null != pos) {
                // Success means every byte was accepted. For example, Write returning 100 for a
                // 120-byte buffer gives false, a toast, and sendData kept.
                return pos.IO.Write(data, 0, data.length) == data.length ? true : false;
            }
        }
        return false;
    }
}
