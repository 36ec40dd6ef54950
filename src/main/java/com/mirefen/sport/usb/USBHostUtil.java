/*
 * Drives a USB link in two roles. As a host, it switches attached devices into accessory mode with
 * vendor control transfers and then reads their bulk-in endpoint. In accessory mode, it opens the
 * first listed accessory for writing. openDevice and initAccessory register a receiver on
 * USB_ACTION whose callbacks re-enter the switch or open step once permission is granted. After
 * the switch, initDevice polls once a second for the device, and loopReceiverMessage posts each
 * received chunk on EventBus. init must run before any other method, and stop() clears both loop
 * flags and releases receivers, the connection and the streams.
 */
package com.mirefen.sport.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

import org.simple.eventbus.EventBus;

public class USBHostUtil implements OpenAccessoryReceiver.OpenAccessoryListener, OpenDevicesReceiver.OpenDevicesListener {
    public static final String USB_ACTION = "com.tcl.navigator.hostchart";
    private static USBHostUtil usb;
    private UsbManager mUsbManager;
    private Context mContext;
    private UsbInterface mUsbInterface;
    OpenAccessoryReceiver mOpenAccessoryReceiver;
    OpenDevicesReceiver   mOpenDevicesReceiver;
    private ParcelFileDescriptor mParcelFileDescriptor;
    private FileOutputStream mFileOutputStream;
    private FileInputStream mFileInputStream;
    private UsbDeviceConnection mUsbDeviceConnection;
    private UsbEndpoint mUsbEndpointIn;
    private UsbEndpoint mUsbEndpointOut;
    /**
     * Keeps the polling loop in initDevice running; it is cleared when both endpoints are found,
     * after more than five empty polls, or by stop().
     */
    volatile boolean mToggle = true;
    /**
     * Receive buffer reused by every bulk read, so each read returns at most 1024 bytes.
     */
    private byte[] mBytes = new byte[1024];
    /**
     * Keeps the read loop alive; it is set only after both bulk endpoints are found, and stop()
     * clears it.
     */
    volatile boolean isRun = false;

    private USBHostUtil() {
    }

    /**
     * Created lazily without synchronization; later calls return the same instance.
     */
    public static USBHostUtil getInstence() {
        if (usb == null) {
            usb = new USBHostUtil();
        }
        return usb;
    }

    public void init(UsbManager manager, Context context) {
        mUsbManager = manager;
        // The application context is kept so that receivers registered through it are not tied to
        // the caller's lifetime.
        mContext = context.getApplicationContext();
    }

