// Stand-in for usb-serial-for-android (pre-3.0 API): a serial port over a file. The app reads from
// "ttyUSB<n>" and writes to "out.ttyUSB<n>" when that file exists, else to "ttyUSB<n>" itself
// (appending). Reads never block longer than the timeout.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class UsbSerialPort {
    private final UsbSerialDriver mDriver;
    private final File mFile;
    private FileInputStream mIn;
    private FileOutputStream mOut;

    UsbSerialPort(UsbSerialDriver driver, File file) {
        mDriver = driver;
        mFile = file;
    }

    public UsbSerialDriver getDriver() {
        return mDriver;
    }

    /**
     * The connection goes unused here, while the library opens the device through it.
     */
    public synchronized void open(UsbDeviceConnection connection) throws IOException {
        if (mIn != null) throw new IOException("Already open");
        File out = new File(mFile.getParentFile(), "out." + mFile.getName());
        mIn = new FileInputStream(mFile);
        mOut = new FileOutputStream(out.exists() ? out : mFile, true);
    }

    public synchronized void close() throws IOException {
        if (mIn == null) throw new IOException("Already closed");
        try {
            mIn.close();
            mOut.close();
        } finally {
            mIn = null;
            mOut = null;
        }
    }

    /** Bytes read, or 0 when nothing arrived within timeoutMs. */
    public int read(byte[] dest, int timeoutMs) throws IOException {
        FileInputStream in = mIn;
        if (in == null) throw new IOException("Error queueing request: port not open");
        int n = in.available();
        if (n <= 0) {
            try {
                Thread.sleep(Math.max(timeoutMs, 1));
            } catch (InterruptedException e) {
                return 0;
            }
            n = in.available();
            if (n <= 0) return 0;
        }
        int len = in.read(dest, 0, Math.min(n, dest.length));
        return Math.max(len, 0);
    }

    public int write(byte[] src, int timeoutMs) throws IOException {
        FileOutputStream out = mOut;
        if (out == null) throw new IOException("Error writing: port not open");
        out.write(src);
        out.flush();
        return src.length;
    }

    /**
     * All four settings are ignored here; only the open check remains, whereas the library's
     * drivers set baud rate, data bits, stop bits and parity on the device.
     */
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        if (mIn == null) throw new IOException("Port not open");
    }
}
