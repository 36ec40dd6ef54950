/*
 * Wraps one shared camera recorder setup: a device manager that searches for and connects to a
 * camera, a player that records video files, and an upload manager that sends recorded files to
 * the machine's URL. init must run first; search and connect return quietly without it, while the
 * upload and file-list methods use uploadManager directly. startSearch stores the found camera id
 * in SystemValue.deviceId, connect reads the id saved under DEVICEID and sets isConnectSuccess,
 * and record and stopRecord act only while that flag is true. Manager callbacks move to the UI
 * thread before callers are notified.
 */
package com.mirefen.sport.utils;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.dorlalor.cn.recorder.manager.CameraDeviceManager;
import com.dorlalor.cn.recorder.manager.VideoPlayManager;
import com.dorlalor.cn.recorder.manager.entity.CallBackModel;
import com.dorlalor.cn.recorder.manager.entity.CameraData;
import com.dorlalor.cn.recorder.upload.UploadManager;
import com.dorlalor.cn.recorder.util.SystemValue;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * description: 摄像头处理工具
 */

public class CameraUtil {
    private CameraDeviceManager cameraDeviceManager;

    private VideoPlayManager videoPlayManager;

    private UploadManager uploadManager;

    /**
     * 摄像头是否连接成功
     */
    private boolean isConnectSuccess = false;

    private CameraUtil() {
    }

    private static CameraUtil instence;

    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static CameraUtil getInstence() {
        if (instence == null) {
            instence = new CameraUtil();
        }
        return instence;
    }

    /**
     * 是否连接成功
     */
    public boolean isConnectSuccess() {
        return isConnectSuccess;
    }

    /**
     * 初始化摄像头、播放及上传管理器
     */
    public void init(Activity activity) {
        cameraDeviceManager = new CameraDeviceManager(activity);
        videoPlayManager = new VideoPlayManager(activity);
        uploadManager = new UploadManager(activity);
    }

    /**
     * 释放摄像头及播放管理器
     */
    public void onDestroy() {
        // Clearing isConnectSuccess lets a later connect run again; uploadManager is left as is.
        if (instence == null) return;
        if (cameraDeviceManager != null) {
            cameraDeviceManager.onDestroy();
        }
        if (videoPlayManager != null) {
            videoPlayManager.onDestroy();
        }
        isConnectSuccess = false;
    }

