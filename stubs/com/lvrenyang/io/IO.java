// Stand-in for the lvrenyang printer SDK: a printer channel. No printer exists here: while open,
// the bytes sent to the printer are appended to the file named by the system property printer.out
// (dropped when it is unset).
package com.lvrenyang.io;

import java.io.FileOutputStream;
import java.io.IOException;

public class IO {
    private boolean mOpened;

    protected boolean open() {
        mOpened = true;
        return true;
    }

    public void Close() {
        mOpened = false;
    }

    public boolean IsOpened() {
        return mOpened;
    }

    /** Bytes written, or -1 when closed or the output file cannot be written. */
    public int Write(byte[] buffer, int offset, int count) {
        if (!mOpened) return -1;
        String path = System.getProperty("printer.out");
        if (path == null) return count;
        synchronized (IO.class) {
            try (FileOutputStream out = new FileOutputStream(path, true)) {
                out.write(buffer, offset, count);
                return count;
            } catch (IOException e) {
                return -1;
            }
        }
    }
}
