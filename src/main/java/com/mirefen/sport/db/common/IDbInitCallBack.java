/*
 * Callback pair reporting whether database initialisation succeeded, or failed with a message.
 */
package com.mirefen.sport.db.common;

public interface IDbInitCallBack {
    void onSuccess();

    void onFailed(String msg);
}
