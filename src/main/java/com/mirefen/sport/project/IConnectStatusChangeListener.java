/*
 * Callback that reports whether the device with a given targetId is connected.
 */
package com.mirefen.sport.project;

public interface IConnectStatusChangeListener {

    void onConnectChange(int targetId, boolean connect);

}
