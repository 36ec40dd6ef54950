/*
 * Static helpers for external storage: a small text cache under Android/obb, free-space checks,
 * and naming and listing of recording files under AI/Picture. getVideoPath and getVideoPathDir
 * build timestamped paths for new recordings. getVideoFileList walks the AI/Picture tree
 * recursively for .mp4 files, which is what UploadManager uploads, and listFiles does the same
 * walk for image extensions. The cache methods, both path builders and getVideoFileList create
 * their folders when missing; the two recursive walkers create nothing.
 */
package com.dorlalor.cn.recorder.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SDCardUtil {

    /**
     * Returns only the first line of the named file in Android/obb. It returns null if the file is
     * missing or unreadable, or if it is empty, since readLine gives null at the end of the
     * stream.
     */
    public static String getCacheFileContent(String name1){
        File cacheFileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb");
        if (cacheFileDir.exists() ==false){
            // mkdir creates only the last folder level, so it succeeds only when the Android
            // folder already exists.
            cacheFileDir.mkdir();
        }
        try {
            FileReader inputStream = new FileReader(new File(cacheFileDir.getAbsolutePath()+File.separator+name1));
            BufferedReader r = new BufferedReader(inputStream);
            try {
                return r.readLine();
            } finally {
                r.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes content at most once: an existing file is never overwritten, and null or empty
     * content writes nothing. Errors are printed, not thrown.
     */
    public static void writeFile(String content,String name){

        //往内部存储卡上写入文本内容
        File cacheFileDir  = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb");
        if (cacheFileDir.exists() ==false){
            cacheFileDir.mkdir();
        }
        File newFile = new File(cacheFileDir.getAbsolutePath()+File.separator+name);
        if (newFile.exists()){
            return;
        }
        if (TextUtils.isEmpty(content)){
            return;
        }
        try {
            FileWriter fw = new FileWriter(newFile);
            fw.write(content);
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取SDCard的剩余存储空间
     */
    public static String getSdcardSpace(Context context) {
        // getUsableSpace counts the bytes this app can write, and Formatter turns them into a
        // readable size string for the context's locale.
        File file = Environment.getExternalStorageDirectory();
        return Formatter.formatFileSize(context, file.getUsableSpace());
    }

    /**
     * 判断SDCard剩余存储空间是否不足100MB
     */
    @SuppressLint("UsableSpace")
    public static boolean isStandardSpace() {
        File file = Environment.getExternalStorageDirectory();
        // The threshold is 104,857,600 bytes (100 MB), and the method returns true when usable
        // space is below it.
        return file.getUsableSpace() < 1024 * 1024 * 100;

    }

    /**
     * 获取保存视频文件的路径
     */
    public static String getVideoPath(String fileName) {

        // mkdirs also creates /AI if it is missing.
        File fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AI/Picture/");

        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // A new formatter on each call means no formatter state is shared between callers of this
        // static method.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");//设置日期格式
        File newFile = fileDir;
        String VideoPath;
        // The file name and timestamp form a file inside the Picture folder, such as
        // ".../AI/Picture/<fileName>_2024-01-01 10-00-00.avi".
        VideoPath = new File(newFile, fileName + "_" + sdf.format(new Date(System.currentTimeMillis())) + ".avi").getAbsolutePath();

        // Only the folder is created here; the returned .avi file does not exist yet.
        return VideoPath;
    }

    /**
     * Recursively collects files ending in .mp4 whose names contain queryName, or any name when
     * queryName is null or empty. Subfolders are searched at every depth, and results follow the
     * order listFiles gives.
     */
    public static List<File> listFilesByMp4(File dirFile, String queryName) {
        List<File> result = new ArrayList<>();
        if (dirFile.exists()) {
            File[] files = dirFile.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    result.addAll(listFilesByMp4(file,queryName));
                } else {
                    boolean contains;
                    String name = file.getName();
                    if (!TextUtils.isEmpty(queryName)){
                        contains = name.contains(queryName);
                    }else {
                        contains = true;
                    }

                    // The suffix match is case-sensitive, so a name ending in ".MP4" is skipped.
                    if (name.endsWith(".mp4") && contains) {
                        // Rebuilds the path from the parent folder and adds a separator only when
                        // the folder path lacks a trailing one. For example, "/sd/AI/Picture" with
                        // "a.mp4" gives "/sd/AI/Picture/a.mp4".
                        if (dirFile.getPath().endsWith(File.separator)) {
                            result.add(new File(dirFile.getPath() + file.getName()));
                        } else {
                            result.add(new File(dirFile.getPath() + File.separator + file.getName()));
                        }
                    }
                }
            }
        }
        return result;
    }

    public static List<File> getVideoFileList() {
        return getVideoFileList("");
    }

    public static List<File> getVideoFileList(String queryName) {
        // The search root also holds the dated session folders that getVideoPathDir makes, so
        // their .mp4 files are listed too.
        File fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AI/Picture");

        if (!fileDir.exists()) {
            // Creating the folder first means a fresh device gets an empty list.
            fileDir.mkdirs();
        }

        return listFilesByMp4(fileDir,queryName);
    }

    /**
     * Creates and returns a folder for one recording session at
     * AI/Picture/<yyyyMMdd>/<name1>_<yyyyMMddHHmmss>, with the day folder made first.
     */
    public static String getVideoPathDir(String name1) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        File AITemp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AI/Picture/" + simpleDateFormat.format(new Date()));
        // mkdirs also creates /AI/Picture if it is missing.
        if (!AITemp.exists()) {
            AITemp.mkdirs();
        }
        String VideoPath;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        File newFile = new File(AITemp.getAbsolutePath(), name1 + "_" + sdf.format(new Date(System.currentTimeMillis())));
        // Two calls with the same name1 within one second resolve to the same folder, and the
        // second call reuses it.
        if (!newFile.exists()) {
            newFile.mkdir();
        }
        VideoPath = newFile.getAbsolutePath();
        return VideoPath;
    }

    /**
     * Uses the same recursive walk as listFilesByMp4 but returns path strings with no name filter.
     * It matches .jpg, .jpeg, .bmp, .gif and .png case-sensitively.
     */
    public static List<String> listFiles(File dirFile) {
        List<String> result = new ArrayList<>();
        if (dirFile.exists()) {
            File[] files = dirFile.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    result.addAll(listFiles(file));
                } else {
                    String name = file.getName();
                    if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".bmp") || name.endsWith(".gif") || name.endsWith(".png")) {
                        if (dirFile.getPath().endsWith(File.separator)) {
                            result.add(dirFile.getPath() + file.getName());
                        } else {
                            result.add(dirFile.getPath() + File.separator + file.getName());
                        }
                    }
                }
            }
        }
        return result;
    }
}
