/*
 * Produces log file names of the form name-sequence-yyyyMMdd.log for a file printer, moving to a
 * new sequence number when the current day's file in logDirPath reaches max_length bytes. The date
 * comes from the log timestamp in the default time zone, formatted by a per-thread
 * SimpleDateFormat. file_num and lastFormatDate persist between calls: getFileNum zeroes the
 * sequence whenever the date string differs from the last one seen, and generateFileName raises it
 * when the existing file is full. Returning true from isFileNameChangeable lets the printer ask
 * for a name on each log.
 */
package com.priralor;

import android.text.TextUtils;

import com.elvishew.xlog.printer.file.naming.FileNameGenerator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class XLogFileNameGenerator implements FileNameGenerator {
    //文件序号
    private long file_num = 0;
    //文件最大长度
    private long max_length = 1024 * 10000;
    //应用名称
    private String application_name = "";
    //上次日期文件
    private String lastFormatDate = "";
    //日志文件目录
    private String logDirPath = "";


    public XLogFileNameGenerator() {

    }

    public XLogFileNameGenerator(String app_name) {
        application_name = app_name;
    }

    public XLogFileNameGenerator(String app_name, String logDirPath) {
        application_name = app_name;
        this.logDirPath = logDirPath;
    }

    public XLogFileNameGenerator(String app_name, String logDirPath, long max_length) {
        application_name = app_name;
        this.logDirPath = logDirPath;
        this.max_length = max_length;
    }


    /**
     * Each thread gets its own formatter because a SimpleDateFormat instance holds mutable state
     * while formatting.
     */
    ThreadLocal<SimpleDateFormat> mLocalDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMdd", Locale.US);
        }
    };

    @Override
    public boolean isFileNameChangeable() {
        return true;
    }


    /**
     * 文件名规范: 应用名-文件序号-日期.log
     *
     * @param logLevel  The level of the log.
     * @param timestamp The timestamp when the log happened(in millis).
     * @return 日志文件名
     */
    @Override
    public String generateFileName(int logLevel, long timestamp) {
        String formatDateTmp;
        //初始化 SimpleDateFormat
        SimpleDateFormat sdf = mLocalDateFormat.get();
        //设置时区 --TimeZone.getDefault()：获取当前时区
        sdf.setTimeZone(TimeZone.getDefault());
        //时间转String
        formatDateTmp = sdf.format(new Date(timestamp));

        //如果文件存在 则获取大小
        if (!TextUtils.isEmpty(logDirPath)) {
            // logDirPath is joined to the name without a separator, so it must end with one, as
            // XLogUtils.getLogPath does.
            String filePath = logDirPath + application_name + "-" + getFileNum(formatDateTmp) + "-" + formatDateTmp + ".log";
            File file = new File(filePath);
            //如果文件时间相同 则判断文件大小是否大于最大长度
            if (file.exists() && file.length() >= max_length) {
                // The number moves only one step per call, so if file 1 is also full, the next
                // call moves to 2. The return below calls getFileNum again, which keeps this new
                // value because the date is unchanged.
                file_num ++;
            }
        }
        //文件按照文件序号 递增创建
        return application_name + "-" + getFileNum(formatDateTmp) + "-" + formatDateTmp + ".log";
    }

    /**
     * 获取文件序号 -如果时间变化 则重置
     *
     * @param formatDateTmp 格式化后的日期
     * @return 文件序号
     */
    private long getFileNum(String formatDateTmp) {
        // On the first call lastFormatDate is empty, so it never matches a formatted date and the
        // count starts at 0.
        if (!lastFormatDate.equals(formatDateTmp)) {
            lastFormatDate = formatDateTmp;
            file_num = 0;
        }
        return file_num;
    }
}