    public void stop() {
        isRun = false;
        mToggle = false;
        if (mOpenAccessoryReceiver != null) {
            mContext.unregisterReceiver(mOpenAccessoryReceiver);
            mOpenAccessoryReceiver = null;
        }
        if (mOpenDevicesReceiver != null) {
            mContext.unregisterReceiver(mOpenDevicesReceiver);
            mOpenDevicesReceiver = null;
        }
        if (mUsbDeviceConnection != null) {
            mUsbDeviceConnection.close();
        }
        if (mParcelFileDescriptor != null) {
            try {
                mParcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mFileInputStream != null) {
            try {
                mFileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mFileOutputStream != null) {
            try {
                mFileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //打开设备
    public void openDevice() {
        // The permission intent and the receiver filter share USB_ACTION, so the result of a
        // permission request reaches mOpenDevicesReceiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(USB_ACTION), 0);
        IntentFilter intentFilter = new IntentFilter(USB_ACTION);
        // The previous receiver is unregistered before it is replaced, so repeated calls do not
        // leave several receivers registered.
        if (mOpenDevicesReceiver != null) {
            mContext.unregisterReceiver(mOpenDevicesReceiver);
        }
        mOpenDevicesReceiver = new OpenDevicesReceiver(this);
        mContext.registerReceiver(mOpenDevicesReceiver, intentFilter);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        if (deviceList != null) {
            for (UsbDevice device : deviceList.values()) {
                Log.e("USB", device.toString());
                int pid = device.getProductId();
                // Devices with these two product IDs are skipped and never switched.
                if (pid == 0x0179 || pid == 0x1C21) {
                    continue;
                }
                // A device that already has permission is switched at once. Otherwise the grant
                // arrives later through the receiver, which calls openAccessoryModel(UsbDevice).
                if (mUsbManager.hasPermission(device)) {
                    Log.e("USB", "改变模式");
                    initAccessory(device);
                } else {
                    mUsbManager.requestPermission(device, pendingIntent);
                }
            }
        }
    }

    //打开附件
    public void initAccessory() {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(USB_ACTION), 0);
        if (mOpenAccessoryReceiver != null) {
            mContext.unregisterReceiver(mOpenAccessoryReceiver);
        }
        mOpenAccessoryReceiver = new OpenAccessoryReceiver(this);
        IntentFilter filter = new IntentFilter(USB_ACTION);
        mContext.registerReceiver(mOpenAccessoryReceiver, filter);
        UsbAccessory[] usbAccessoryList = mUsbManager.getAccessoryList();
        UsbAccessory usbAccessory = null;
        if (usbAccessoryList == null) {
        } else {
            // Only the first listed accessory is used.
            usbAccessory = usbAccessoryList[0];
        }
        if (usbAccessory != null) {
            if (mUsbManager.hasPermission(usbAccessory)) {
                openAccessory(usbAccessory);
            } else {
                mUsbManager.requestPermission(usbAccessory, pendingIntent);
            }
        }
    }

    /**
     * Only an output stream is built from the descriptor; write() does nothing until this step
     * succeeds.
     */
    private void openAccessory(UsbAccessory accessory) {
        mParcelFileDescriptor = mUsbManager.openAccessory(accessory);
        if (mParcelFileDescriptor != null) {
            FileDescriptor fileDescriptor = mParcelFileDescriptor.getFileDescriptor();
            mFileOutputStream = new FileOutputStream(fileDescriptor);
        }
    }

    //向附件写入数据
    public void write(String stuid) {
        // Does nothing when no accessory stream is open; the string is sent as its UTF-8 bytes.
        if (mFileOutputStream != null) {
            try {
                mFileOutputStream.write(stuid.getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //打开设备
    private void initAccessory(UsbDevice device) {
        // Sends the six identity strings with request 52 and then request 53, closes this
        // connection, and hands off to initDevice. initDevice looks for the device again under new
        // product IDs.
        UsbDeviceConnection connection = mUsbManager.openDevice(device);
        if (connection == null) {
            return;
        }
        initStringControlTransfer(connection, 0, "Google, Inc.");//0:制造商名字
        initStringControlTransfer(connection, 1, "AccessoryChat");//1:型号名字
        initStringControlTransfer(connection, 2, "Accessory Chat");//2:设备附件名
        initStringControlTransfer(connection, 3, "1.0");//3: 版本号
        initStringControlTransfer(connection, 4, "http://www.android.com");//4: 说明地址
        initStringControlTransfer(connection, 5, "0123456789");//5: 序列号
        //再一次握手启动配件
        connection.controlTransfer(0x40, 53, 0, 0, new byte[]{}, 0, 100);//53:启动模式
        connection.close();
        Log.e("USB", "initAccessory success");
        initDevice();
    }

    private void initStringControlTransfer(UsbDeviceConnection deviceConnection, int index, String value) {
        // The length passed is the character count, which equals the byte count for the ASCII
        // strings used here.
        deviceConnection.controlTransfer(0x40, 52, 0, index, value.getBytes(), value.length(), 100);
        //52:发送配件字符串
    }

    private void initDevice() {
        mToggle = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // count tracks polls that found no devices at all. The sixth empty poll makes
                // count 6, which is greater than 5, so the loop ends after about six seconds
                // without devices.
                int count = 0;
                while (mToggle) {
                    SystemClock.sleep(1000);
                    HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
                    Collection<UsbDevice> values = deviceList.values();
                    if (!values.isEmpty()) {
                        for (UsbDevice usbDevice : values) {
                            int productId = usbDevice.getProductId();
                            // Only devices reporting these product IDs are taken as the switched
                            // device.
                            if (productId == 0x2D00 || productId == 0x2D01) {
                                if (mUsbManager.hasPermission(usbDevice)) {
                                    mUsbDeviceConnection = mUsbManager.openDevice(usbDevice);
                                    if (mUsbDeviceConnection != null) {
                                        // Only interface 0 is scanned. Bulk endpoints are sorted
                                        // by direction, and if several share a direction, the last
                                        // one wins.
                                        mUsbInterface = usbDevice.getInterface(0);
                                        int endpointCount = mUsbInterface.getEndpointCount();
                                        for (int i = 0; i < endpointCount; i++) {
                                            UsbEndpoint endpoint = mUsbInterface.getEndpoint(i);
                                            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                                                    mUsbEndpointOut = endpoint;
                                                } else if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                                                    mUsbEndpointIn = endpoint;
                                                }
                                            }
                                        }
                                        // Both directions are needed; stopping the poll here keeps
                                        // a second reader from being started.
                                        if (mUsbEndpointOut != null && mUsbEndpointIn != null) {
                                            Log.e("USB", "connected success");
                                            mToggle = false;
                                            isRun = true;
                                            loopReceiverMessage();
                                        }
                                    }
                                } else {
                                    mUsbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(mContext, 0, new Intent(""), 0));
                                }
                            }
                        }
                    } else {
                        count++;
                        if (count > 5) {
                            mToggle = false;
                        }
                    }
                }
            }
        }).start();
    }

    private void loopReceiverMessage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Waits one second before the first read.
                SystemClock.sleep(1000);
                while (isRun) {
                    if (mUsbDeviceConnection != null && mUsbEndpointIn != null) {
                        // Blocks for up to 3000 ms. A timeout or error gives a value of 0 or less,
                        // which is ignored, and the loop tries again.
                        int read = mUsbDeviceConnection.bulkTransfer(mUsbEndpointIn, mBytes, mBytes.length, 3000);
                        if (read > 0) {
                            String msg = new String(mBytes, 0, read);
                            // The bytes are decoded with the platform default charset and posted
                            // under a tag equal to USB_ACTION.
                            EventBus.getDefault().post(msg, "com.tcl.navigator.hostchart");
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public void openAccessoryModel(UsbAccessory accessory) {
        // Receiver callback after accessory permission is granted.
        openAccessory(accessory);
    }

    @Override
    public void openAccessoryError() {
        Log.e("USB", "openAccessoryError");
    }

    @Override
    public void openAccessoryModel(UsbDevice usbDevice) {
        // Receiver callback after device permission is granted; it resumes the mode switch.
        initAccessory(usbDevice);
    }

    @Override
    public void openDevicesError() {
        Log.e("USB", "openDevicesError");
    }
}
