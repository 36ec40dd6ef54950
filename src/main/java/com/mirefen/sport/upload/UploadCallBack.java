/*
 * Receives upload outcomes: full success, failure, mixed results with the failed entries, and
 * progress text.
 */
package com.mirefen.sport.upload;

import java.util.Set;

public interface UploadCallBack {
    void onSuccess(String msg);
    void onFailed(String msg);
    void onSuccessAndFailure(String successMsg, Set<String> failureMsg);
    void onProcess(String process);
}
