package com.dorlalor.cn.recorder.manager;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import com.dorlalor.cn.recorder.manager.entity.CallBackModel;
import com.dorlalor.cn.recorder.service.BridgeService;
import com.dorlalor.cn.recorder.util.SDCardUtil;
import com.dorlalor.cn.recorder.util.SystemValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records the connected camera's video stream to a file under /AI/Picture/yyyyMMdd, where
 * UploadManager later finds it.
 */
public class VideoPlayManager {
    private OutputStream record;

    public VideoPlayManager(Activity activity) {
    }

    /**
     * Takes the stream of the camera in SystemValue.deviceId from the bridge.
     */
    public void initVideo() {
        BridgeService.setPlayInterface((did, data, len) -> {
            if (did != null && !did.equals(SystemValue.deviceId)) return;
            synchronized (this) {
                if (record == null) return;
                try {
                    record.write(data, 0, len);
                } catch (IOException e) {
                    Log.e("JKKC", "record write failed:" + e);
                    stopRecordVideo();
                }
            }
        });
    }

    /**
     * Returns START_RECORD with the file path, REPEAT_RECORD while a recording runs,
     * INSUFFICIENT_MEMORY when under 100 MB are free, or NOT_START_RECORD if the file can't be
     * made.
     */
    public synchronized CallBackModel startRecordVideo(String fileName) {
        if (record != null) return new CallBackModel(CallBackModel.REPEAT_RECORD, null);
        if (SDCardUtil.isStandardSpace()) return new CallBackModel(CallBackModel.INSUFFICIENT_MEMORY, null);
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AI/Picture/"
                + new SimpleDateFormat("yyyyMMdd").format(new Date()));
        dir.mkdirs();
        File file = new File(dir, fileName);
        try {
            record = new FileOutputStream(file);
        } catch (IOException e) {
            Log.e("JKKC", "record open failed:" + e);
            return new CallBackModel(CallBackModel.NOT_START_RECORD, null);
        }
        return new CallBackModel(CallBackModel.START_RECORD, file.getAbsolutePath());
    }

    public synchronized void stopRecordVideo() {
        if (record == null) return;
        try {
            record.close();
        } catch (IOException e) {
            Log.e("JKKC", "record close failed:" + e);
        }
        record = null;
    }

    public void onDestroy() {
        stopRecordVideo();
        BridgeService.setPlayInterface(null);
    }
}
