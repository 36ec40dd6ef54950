// Stand-in for the ZKC printer service AIDL interface (com.smartdevice.aidl).
package com.smartdevice.aidl;

import android.os.RemoteException;

public interface IZKCService {
    String getPrinterStatus() throws RemoteException;

    String getServiceVersion() throws RemoteException;

    void printGBKText(String text) throws RemoteException;
}
