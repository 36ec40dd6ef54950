/*
 * Reads start signals from a starting-gun device over a serial port and republishes them on
 * EventBus. A lazily built singleton chooses the serial device from Build.MODEL and opens it at
 * 9600 baud. It reads the input as GBK text and starts a background thread that gathers characters
 * and posts them under the tag "tag_start_gun". The read thread and close share the volatile isRun
 * flag; close stops the loop and releases the reader and the port.
 */
package com.mirefen.sport.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.bean.Machine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.simple.eventbus.EventBus;

import zhongluan.hua.serialleds.SerialManager;
import zhongluan.hua.serialleds.SerialPort;

public final class GunUtil {

    private static GunUtil util;

    private GunUtil() {
        if (manager == null) {
            manager = new SerialManager();
        }
        if (port == null) {
            String p;
            // Known board models get fixed device names. Every other model uses ttysWK4, unless
            // the RFID, print or command serial setting ends with that name.
            if (Build.MODEL.equals("HT700")) {
                p = "ttyS0";
            } else if (Build.MODEL.equals("rk3288")) {
                p = "ttyS4";
            } else if (Build.MODEL.equals("rk3566_r")) {
                p = "ttyS9";
            } else {
                p = "ttysWK4";
                //与RFID、打印、指令模块串口冲突时不启用发令枪
                if (!TextUtils.isEmpty(Machine.getInstance().rfidSerial) && Machine.getInstance().rfidSerial.endsWith(p)) {
                    // Returning here leaves port null and starts no read thread, so the instance
                    // exists but never posts anything.
                    isRun = false;
                    XLog.i("gun serial is conflict of rfid");
                    return;
                }
                if (!TextUtils.isEmpty(Machine.getInstance().printSerial) && Machine.getInstance().printSerial.endsWith(p)) {
                    isRun = false;
                    XLog.i("gun serial is conflict of print");
                    return;
                }
                if (!TextUtils.isEmpty(Machine.getInstance().cmdSerial) && Machine.getInstance().cmdSerial.endsWith(p)) {
                    isRun = false;
                    XLog.i("gun serial is conflict of cmd module");
                    return;
                }
            }

            port = manager.getSerialPorts(p, 9600);
            try {
                // A missing port or input stream stops setup before the reader and the thread are
                // created.
                if (port == null || port.getFileInputStream() == null) {
                    isRun = false;
                    XLog.i("gun serial init null");
                    return;
                }
                reader = new BufferedReader(new InputStreamReader(port.getFileInputStream(), "GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                XLog.i("gun serial init Exception:" + e);
                isRun = false;
                return;
            }
            isRun = true;
            new Thread(read).start();
        }
    }

    public static GunUtil getInstence() {
        // On the HT800 model callers get null instead of an instance, so they must check the
        // result.
        if (Build.MODEL.equals("HT800")) {
            return null;
        }
        if (util == null) {
            util = new GunUtil();
        }
        return util;
    }

    public void close() {
        if (util == null) {
            return;
        }
        // Clearing isRun lets the read loop end after its current read returns; util is
        // cleared, so a later getInstence builds a new instance.
        isRun = false;
        util = null;
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (port != null) {
            port.SerialPortClose();
            port = null;
        }
    }

    SerialManager manager;
    SerialPort port;
    BufferedReader reader;
    /**
     * Volatile because the read thread polls it while close writes it from another thread.
     */
    volatile boolean isRun = true;

    Runnable read = new Runnable() {
        @Override
        public void run() {
            StringBuilder buf = new StringBuilder();
            while (isRun) {
                try {
                    char[] chars = new char[32];
                    // Reads up to 32 chars at a time and posts only once the buffer holds at least
                    // 8, so one post can be longer. For example, reads of 5 and then 4 chars post
                    // a single 9-char string.
                    int read = reader.read(chars);
                    if (read > 0) {
                        buf.append(Arrays.copyOf(chars, read));
                        if (buf.length() >= 8) {
                            Log.e("发令枪", buf.toString());
                            EventBus.getDefault().post(buf.toString(), "tag_start_gun");
                            buf.setLength(0);
                        }
                    }
                } catch (IOException e) {
                    // A read error is printed, and the loop tries again for as long as isRun stays
                    // true.
                    e.printStackTrace();
                }
            }
        }
    };

}
