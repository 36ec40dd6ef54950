// Stand-in for the vendor serial-port layer (android.serial): sends frames on an open SerialPort
// and reports every chunk read from it on a reader thread until close().
package android.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RxSerial {
    public interface SerialCallBack {
        void onSendCmd(String serialPath, String cmd);

        void onError(String serialPath, String msg);

        void onReceiveCmd(String serialPath, byte[] data, String cmd);
    }

    private final SerialPort mPort;
    private volatile SerialCallBack mCallBack;
    private volatile boolean mRunning = true;

    public RxSerial(SerialPort port) {
        mPort = port;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                read();
            }
        }, "RxSerial " + port.getSerialFilePath());
        t.setDaemon(true);
        t.start();
    }

    public void setSerialCallBack(SerialCallBack callBack) {
        mCallBack = callBack;
    }

    public void sendData(byte[] data) {
        OutputStream out = mPort.getOutputStream();
        SerialCallBack cb = mCallBack;
        try {
            if (out == null) throw new IOException("serial port closed");
            out.write(data);
            out.flush();
            if (cb != null) cb.onSendCmd(mPort.getSerialFilePath(), hex(data, data.length));
        } catch (IOException e) {
            if (cb != null) cb.onError(mPort.getSerialFilePath(), e.toString());
        }
    }

    public void close() {
        mRunning = false;
    }

    /** Reads only once a callback is set, so nothing read is lost. */
    private void read() {
        byte[] buf = new byte[1024];
        while (mRunning) {
            InputStream in = mPort.getInputStream();
            if (in == null) return;
            try {
                SerialCallBack cb = mCallBack;
                int n = cb == null ? 0 : in.read(buf);
                if (n > 0 && mRunning) {
                    byte[] data = new byte[n];
                    System.arraycopy(buf, 0, data, 0, n);
                    cb.onReceiveCmd(mPort.getSerialFilePath(), data, hex(data, n));
                } else {
                    Thread.sleep(10);
                }
            } catch (IOException | InterruptedException e) {
                return;
            }
        }
    }

    private static String hex(byte[] b, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(String.format("%02X", b[i] & 0xFF));
        return sb.toString();
    }
}
