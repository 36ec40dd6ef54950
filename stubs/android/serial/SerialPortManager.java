// Stand-in for the vendor serial-port layer (android.serial): the open ports by path. See
// SerialPort for how a path maps to a file (system property serial.dev.dir).
package android.serial;

import java.util.HashMap;

public class SerialPortManager {
    private static final SerialPortManager sInstance = new SerialPortManager();
    private final HashMap<String, SerialPort> mPorts = new HashMap<>();

    public static SerialPortManager getInstance() {
        return sInstance;
    }

    public static String init(String path) {
        return init(path, 115200);
    }

    /** Opens the port at path (once) and returns a progress line saying whether it opened. */
    public static String init(String path, int baud) {
        synchronized (sInstance) {
            SerialPort open = sInstance.mPorts.get(path);
            // A port closed through SerialPort.close() is opened again.
            if (open != null && open.getOutputStream() != null) return path + " already open";
            SerialPort port = new SerialPort(path, baud);
            port.init();
            if (port.getOutputStream() == null) return path + " open failed";
            sInstance.mPorts.put(path, port);
            return path + " open success";
        }
    }

    public SerialPort getSerialPort(String path) {
        synchronized (this) {
            return mPorts.get(path);
        }
    }

    public HashMap<String, SerialPort> getSerialPortHashMap() {
        return mPorts;
    }

    /** Closes every open port. */
    public synchronized void clear() {
        for (SerialPort port : mPorts.values()) port.close();
        mPorts.clear();
    }
}
