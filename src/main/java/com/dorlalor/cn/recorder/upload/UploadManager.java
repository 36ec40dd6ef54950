/*
 * Uploads recorded .mp4 files from external storage on a fork-join pool and reports progress to
 * one consumer supplied by the caller. Each upload call builds its file list, submits an UploadJOB
 * and at once reports an uploading state. Later, each UploadTask posts its result on the JKKCBus;
 * the subscription made in the constructor counts it and forwards a new UploadState to the most
 * recently registered consumer. The success and fail counters are only ever incremented, so counts
 * build up over every upload this manager starts. initSetting stores the server URL and the
 * deletion flag that UploadTask reads.
 */
package com.dorlalor.cn.recorder.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.dorlalor.cn.recorder.bus.JKKCBus;
import com.dorlalor.cn.recorder.upload.fork.UploadJOB;
import com.dorlalor.cn.recorder.util.SDCardUtil;
import com.dorlalor.cn.recorder.util.SPUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;

public class UploadManager {

    /**
     * Parallelism level 20, shared by every upload call; each UploadJOB forks one UploadTask per
     * file inside this pool.
     */
    private final ForkJoinPool forkJoinPool = new ForkJoinPool(20);
    private final Activity activity;
    /**
     * Running totals of bus results, including results from uploads started by earlier calls;
     * every UploadState sent carries them.
     */
    private int uploadSuccessIndex = 0;
    private int uploadFailIndex = 0;
    /**
     * Replaced by each upload call, so only the latest caller receives later results, including
     * results from earlier uploads still running.
     */
    Consumer<UploadState> myConsumer;


    public UploadManager(Activity activity) {
        this.activity = activity;
        // The subscription ends at the first event posted after the activity is destroyed.
        JKKCBus.getDefault()
                .toObservable(UploadObject.class)
                .takeWhile(s -> !activity.isDestroyed())
                .subscribe(s -> {
                    Log.e("xxx","xxxobservable3");
                    // UploadTask posts 200 on success; any other code, such as its -1, is counted
                    // as a failure and reported as State.uploading rather than State.success.
                    if (s.code == 200) {
                        uploadSuccessIndex++;
                        if (myConsumer != null) {
                            myConsumer.accept(new UploadState(UploadState.State.success, uploadSuccessIndex, uploadFailIndex));
                        }
                    }else {
                        uploadFailIndex++;
                        if (myConsumer != null) {
                            myConsumer.accept(new UploadState(UploadState.State.uploading, uploadSuccessIndex, uploadFailIndex));
                        }
                    }

                });
    }

    /**
     * SPUtil.init runs before putData. UploadTask later reads deleteAfterUpload through
     * SPUtil.getData and defaults it to true.
     */
    public void initSetting(String serverUrl, boolean deleteAfterUpload) {
        SPUtil.init(activity, "jkkc-recorder");
        SPUtil.putData("serverUrl", serverUrl);
        SPUtil.putData("deleteAfterUpload", deleteAfterUpload);
    }

    public List<File> getVideoFileList() {
        return getVideoFileList("");
    }

    /**
     * With an empty queryName every .mp4 under the video folder matches; otherwise the file name
     * must contain it.
     */
    public List<File> getVideoFileList(String queryName) {
        return SDCardUtil.getVideoFileList(queryName);
    }

    /**
     * A null or empty list gets a single fail state with zero counts, and no job is submitted.
     */
    public void uploadAllVideo(Consumer<UploadState> consumer) {
        List<File> fileList = SDCardUtil.getVideoFileList();
        if (fileList != null && fileList.size() > 0) {
            // submit returns at once and the job runs in the background, so the consumer hears the
            // uploading state before any file finishes.
            forkJoinPool.submit(new UploadJOB(fileList));
            observable(fileList.size(), consumer);
        } else {
            consumer.accept(new UploadState(UploadState.State.fail, 0, 0));
        }
    }

    public void upload(String queryName, Consumer<UploadState> consumer) {
        List<File> fileList = SDCardUtil.getVideoFileList(queryName);
        if (fileList != null && fileList.size() > 0) {
            forkJoinPool.submit(new UploadJOB(fileList));
            observable(fileList.size(), consumer);
            Log.e("xxx","xxxobservable1");
        } else {
            consumer.accept(new UploadState(UploadState.State.fail, 0, 0));
        }
    }
    
    /**
     * Only existence is checked; the file need not be an .mp4 or lie in the video folder.
     */
    public void upload(File file, Consumer<UploadState> consumer) {
        if (file.exists()) {
            forkJoinPool.submit(new UploadJOB(Collections.singletonList(file)));
            observable(1, consumer);
            Log.e("xxx","xxxobservable2");
        } else {
            consumer.accept(new UploadState(UploadState.State.fail, 0, 0));
        }
    }

    @SuppressLint("CheckResult")
    private void observable(final int totalSize,final Consumer<UploadState> consumer) {
        consumer.accept(new UploadState(UploadState.State.uploading, uploadSuccessIndex, uploadFailIndex));
        myConsumer = consumer;
    }

}
