// Stand-in for usb-serial-for-android (pre-3.0 API): one attached USB device and its single
// serial port (a file; see UsbSerialProber).
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class UsbSerialDriver {
    private final UsbDevice mDevice;
    private final List<UsbSerialPort> mPorts;

    UsbSerialDriver(UsbDevice device, File tty) {
        mDevice = device;
        mPorts = Collections.singletonList(new UsbSerialPort(this, tty));
    }

    public UsbDevice getDevice() {
        return mDevice;
    }

    public List<UsbSerialPort> getPorts() {
        return mPorts;
    }
}
