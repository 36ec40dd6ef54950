package com.mirefen.sport.excel.common;

import java.util.List;

/**
 * Progress of an Excel/data job: messages while running, then one success or failure call.
 */
public interface ProgressListener {
    void onProgress(String progress);

    void onFailed(String msg);

    void onSuccess();

    void onSuccess(String path);

    void onSuccess(List datas);
}
