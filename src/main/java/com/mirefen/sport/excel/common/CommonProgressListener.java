package com.mirefen.sport.excel.common;

import java.util.List;

/**
 * ProgressListener with empty callbacks, so users override only the ones they need.
 */
public abstract class CommonProgressListener implements ProgressListener {
    @Override
    public void onProgress(String progress) {
    }

    @Override
    public void onFailed(String msg) {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onSuccess(String path) {
    }

    @Override
    public void onSuccess(List datas) {
    }
}
