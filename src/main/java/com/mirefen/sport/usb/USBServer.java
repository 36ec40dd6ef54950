/*
 * Serial-over-USB server for the device whose vendor ID equals vendorId, built on the usb-serial
 * prober and port classes. Construction registers for plug events and calls requestPermission,
 * which runs open. open finds the port and then either connects or asks for permission, and
 * getReadUsbPermission later calls connect. connect opens the port, queues readUSB on the shared
 * single-thread executor and calls openSucc, which applies the 115200 configuration. isPause gates
 * sendData while permission is pending and after a broadcast.
 */
package com.mirefen.sport.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.syrozo.lib.UsbHelper;
import com.syrozo.lib.UsbSdk;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.simple.eventbus.EventBus;

public class USBServer extends BaseServer implements UsbHelper.UsbListener {
    static USBServer usb;
    /**
     * A single shared thread runs the read loop. Because readUSB keeps looping while the port is
     * open, a newly queued read task starts only after the earlier loop exits.
     */
    public static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    protected final int vendorId = 6790;
    UsbManager usbManager;
    UsbSerialPort sPort;// 串口设备
    protected String TAG = USBServer.class.getSimpleName();

    public USBServer(Context context) {
        super(context);
        usbManager = (UsbManager) context.getSystemService(context.USB_SERVICE);
        UsbSdk.registerUsbListener(this);
        requestPermission();
    }

    public static USBServer getInstance(Context context) {
        // Reuses the singleton. If the port has been cleared by close, each call runs the
        // discovery and permission flow again.
        if (usb == null) usb = new USBServer(context);
        if (usb.sPort == null) usb.requestPermission();
        return usb;
    }

    @Override
    public boolean isSupportAnt() {
        return true;
    }

    Operation myOperation;

