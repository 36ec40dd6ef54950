/*
 * Turns the accessory-permission broadcast into one of two listener calls.
 */
package com.mirefen.sport.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

/**
 * Receives the answer to the accessory permission request: opens the accessory when granted.
 */
public class OpenAccessoryReceiver extends BroadcastReceiver {
    /**
     * Receives exactly one call per broadcast.
     */
    private final OpenAccessoryListener mListener;

    public OpenAccessoryReceiver(OpenAccessoryListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
        // A missing accessory or a denial both call openAccessoryError; an absent grant flag
        // defaults to false and counts as denied.
        if (accessory != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
            mListener.openAccessoryModel(accessory);
        } else {
            mListener.openAccessoryError();
        }
    }

    /**
     * Implemented by the caller to continue with the granted accessory or handle failure.
     */
    public interface OpenAccessoryListener {
        void openAccessoryModel(UsbAccessory usbAccessory);

        void openAccessoryError();
    }
}
