package com.mirefen.sport.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class SystemUtils {

    /**
     * Storage of the external storage directory: {free text, total text, free percent (Float,
     * 0..100)}; null when it cannot be read.
     */
    public static Object[] getDiskSpace() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = stat.getBlockSize();
            long total = stat.getBlockCount() * blockSize;
            long free = stat.getAvailableBlocks() * blockSize;
            float percent = total > 0 ? free * 100f / total : 0f;
            return new Object[]{Formatter.formatFileSize(MyApplication.getContext(), free),
                    Formatter.formatFileSize(MyApplication.getContext(), total), percent};
        } catch (Exception e) {
            XLog.i("get disk space Exception:" + e);
            return null;
        }
    }

    /**
     * First IPv4 address of an interface that is up and not loopback; null when there is none.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            XLog.i("get local ip Exception:" + e);
        }
        return null;
    }
}
