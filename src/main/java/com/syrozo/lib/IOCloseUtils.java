package com.syrozo.lib;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class IOCloseUtils {

    /**
     * Closes both streams (either may be null) without flushing or deleting anything.
     */
    public static void onlyCloseStream(FileInputStream fis, FileOutputStream fos) {
        close(fis);
        close(fos);
    }

    private static void close(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
