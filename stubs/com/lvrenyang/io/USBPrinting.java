// Stand-in for the lvrenyang printer SDK: a USB printer channel; opens for any given device.
// Printed bytes go to printer.out (see IO).
package com.lvrenyang.io;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class USBPrinting extends IO {
    public boolean Open(UsbManager manager, UsbDevice device) {
        if (manager == null || device == null) return false;
        return open();
    }
}
