/*
 * UsbController.init calls exactly one of these each time it runs.
 */
package com.mirefen.sport.finger;

/**
 * Result of UsbController.init.
 */
public interface IUsbConnState {
    void onUsbConnected();

    void onUsbPermissionDenied();

    void onDeviceNotFound();
}
