// Stand-in for the zhongluan serial/LED SDK. No serial hardware exists here: the port is the
// android.serial stand-in's file port, so "/dev/<name>" maps to the file "<name>" in the folder
// named by the system property serial.dev.dir and opens only when that file exists (else both
// streams are null). The app reads from "<name>" and writes to "out.<name>" when that file exists,
// else to "<name>" itself (appending).
package zhongluan.hua.serialleds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SerialPort {
    private final android.serial.SerialPort mPort;

    public SerialPort(File device, int baudrate) {
        mPort = new android.serial.SerialPort(device.getPath(), baudrate);
        mPort.init();
    }

    public FileInputStream getFileInputStream() {
        return (FileInputStream) mPort.getInputStream();
    }

    public FileOutputStream getFileOutputStream() {
        return mPort.getFileOutputStream();
    }

    public void SerialPortClose() {
        mPort.close();
    }
}
