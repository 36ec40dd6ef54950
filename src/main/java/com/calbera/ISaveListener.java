/*
 * Callbacks for hint messages, save success or failure, a card-write failure, and soundCard.
 */
package com.calbera;

public interface ISaveListener {
    void hint(String msg);
    void onSaveSuccess();
    void onSaveFailed(String msg);
    void onWriteCardFailed(String msg);
    void soundCard();

}
