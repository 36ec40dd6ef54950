/*
 * Fork-join task that uploads a list of files in parallel. A single FileUploadService is shared by
 * all the per-file UploadTasks.
 */
package com.dorlalor.cn.recorder.upload.fork;

import com.dorlalor.cn.recorder.upload.FileUploadService;

import java.io.File;
import java.util.List;
import java.util.concurrent.ForkJoinTask;
import java.util.concurrent.RecursiveTask;
import java.util.stream.Collectors;

public class UploadJOB extends RecursiveTask<List<Integer>> {

    private final List<File> fileList;
    private final FileUploadService fileUploadService;

    public UploadJOB(List<File> fileList) {
        this.fileList = fileList;
        this.fileUploadService = new FileUploadService();
    }

    @Override
    protected List<Integer> compute() {
        // The collect step forks every task before any join, so the uploads overlap. Joining in
        // list order gives one code per file, 200 or 1, in input order.
        return fileList.stream().map(x -> new UploadTask(fileUploadService, x))
                .map(ForkJoinTask::fork)
                .collect(Collectors.toList())
                .stream().map(ForkJoinTask::join).collect(Collectors.toList());
    }
}
