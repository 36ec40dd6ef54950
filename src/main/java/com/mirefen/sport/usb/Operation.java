/*
 * Callbacks for the result of IServer.open; RxSerialServer.open does not call them and is handed
 * null by getInstance.
 */
package com.mirefen.sport.usb;

public interface Operation {
    void openSucc();

    void openErr(String msg);

}
