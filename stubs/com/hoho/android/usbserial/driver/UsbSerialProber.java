// Stand-in for usb-serial-for-android (pre-3.0 API). No USB hardware exists here: the serial
// channel of the i-th attached USB device (UsbManager.getDeviceList(), sorted by device name) is
// the i-th file named "ttyUSB*" (sorted by name) in the folder named by the system property
// serial.dev.dir. A device without such a file, or a file without a device, gives no driver.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UsbSerialProber {
    private static final UsbSerialProber sDefault = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return sDefault;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        String dir = System.getProperty("serial.dev.dir");
        if (dir == null || usbManager == null) return drivers;
        File[] files = new File(dir).listFiles();
        if (files == null) return drivers;
        List<File> ttys = new ArrayList<>();
        for (File f : files)
            if (f.getName().startsWith("ttyUSB")) ttys.add(f);
        Collections.sort(ttys);
        List<UsbDevice> devices = new ArrayList<>(usbManager.getDeviceList().values());
        Collections.sort(devices, new Comparator<UsbDevice>() {
            @Override
            public int compare(UsbDevice a, UsbDevice b) {
                return a.getDeviceName().compareTo(b.getDeviceName());
            }
        });
        for (int i = 0; i < Math.min(ttys.size(), devices.size()); i++)
            drivers.add(new UsbSerialDriver(devices.get(i), ttys.get(i)));
        return drivers;
    }
}
