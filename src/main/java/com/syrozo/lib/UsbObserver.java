package com.syrozo.lib;

/**
 * usb 观察
 */
public interface UsbObserver {
    /**
     * Called when the USB state changes; it takes no arguments.
     */
    void onChanged();
}