    // 打开机器
    @Override
    public void open(Operation operation) {
        List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber()
                .findAllDrivers(usbManager);
        // Takes the first port of the first driver whose device matches vendorId.
        if (drivers != null && drivers.size() > 0)
            for (UsbSerialDriver item : drivers) {
                if (item.getDevice().getVendorId() == vendorId) {
                    sPort = item.getPorts().get(0);
                    break;
                }
            }
        // sPort may already be set when the later guards return. An already-open server keeps its
        // original operation because isOpen is checked before myOperation is stored.
        if (sPort == null) return;
        if (operation == null) return;
        if (isOpen) return;
        myOperation = operation;

        if (!usbManager.hasPermission(sPort.getDriver().getDevice())) {
            // isPause stops sendData from writing while permission is pending; connect clears it
            // once the port opens.
            isPause = true;
            // 请求USB权限：
            PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context,
                    0, new Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_CANCEL_CURRENT);
            usbManager.requestPermission(sPort.getDriver().getDevice(), mPermissionIntent);
        } else
            connect();

    }

    protected void connect() {
        if (sPort == null) return;
        UsbDeviceConnection connection = usbManager.openDevice(sPort.getDriver()
                .getDevice());
        if (connection == null) {
            Log.e(TAG, "connect failed");
            return;
        }
        try {
            sPort.open(connection);
            isOpen = true;
            isPause = false;
            readStart();// 开始读取信息
            // openSucc runs after the read task is queued. With the operation from
            // requestPermission, this calls autoConfig.
            myOperation.openSucc();
        } catch (IOException e) {
            // Any failure calls close, which nulls sPort, so a later getInstance or insertUsb call
            // searches again.
            close();
        } catch (Exception e) {
            XLog.i("open usb error:" + e.toString());
            close();
        }
    }

    public void requestPermission() {
        // Returns once a port has been found, so open and its permission request are not repeated.
        if (sPort != null) {
            Log.e(TAG, "si connect");
            return;
        }
        this.open(new Operation() {
            @Override
            public void openErr(String err) {
                ToastUtils.showShort(err);
            }

            @Override
            public void openSucc() {
                ToastUtils.showShort(MyApplication.getContext().getString(R.string.found_device));
                Log.e(TAG, "config");
                autoConfig();
            }
        });
    }

    /**
     * 关闭usb设备连接
     */
    @Override
    public void close() {

        isOpen = false;
        try {
            if (sPort != null)
                sPort.close();
        } catch (IOException e) {
        } finally {
            // sPort is cleared even when closing throws, which marks the server as needing
            // rediscovery.
            sPort = null;
        }


    }

    @Override
    public boolean sendData(byte[] data) {
        // The byte at index 3 is passed to updateConnectStatus on every call, even when no port is
        // open.
        updateConnectStatus(data[3]);
        if (sPort == null)
            return false;
        int retval = -1;
        try {
            // While paused, retval stays -1, so the method returns false without writing.
            if (!isPause) {
                retval = sPort.write(data, 100);
                if (Machine.getInstance().isShowLog) {
                    String cmd = bytesToHexString(data, data.length);
                    showSendLog(data, cmd);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Error reports share errorTime across the three handlers, so at most one is logged
            // and posted per 3000 ms.
            if (SystemClock.elapsedRealtime() - errorTime > 3000) {
                XLog.i("usb send IOException:" + e.toString());
                EventBus.getDefault().post(e.toString(), "tag_cmd_module_error");
                errorTime = SystemClock.elapsedRealtime();
            }
            return false;
        } catch (NullPointerException enull) {
            if (SystemClock.elapsedRealtime() - errorTime > 3000) {
                XLog.i("usb send NullPointerException:" + enull.toString());
                EventBus.getDefault().post(enull.toString(), "tag_cmd_module_error");
                errorTime = SystemClock.elapsedRealtime();
            }
            enull.printStackTrace();
            if (sPort == null)
                close();
            return false;
        } catch (Exception e2) {
            if (SystemClock.elapsedRealtime() - errorTime > 3000) {
                XLog.i("usb send Exception:" + e2.toString());
                EventBus.getDefault().post(e2.toString(), "tag_cmd_module_error");
                errorTime = SystemClock.elapsedRealtime();
            }
            e2.printStackTrace();
            return false;
        }
        // write returns a non-negative count on success.
        return retval >= 0;
    }

    @Override
    public boolean sendBroadcast(byte[] data) {
        if (!isOpen) return false;
        // isPause is set here and is not cleared by this method, so later sendData calls write
        // nothing until connect runs again.
        isPause = true;
        try {
            int retval = sPort.write(data, 100);
            if (retval < 0) return false;
            String cmd = bytesToHexString(data, data.length);
            send(cmd);
            Log.e("sendBroadcast", cmd);
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    private void readStart() {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                readUSB();
            }
        });
    }

    /**
     * 接收data数据
     */
    protected void readUSB() {
        XLog.i("----------read usb");
        // The loop ends when close clears isOpen or sPort; the 50 ms read timeout keeps it
        // checking those flags.
        while (isOpen && sPort != null) {
            try {
                int len = sPort.read(read, 50);
                if (len > 0)
                    parserReadData(read, len);
            } catch (IOException e) {
                // Only an IOException whose message contains "Error queueing" is treated as
                // removal and closes the port; other read errors are retried.
                if (e.getMessage().contains("Error queueing")) {
                    Log.i(TAG, "usb device is remove.");
                    close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        XLog.i("exit read usb isOpen:" + isOpen + ",sPort:" + sPort);
    }

    @Override
    public boolean isConnect() {
        return isOpen;
    }

    @Override
    public boolean autoConfig() {
        // 115200 baud, 8 data bits, 1 stop bit and parity 0; setConfig does not pass flowControl
        // to the port.
        return setConfig(115200, (byte) 8, (byte) 1, (byte) 0, (byte) 0);
    }

    public boolean setConfig(int baudRate, byte dataBit, byte stopBit, byte parity, byte flowControl) {
        try {
            sPort.setParameters(baudRate, dataBit, stopBit, parity);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public UsbSerialPort getsPort() {
        return sPort;
    }

    @Override
    public void insertUsb(UsbDevice usbDevice) {
        // Events from devices with any other vendor ID are ignored.
        if (usbDevice.getVendorId() != vendorId) return;
        requestPermission();
    }

    @Override
    public void removeUsb(UsbDevice usbDevice) {
        if (usbDevice.getVendorId() != vendorId) return;
        isOpen = false;
        close();

    }

    @Override
    public void getReadUsbPermission(UsbDevice usbDevice) {
        if (usbDevice.getVendorId() != vendorId) return;
        // A permission grant leads to connect, which needs sPort already set by open.
        connect();
    }

    @Override
    public void failedReadUsb(UsbDevice usbDevice) {
        if (usbDevice.getVendorId() != vendorId) return;

    }
}
