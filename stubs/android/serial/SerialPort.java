// Stand-in for the vendor serial-port layer (android.serial). No serial hardware exists here: a
// device path such as "/dev/ttyS3" maps to the file "ttyS3" in the folder named by the system
// property serial.dev.dir. The port opens only when that file exists. The app reads from
// "<name>" and writes to "out.<name>" when that file exists, else to "<name>" itself (appending).
// Plain Java on purpose (Robolectric instruments android.* classes).
package android.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private final String mPath;
    private final int mBaud;
    private FileInputStream mIn;
    private FileOutputStream mOut;

    public SerialPort(String path, int baud) {
        mPath = path;
        mBaud = baud;
    }

    /** Opens the port; on failure the streams stay null. */
    public void init() {
        String dir = System.getProperty("serial.dev.dir");
        if (dir == null || mPath == null) return;
        File f = new File(dir, new File(mPath).getName());
        if (!f.exists()) return;
        File out = new File(dir, "out." + f.getName());
        try {
            // A tty read gives 0 bytes when nothing has arrived, never end of file.
            mIn = new FileInputStream(f) {
                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    return Math.max(0, super.read(b, off, len));
                }

                @Override
                public int read(byte[] b) throws IOException {
                    return read(b, 0, b.length);
                }
            };
            mOut = new FileOutputStream(out.exists() ? out : f, true);
        } catch (IOException e) {
            close();
        }
    }

    public String getSerialFilePath() {
        return mPath;
    }

    public InputStream getInputStream() {
        return mIn;
    }

    public OutputStream getOutputStream() {
        return mOut;
    }

    public FileOutputStream getFileOutputStream() {
        return mOut;
    }

    public void close() {
        try {
            if (mIn != null) mIn.close();
            if (mOut != null) mOut.close();
        } catch (IOException ignored) {
        }
        mIn = null;
        mOut = null;
    }
}
