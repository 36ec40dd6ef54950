/*
 * Sets up XLog logging for the app. init configures the global XLog at INFO level with a fixed tag
 * and a tag blacklist, printing to logcat and to sequenced files under /sdcard/northwindapp/log/.
 * It then builds a separate static logger over the same file printer and starts a background purge
 * of old logs. The info, debug, warn and error helpers go through that logger, and logMessage
 * through android.util.Log, each only while logFlag is true and each prefixing the caller's class,
 * method and line. init must run before the logger-based helpers, since logger stays null until
 * then.
 */
package com.priralor;

import android.util.Log;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.ClassicFlattener;
import com.elvishew.xlog.interceptor.BlacklistTagsFilterInterceptor;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy;

import java.io.File;
import java.io.IOException;

public class XLogUtils {
    public static Logger logger;
    // 日志输出开关
    public static boolean logFlag = true;
    private static final String TAG = "northwindapp";

    /**
     * This resolves to /sdcard/northwindapp/ when the separator is "/". It is computed in the
     * static initializer, so getStorage runs when the class loads.
     */
    public static final String APPLICATION_PATH = File.separator + getStorage() + File.separator + "northwindapp" + File.separator;

    public static void init() {
        LogConfiguration config = new LogConfiguration.Builder()
                .logLevel(Log.INFO)
                .tag(TAG)
                .addInterceptor(new BlacklistTagsFilterInterceptor(
                        "blacklist1", "blacklist2", "blacklist3"
                ))
                .build();
        Printer androidPrinter = new AndroidPrinter();
        // The same directory string goes to the name generator so it can check the size of the
        // current file there.
        Printer filePrinter = new FilePrinter.Builder(new File(getLogPath()).getPath())
                .fileNameGenerator(new XLogFileNameGenerator(TAG, getLogPath()))
                .backupStrategy(new NeverBackupStrategy())
                .logFlattener(new ClassicFlattener())
                .build();

        XLog.init(config, androidPrinter, filePrinter);

        // get a logger with special configuration.
        Logger.Builder builder = new Logger.Builder();
        // Reusing filePrinter means the global XLog and this logger write into the same files.
        builder.printers(
                new AndroidPrinter(),
                filePrinter
        );
        logger = builder.build();

        // The purge starts only after the printers exist. It runs on its own thread, so init
        // returns at once.
        delExpiredLogs();
    }

    public static String getLogPath(){
        return APPLICATION_PATH + "log" + File.separator;
    }

    public static String getStorage() {
        return "sdcard";
    }

    /**
     * This skips XLog entirely, so neither the INFO level, the blacklist nor the log files apply
     * here.
     */
    public static void logMessage(String tag, String message) {
        if(logFlag) {
            Log.i(tag, createMessage(message));
        }
    }

    public static void info(String message) {
        if(logFlag) {
            logger.i(createMessage(message));
        }
    }

    public static void debug(String message) {
        if(logFlag) {
            logger.d(createMessage(message));
        }
    }

    public static void warn(String message) {
        if(logFlag) {
            logger.w(createMessage(message));
        }
    }

    public static void error(String message) {
        if(logFlag) {
            logger.e(createMessage(message));
        }
    }

    private static String createMessage(String rawMessage) {
        // 调用者所在的栈帧
        StackTraceElement stackTraceElement = new Throwable().getStackTrace()[2];

        return "["  + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + "]["
                + stackTraceElement.getLineNumber() + "]:" + rawMessage;
    }

    /**
     * 删除过期日志
     */
    public static void delExpiredLogs(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // find removes files whose age in whole days exceeds 5, so a file must be at
                    // least 6 days old. Failures are only printed and never reach the caller.
                    Runtime.getRuntime().exec(new String[]{"/system/bin/sh", "-c", "find " + getLogPath() + " -mtime +5 -exec rm {} \\;"});
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
