package com.syrozo.lib;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.elvishew.xlog.XLog;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Entry point of the USB disk library. The disk is the first mass-storage device found through
 * libaums, unless the system property {@value #PROP_USB_DISK_DIR} names a folder: then that folder
 * stands for the disk root and files are listed and copied there with java.io.
 */
public class UsbSdk {
    public static final String PROP_USB_DISK_DIR = "usb.disk.dir";

    private static UsbSdk instance;
    private final UsbHelper mHelper;

    private UsbSdk(Application app) {
        mHelper = new UsbHelper(app);
    }

    public static UsbSdk init(Application app) {
        if (instance == null) {
            instance = new UsbSdk(app);
            if (getDiskDir() == null) instance.mHelper.scan();
        }
        return instance;
    }

    /**
     * Devices for which this returns true are never read as a disk.
     */
    public UsbSdk excludeUsbDevice(IExcludeUsbDevice exclude) {
        mHelper.setExclude(exclude);
        return this;
    }

    public static void registerUsbListener(UsbHelper.UsbListener listener) {
        if (instance != null) instance.mHelper.addListener(listener);
    }

    /** the folder set by {@value #PROP_USB_DISK_DIR}, or null when unset */
    static File getDiskDir() {
        String dir = System.getProperty(PROP_USB_DISK_DIR);
        return dir == null || dir.isEmpty() ? null : new File(dir);
    }

    /**
     * The disk root: a java.io.File for the configured folder, else the libaums UsbFile root, or
     * null when no disk is there.
     */
    static Object getRoot() {
        File dir = getDiskDir();
        if (dir != null) return dir.isDirectory() ? dir : null;
        return instance == null ? null : instance.mHelper.getRoot();
    }

    public static boolean hasDisk() {
        return getRoot() != null;
    }

    /**
     * Copies a local file into the disk root under the same name (replacing one there), on a
     * background thread; the listener is called on the main thread.
     */
    public static void copyLocalFileToUsbRoot(final String path, UsbHelper.ProgressListener listener) {
        final UsbHelper.ProgressListener main = onMainThread(listener);
        final Object root = getRoot();
        if (root == null) {
            main.onFailed("no usb disk");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File src = new File(path);
                try (InputStream in = new FileInputStream(src)) {
                    OutputStream out;
                    if (root instanceof File) {
                        out = new FileOutputStream(new File((File) root, src.getName()));
                    } else {
                        UsbFile dir = (UsbFile) root;
                        UsbFile old = dir.search(src.getName());
                        if (old != null) old.delete();
                        out = new UsbFileOutputStream(dir.createFile(src.getName()));
                    }
                    UsbHelper.copy(in, out, src.length(), main);
                } catch (Exception e) {
                    XLog.i("copy to usb failed:" + e);
                    main.onFailed(e.getMessage());
                }
            }
        }).start();
    }

    private static UsbHelper.ProgressListener onMainThread(final UsbHelper.ProgressListener l) {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new UsbHelper.ProgressListener() {
            @Override
            public void onProgress(final int progress) {
                handler.post(() -> l.onProgress(progress));
            }

            @Override
            public void onFailed(final String msg) {
                handler.post(() -> l.onFailed(msg));
            }

            @Override
            public void onSuccess() {
                handler.post(l::onSuccess);
            }
        };
    }
}
