/*
 * Callbacks for serial-port opening, module and key initialisation, card finding and block reads
 * or writes; init, key-init and read failures carry an error message.
 */
package com.calbera;

public interface CallbackListener {

    void onWriteBlock(String serial, boolean flag, String result);

    void onInitSuccess(String serial);

    void onInitFailed(String serial, String errorMsg);

    void onInitKeySuccess();

    void onInitKeyFailed(String errorMsg);

    void onFindCard(String cardId);

    void onReadBlockSuccess(RfidMsg msg);

    void onReadBlockFailed(String cardId, String errorMsg);

    void onOpenSerialSuccess(String serial);

    void onOpenSerialFailed(String serial);

}
