/*
 * Turns the device-permission broadcast into one of two listener calls.
 */
package com.mirefen.sport.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Receives the answer to the device permission request: switches the device into accessory mode
 * when granted.
 */
public class OpenDevicesReceiver extends BroadcastReceiver {
    /**
     * Receives exactly one call per broadcast.
     */
    private final OpenDevicesListener mListener;

    public OpenDevicesReceiver(OpenDevicesListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // Only a present device with the grant flag set reaches openAccessoryModel; an absent flag
        // defaults to false and counts as denied.
        if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
            mListener.openAccessoryModel(device);
        } else {
            mListener.openDevicesError();
        }
    }

    /**
     * Implemented by the caller to switch the granted device or handle failure.
     */
    public interface OpenDevicesListener {
        void openAccessoryModel(UsbDevice usbDevice);

        void openDevicesError();
    }
}
