// Stand-in for the zhongluan serial/LED SDK: opens ports by device name ("ttyS1" = /dev/ttyS1).
// See SerialPort for the file each name maps to (system property serial.dev.dir).
package zhongluan.hua.serialleds;

import java.io.File;
import java.util.HashMap;

public class SerialManager {
    private final HashMap<String, SerialPort> mPorts = new HashMap<>();

    public SerialManager() {
    }

    /**
     * The port for name, opened once. When it cannot be opened the port is still returned, with
     * null streams, as callers check getFileInputStream() for that.
     */
    public SerialPort getSerialPorts(String name, int baudrate) {
        SerialPort port = mPorts.get(name);
        if (port != null) return port;
        port = new SerialPort(new File("/dev/" + name), baudrate);
        if (port.getFileInputStream() != null) mPorts.put(name, port);
        return port;
    }

    public void close() {
        for (SerialPort port : mPorts.values()) port.SerialPortClose();
        mPorts.clear();
    }
}
