package com.mirefen.sport.finger;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.elvishew.xlog.XLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * USB link to the fingerprint module, which shows itself as a mass-storage device: each packet is
 * a vendor SCSI command (CDB) carried by the Bulk-Only transport (31-byte CBW, data, 13-byte CSW).
 */
public class UsbController {
    private static final String ACTION_USB_PERMISSION = "com.mirefen.sport.finger.USB_PERMISSION";
    private final Activity mActivity;
    private final IUsbConnState mConnState;
    private final int mVid;
    private final int mPid;
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mEpIn;
    private UsbEndpoint mEpOut;
    private int mTag;

    public UsbController(Activity activity, IUsbConnState connState, int vid, int pid) {
        mActivity = activity;
        mConnState = connState;
        mVid = vid;
        mPid = pid;
    }

    public boolean IsInit() {
        return mConnection != null;
    }

    /**
     * Looks for the module by VID/PID and opens its bulk endpoints; without permission it is asked
     * for and init has to be called again once granted.
     */
    public void init() {
        UsbManager manager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
        UsbDevice device = null;
        if (manager != null && manager.getDeviceList() != null) {
            for (UsbDevice d : manager.getDeviceList().values()) {
                if (d.getVendorId() == mVid && d.getProductId() == mPid) {
                    device = d;
                }
            }
        }
        if (device == null) {
            mConnState.onDeviceNotFound();
            return;
        }
        if (!manager.hasPermission(device)) {
            manager.requestPermission(device, PendingIntent.getBroadcast(mActivity, 0, new Intent(ACTION_USB_PERMISSION), 0));
            mConnState.onUsbPermissionDenied();
            return;
        }
        UsbInterface intf = device.getInterface(0);
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    mEpIn = ep;
                } else {
                    mEpOut = ep;
                }
            }
        }
        UsbDeviceConnection connection = manager.openDevice(device);
        if (connection == null || mEpIn == null || mEpOut == null || !connection.claimInterface(intf, true)) {
            if (connection != null) {
                connection.close();
            }
            mConnState.onDeviceNotFound();
            return;
        }
        mInterface = intf;
        mConnection = connection;
        mConnState.onUsbConnected();
    }

    public synchronized void uninit() {
        if (mConnection != null) {
            mConnection.releaseInterface(mInterface);
            mConnection.close();
            mConnection = null;
        }
    }

    /** Sends the CDB and then dataLen bytes of data to the module. */
    public boolean UsbSCSIWrite(byte[] cdb, int cdbLen, byte[] data, int dataLen, int timeout) {
        return transfer(cdb, cdbLen, data, dataLen, false, timeout);
    }

    /** Sends the CDB and reads dataLen bytes from the module into data. */
    public boolean UsbSCSIRead(byte[] cdb, int cdbLen, byte[] data, int dataLen, int timeout) {
        return transfer(cdb, cdbLen, data, dataLen, true, timeout);
    }

    private synchronized boolean transfer(byte[] cdb, int cdbLen, byte[] data, int dataLen, boolean in, int timeout) {
        if (mConnection == null) {
            return false;
        }
        ByteBuffer cbw = ByteBuffer.allocate(31).order(ByteOrder.LITTLE_ENDIAN);
        cbw.putInt(0x43425355).putInt(++mTag).putInt(dataLen)
                .put((byte) (in ? 0x80 : 0x00)).put((byte) 0).put((byte) cdbLen).put(cdb, 0, cdbLen);
        if (mConnection.bulkTransfer(mEpOut, cbw.array(), 31, timeout) != 31) {
            return false;
        }
        int done = 0;
        while (done < dataLen) {
            int n = mConnection.bulkTransfer(in ? mEpIn : mEpOut, data, done, dataLen - done, timeout);
            if (n <= 0) {
                XLog.i("finger usb transfer failed");
                return false;
            }
            done += n;
            if (in && done < dataLen && n % mEpIn.getMaxPacketSize() != 0) {
                break; // a short packet ends the data phase
            }
        }
        byte[] csw = new byte[13];
        // CSW status byte 12: 0 means the command passed
        return mConnection.bulkTransfer(mEpIn, csw, 13, timeout) == 13 && csw[12] == 0;
    }
}