    /**
     * 扫描摄像头
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void startSearch(String cameraId, final SearchCall searchCall) {
        if (cameraDeviceManager == null) return;
        // An empty cameraId accepts any reported camera; otherwise only the matching id counts.
        // The 3000 and the emptiness flag go straight to the manager.
        cameraDeviceManager.startSearch(new Consumer<CallBackModel>() {
            @Override
            public void accept(final CallBackModel callBackModel) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //搜索结果
                        if (callBackModel.status == CallBackModel.RESULT_OK) {
                            // searchResponse can fire more than once: true for each accepted
                            // result and false when the search ends, so callers may see a false
                            // after a true.
                            CameraData cameraData = (CameraData) callBackModel.object;
                            if (!TextUtils.isEmpty(cameraId)) {
                                if (cameraId.equals(cameraData.getCameraID())) {
                                    SystemValue.deviceId = cameraData.getCameraID();
                                    searchCall.searchResponse(true);
                                }
                            } else {
                                SystemValue.deviceId = cameraData.getCameraID();
                                searchCall.searchResponse(true);
                            }
                        } else if (callBackModel.status == CallBackModel.SEARCH_END) {
                            searchCall.searchResponse(false);
                        }
                    }
                });
            }
        }, 3000, TextUtils.isEmpty(cameraId));
    }

    /**
     * 连接摄像头
     */
    public void connect(SearchCall searchCall) {
        // Already connected: returns without calling searchCall.
        if (isConnectSuccess) return;
        if (cameraDeviceManager == null) return;
        // The id is reloaded from preferences on each attempt, overwriting any id left by
        // startSearch; an empty one ends with a toast and no callback.
        SystemValue.deviceId = SPUtils.getInstance().getString("DEVICEID");
        if (StringUtils.isEmpty(SystemValue.deviceId)) {
            ToastUtils.showShort("请现在基础设置中搜索摄像头");
            return;
        }
        cameraDeviceManager.connect(SystemValue.deviceId, new Consumer<CallBackModel>() {
            @Override
            public void accept(final CallBackModel callBackModel) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callBackModel.status == CallBackModel.CONNECT_SUCCESS) {
                            //接入摄像头ok，并已启动
                            isConnectSuccess = true;
                        } else {
                            isConnectSuccess = false;
                        }
                        // Every status other than CONNECT_SUCCESS counts as a failure.
                        searchCall.searchResponse(isConnectSuccess);
                    }
                });

            }
        });
    }

    public List<File> videoFileList() {
        return uploadManager.getVideoFileList();
    }

    public int videoFileCount() {
        return uploadManager.getVideoFileList().size();
    }

    public void upload(String fileName) {
        Log.e("视频上传", "xxxupload:" + fileName);
        // Settings are reapplied before every upload so URL or delete-after-upload changes take
        // effect; deletion defaults to true.
        uploadManager.initSetting(Machine.getInstance().url, SPUtils.getInstance().getBoolean("deleteAfterUpload", true));
        uploadManager.upload(fileName, s -> ThreadUtils.runOnUiThread(() -> s.state.ordinal()));
    }

    public void uploadAll() {
        uploadManager.initSetting(Machine.getInstance().url, SPUtils.getInstance().getBoolean("deleteAfterUpload", true));
        uploadManager.uploadAllVideo(s -> ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (s.state) {
                    case success:
                        ToastUtils.showShort("上传完成");
                        break;
                    case uploading:
                        // The uploading state shows how many files succeeded and failed so far.
                        ToastUtils.showShort("上传完成：" + s.successCount + "，上传失败：" + s.failCount);
                        break;
                    case fail:
                        ToastUtils.showShort("上传失败");
                        break;
                }
            }
        }));
    }

    public String record(Student student) {
        return record(Arrays.asList(student));
    }

    public String record(List<Student> studentList) {
        if (videoPlayManager == null) return "";
        // initVideo runs even when the camera is not connected; the flag is checked only
        // afterwards.
        videoPlayManager.initVideo();
        if (!isConnectSuccess) return "";
        if (studentList == null) return "";

        // File name: first student's number, then "group_" when there is more than one student,
        // the exam event and the current time in milliseconds, e.g.
        // 1001_group_<event>_<millis>.mp4 for three students. The list must hold at least one
        // student.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(studentList.get(0).getStuNum());
        stringBuilder.append("_");
        if (studentList.size() > 1) {
            stringBuilder.append("group");
            stringBuilder.append("_");
        }
        stringBuilder.append(Machine.getInstance().examEvent);
        stringBuilder.append("_");
        stringBuilder.append(System.currentTimeMillis());
        String mp4 = stringBuilder.toString() + ".mp4";
        CallBackModel result = videoPlayManager.startRecordVideo(mp4);
        Log.e("xxx", "xxxRecord" + mp4);
        // The manager's returned object is passed back only when recording started; an empty
        // string means nothing is recording, as on every early return.
        if (result.status == CallBackModel.START_RECORD) {
            return result.object.toString();
        }
        return "";
    }

    /**
     * 关闭录像
     */
    public void stopRecord() {
        if (videoPlayManager == null) return;
        // Does nothing unless connected, mirroring record.
        if (!isConnectSuccess) return;
        videoPlayManager.stopRecordVideo();
        Log.e("xxx", "xxxstopRecordVideo");
    }


    public interface SearchCall {
        void searchResponse(boolean success);
    }
}
