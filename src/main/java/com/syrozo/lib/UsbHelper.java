/*
 * Tracks USB devices through one broadcast receiver and keeps at most one mass-storage disk open.
 * Attach and permission-granted events call scan(), which opens the first allowed device it has
 * permission for, or asks for permission so a later broadcast retries; detaching the open device
 * calls closeDisk(). scan and closeDisk are synchronized, and a non-null mRoot marks the disk as
 * open. The static copy helpers stream bytes with percent progress for both the local and the USB
 * copy paths.
 */
package com.syrozo.lib;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.elvishew.xlog.XLog;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches USB devices: every attach, detach and permission result goes to the registered
 * UsbListeners; a mass-storage device that is not excluded is opened with libaums and its first
 * partition becomes the USB disk root.
 */
public class UsbHelper {
    /** the action the permission requests use (USBServer asks with the same one) */
    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    private final Context mContext;
    private final UsbManager mUsbManager;
    /**
     * A copy-on-write list, so the receiver can loop over listeners while others are added.
     */
    private final List<UsbListener> mListeners = new CopyOnWriteArrayList<>();
    private IExcludeUsbDevice mExclude;
    private UsbMassStorageDevice mStorageDevice;
    private FileSystem mFileSystem;
    /**
     * Non-null exactly while a disk is open; scan() returns early when it is set.
     */
    private UsbFile mRoot;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Every handled action needs the device extra, so broadcasts without it are ignored.
            if (device == null) return;
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                for (UsbListener l : mListeners) l.insertUsb(device);
                scan();
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                for (UsbListener l : mListeners) l.removeUsb(device);
                // Only the detach of the opened device closes the disk; the devices are matched by
                // id, and other devices are left alone.
                if (mStorageDevice != null && mStorageDevice.getUsbDevice().getDeviceId() == device.getDeviceId()) {
                    closeDisk();
                }
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    for (UsbListener l : mListeners) l.getReadUsbPermission(device);
                    // Scanning again now passes the hasPermission check for this device.
                    scan();
                } else {
                    for (UsbListener l : mListeners) l.failedReadUsb(device);
                }
            }
        }
    };

    UsbHelper(Context context) {
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // The receiver stays registered for the helper's whole life; UsbSdk builds the helper with
        // the Application context.
        context.registerReceiver(mReceiver, filter);
    }

    void setExclude(IExcludeUsbDevice exclude) {
        mExclude = exclude;
    }

    void addListener(UsbListener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    /**
     * Opens the first attached mass-storage device that is not excluded, asking for permission
     * first when needed; the answer comes back through the receiver.
     */
    synchronized void scan() {
        if (mRoot != null || mUsbManager == null) return;
        for (UsbMassStorageDevice storage : UsbMassStorageDevice.getMassStorageDevices(mContext)) {
            UsbDevice device = storage.getUsbDevice();
            if (mExclude != null && mExclude.excludeUsbDevice(device)) continue;
            if (!mUsbManager.hasPermission(device)) {
                // Without permission only a request is sent and the loop moves on, so each such
                // device gets its own request; the answer arrives as ACTION_USB_PERMISSION.
                mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0,
                        new Intent(ACTION_USB_PERMISSION), 0));
                continue;
            }
            try {
                storage.init();
                // A device with no partitions throws here and is handled like any failed open.
                mFileSystem = storage.getPartitions().get(0).getFileSystem();
                mRoot = mFileSystem.getRootDirectory();
                mStorageDevice = storage;
                XLog.i("usb disk ready:" + mFileSystem.getVolumeLabel());
                return;
            } catch (Exception e) {
                XLog.i("open usb disk failed:" + e);
                // The device is closed and reported as failed, then the loop tries the next
                // device.
                storage.close();
                for (UsbListener l : mListeners) l.failedReadUsb(device);
            }
        }
    }

    /**
     * Synchronized with scan so the fields are not cleared while a disk is being opened; clearing
     * mRoot lets the next scan open a disk again.
     */
    synchronized void closeDisk() {
        if (mStorageDevice != null) mStorageDevice.close();
        mStorageDevice = null;
        mFileSystem = null;
        mRoot = null;
    }

    /** root directory of the opened USB disk, null when none */
    UsbFile getRoot() {
        return mRoot;
    }

    FileSystem getFileSystem() {
        return mFileSystem;
    }

    /**
     * Copies a file to a local file on the calling thread, reporting progress in percent.
     */
    public static void saveUsbFileToSdcard(File src, File dest, ProgressListener listener) {
        try (InputStream in = new FileInputStream(src)) {
            // try-with-resources closes the input, and copy closes the output. If dest cannot be
            // opened, onFailed is called and nothing is copied.
            copy(in, new FileOutputStream(dest), src.length(), listener);
        } catch (Exception e) {
            listener.onFailed(e.getMessage());
        }
    }

    /**
     * Copies in to out and closes out; onSuccess at the end, onFailed on an I/O error.
     */
    static void copy(InputStream in, OutputStream out, long total, ProgressListener listener) {
        try {
            byte[] buf = new byte[8192];
            long done = 0;
            // Starts at -1 so the first chunk always reports progress.
            int last = -1;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                done += len;
                // Long math avoids overflow; with a total of 20000, the 8192-byte chunks report
                // 40, 81 and 100. A zero total reports 100 once, if any bytes are read.
                int progress = total > 0 ? (int) (done * 100 / total) : 100;
                if (progress != last) {
                    last = progress;
                    listener.onProgress(progress);
                }
            }
            // The output is flushed and closed before onSuccess, so the file is complete when
            // listeners hear of it.
            out.flush();
            out.close();
            listener.onSuccess();
        } catch (Exception e) {
            try {
                // A failed close is ignored so onFailed still reaches the listener.
                out.close();
            } catch (Exception ignored) {
            }
            listener.onFailed(e.getMessage());
        }
    }

    /**
     * Callbacks come from the receiver; failedReadUsb also comes from scan, on whatever thread
     * calls it.
     */
    public interface UsbListener {
        void insertUsb(UsbDevice device);

        void removeUsb(UsbDevice device);

        void getReadUsbPermission(UsbDevice device);

        void failedReadUsb(UsbDevice device);
    }

    public interface ProgressListener {
        void onProgress(int progress);

        void onFailed(String msg);

        void onSuccess();
    }
}
