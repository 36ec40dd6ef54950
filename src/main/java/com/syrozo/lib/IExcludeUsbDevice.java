/*
 * Lets the caller filter out USB devices before any reading is attempted.
 */
package com.syrozo.lib;

import android.hardware.usb.UsbDevice;

public interface IExcludeUsbDevice {
    /**
     * 返回true则过滤掉该设备,后续不进行任何读取动作
     */
    boolean excludeUsbDevice(UsbDevice device);

}
