/*
 * Uploads one file synchronously inside the fork-join pool and deletes it after success unless the
 * deleteAfterUpload flag is false. It then posts the outcome on the JKKCBus for UploadManager to
 * count, and returns 200 on success or 1 otherwise.
 */
package com.dorlalor.cn.recorder.upload.fork;

import android.util.Log;

import com.dorlalor.cn.recorder.bus.JKKCBus;
import com.dorlalor.cn.recorder.upload.FileUploadService;
import com.dorlalor.cn.recorder.upload.UploadFileResult;
import com.dorlalor.cn.recorder.upload.UploadObject;
import com.dorlalor.cn.recorder.util.SPUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.RecursiveTask;

import retrofit2.Response;

public class UploadTask extends RecursiveTask<Integer> {

    private final File file;
    private final FileUploadService fileUploadService;


    public UploadTask(FileUploadService fileUploadService, File file) {
        this.fileUploadService = fileUploadService;
        this.file = file;
    }

    @Override
    protected Integer compute() {
        try {
            Log.e("JKKC","Thread execute:"+Thread.currentThread().getId());
            // execute() blocks this pool thread until the HTTP call completes; network and I/O
            // errors arrive as IOException.
            Response<UploadFileResult> response = fileUploadService.uploadFile(file).execute();
            // A body is only checked after isSuccessful(); an empty successful body counts as a
            // failure.
            if (response.isSuccessful() && response.body() != null && response.body().isSuccess()){
                // If deleteAfterUpload was never stored, the default true applies and the file is
                // deleted.
                if (file.exists() && (Boolean) SPUtil.getData("deleteAfterUpload",true)){
                    file.delete();
                }
                JKKCBus.getDefault().post(new UploadObject(200,"Success"));
                return 200;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on an HTTP error, a missing or rejected body, or an IOException, and each of
        // these posts code -1. Any other exception skips this post and propagates to the join.
        JKKCBus.getDefault().post(new UploadObject(-1,"Success"));
        return 1;
    }
}
