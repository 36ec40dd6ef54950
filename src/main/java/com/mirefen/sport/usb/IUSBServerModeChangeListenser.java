/*
 * Callback through which BaseServer.notifyChanged passes the server's current mode to each
 * observer.
 */
package com.mirefen.sport.usb;

public interface IUSBServerModeChangeListenser {
    void onModeChangeListenser(int mode);
}
