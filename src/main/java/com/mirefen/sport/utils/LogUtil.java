/*
 * Appends test scores as lines of text to a dated file in a "数据备份" folder on external storage.
 * init creates that folder and a "监控视频" folder, then fixes the file path. The file name is the
 * date of the device clock plus a millisecond offset read from SPUtils under "NETTIME". Once set,
 * the path is reused by every write, so the date is not recomputed. Each score line holds student
 * number, project, result, time, temp and the device MAC, separated by spaces.
 */
package com.mirefen.sport.utils;

import android.os.Environment;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Score;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 存放测试数据到SD卡
 */
public final class LogUtil {

    static String path;

    static DateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    // 判断SD卡是否存在
    public static boolean isSdCardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // 获取SD卡根目录
    public static String getSdCardPath() {
        String sdpath;
        if (isSdCardExist()) {
            sdpath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        } else {
            // Without mounted storage this placeholder is returned, and callers still build file
            // paths on top of it.
            sdpath = "不适用";
        }
        return sdpath;
    }

    //初始化创建所要保存文件的目录
    public static void init() {
        if (isSdCardExist()) {
            //创建 数据备份 文件夹
            File backup = new File(getSdCardPath() + "/数据备份");
            if (!backup.exists()) {
                backup.mkdir();
            }
            //创建 监控视频 文件夹
            File rootPath = new File(getSdCardPath() + "/监控视频");
            if (!rootPath.exists()) {
                rootPath.mkdir();
            }
            //先获取包含当前日期的文件名
            DateFormat df = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
            // The stored offset is added to the current time before formatting, so an offset of
            // 3,600,000 ms moves the clock one hour and can change the date near midnight.
            long time = SPUtils.getInstance().getLong("NETTIME", 0);
            path = getSdCardPath() + "/数据备份/" + df.format(new Date(System.currentTimeMillis() + time))
                    + ".txt";
        } else {
            Log.e("e", "sd卡不存在");
        }
    }

    /**
     * Lines are joined with "\n" and the last line gets none, because writeData(String) adds
     * "\r\n" after the whole block.
     */
    public static void writeData(List<Score> res) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < res.size(); i++) {
            Score item = res.get(i);
            buf.append(item.getStuNum())
                    .append(" ")
                    .append(item.getProjectName())
                    .append(" ")
                    .append(item.getRes())
                    .append(" ")
                    .append(item.getTime())
                    .append(" ")
                    .append(item.getTemp())
                    .append(" 测试设备MAC")
                    .append(Machine.getInstance().getMac());
            if (i != res.size() - 1)
                buf.append("\n");
        }
        writeData(buf.toString());
    }


    /**
     * Writes one score as a single line in the same field order as the list version.
     */
    public static void writeData(Score res) {
        writeData(res.getStuNum() + " " + res.getProjectName() + " " + res.getRes() + " "
                + res.getTime() + " " + res.getTemp() + " 测试设备MAC" + Machine.getInstance().getMac());
    }


    public static void writeData(String info) {
        BufferedWriter bw = null;
        try {
            // When init was not called the path is built here on first write; unlike init, this
            // step does not check the storage state or create the folder.
            if (path == null) {
                DateFormat df = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
                long time = SPUtils.getInstance().getLong("NETTIME", 0);
                path = getSdCardPath() + "/数据备份/" + df.format(new Date(System.currentTimeMillis() + time))
                        + ".txt";
            }
            File file = new File(path);
            // The second FileWriter argument opens the file in append mode, so earlier lines are
            // kept.
            bw = new BufferedWriter(new FileWriter(file, true));
            bw.write(info);
            bw.write("\r\n");
            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
