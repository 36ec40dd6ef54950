/*
 * Runs a wireless module on serial device "ttysWK3" at 115200 baud. open obtains the port once,
 * reports success through the Operation callback and starts a reader thread. The thread collects
 * bytes into a 512-byte buffer and cuts them into packets by the current mode. In TEST_MODE,
 * packets run from 0x55 to 0xAA and go out on the default EventBus topic. In other modes, data
 * starting with 0xAA goes out under the tag "update". Writes use the port's file output stream and
 * are skipped while isPause is set.
 */
package com.mirefen.sport.usb;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.simple.eventbus.EventBus;

import zhongluan.hua.serialleds.SerialManager;
import zhongluan.hua.serialleds.SerialPort;

/**
 * Fields isOpen, mode, isPause and TEST_MODE come from BaseServer; isOpen both gates writes and
 * keeps the reader thread alive.
 */
public final class SerialServer extends BaseServer {
    static SerialServer serial;
    SerialPort port;
    private static final int BUFSIZ = 512;
    /**
     * Accumulates received bytes across reads; recLen holds how many of its bytes are valid, and
     * both are reset together.
     */
    private final ByteBuffer mReadBuffer = ByteBuffer.allocate(BUFSIZ);
    SerialManager serialManager = new SerialManager();
    Operation myOperation;
    int recLen;
    public SerialServer(Context context) {
        super(context);
        Log.e("无线模块", "串口初始化");
    }

    /**
     * Only constructs the shared instance; the port is not opened until open is called with a
     * non-null Operation.
     */
    public static IServer getInstence(Context context) {
        if (serial == null) {
            serial = new SerialServer(context);
        }
        return serial;
    }

    @Override
    public boolean isSupportAnt() {
        return false;
    }

    @Override
    public void open(Operation operation) {
        // A null callback or a port that is already open makes the call do nothing.
        if (operation == null)
            return;
        if (isOpen)
            return;
        this.myOperation = operation;
        try {
            if (serialManager != null) {
                port = serialManager.getSerialPorts("ttysWK3", 115200);
                // When no port was returned, no read thread is started and openSucc is not
                // reported.
                isOpen = port == null ? false : true;
                Log.e("无线模块", "打开串口");
                if (!isOpen)
                    return;
                // The reader thread starts before openSucc, so data may arrive before the callback
                // has run.
                new readThread().start();
                myOperation.openSucc();
            }
        } catch (Exception e) {
            close();
            return;
        }
    }

    @Override
    public void close() {
        // port may be null; close also runs from the open failure path.
        if (isOpen)
            isOpen = false;
        if (port != null)
            port.SerialPortClose();
        port = null;
    }

    @Override
    public boolean sendData(byte[] data) {
        // Writes need an open port; while paused, the method returns false without writing.
        if (!isOpen)
            return false;
        try {
            if (!isPause) {
                port.getFileOutputStream().write(data);
                Log.e("send", bytesToHexString(data, data.length));
                return true;
            }
        } catch (IOException e) {
            return false;
        }

        return false;
    }

    @Override
    public boolean sendBroadcast(byte[] data) {
        if (!isOpen)
            return false;
        // Sets isPause, so later sendData calls write nothing while it stays set.
        isPause = true;
        try {
            port.getFileOutputStream().write(data);
            Log.e("send", bytesToHexString(data, data.length));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean isConnect() {
        return isOpen;
    }

    private class readThread extends Thread {
        @Override
        public void run() {
            Log.e("读取", "开始读取");
            while (isOpen) {
                int len;
                byte[] read = new byte[BUFSIZ];
                try {
                    len = port.getFileInputStream().read(read);
                    if (len > 0) {
                        // If the new bytes would overflow the 512-byte buffer, all buffered data
                        // is dropped first so the new chunk always fits.
                        if (len > mReadBuffer.remaining()) {
                            mReadBuffer.clear();
                            recLen = 0;
                        }
                        recLen += len;
                        mReadBuffer.put(Arrays.copyOf(read, len));

                        if (mode == TEST_MODE) {
                            int start = -1;
                            // Packets are only searched for once at least 16 bytes are buffered.
                            while (recLen >= 16) {
                                byte[] fin;
                                fin = Arrays.copyOf(mReadBuffer.array(), recLen);
                                boolean flag = false;
                                for (int i = 0; i < fin.length; i++) {
                                    // The byte after 0x55 is a length, and the scan jumps past
                                    // that many bytes. Example: 55 03 x y z AA sets start to 0,
                                    // jumps i to 4, then the next step finds 0xAA at index 5 and
                                    // posts all six bytes. A 0xAA inside the payload is skipped
                                    // this way.
                                    if (start == -1 && fin[i] == 0x55) {
                                        start = i;
                                        flag = true;
                                        if (i + 1 < fin.length)
                                            i = i + (0xff & fin[i + 1]) + 1;

                                    } else if (start != -1 && fin[i] == (byte) 0xAA) {
                                        byte[] get = Arrays.copyOfRange(fin, start, i + 1);
                                        Log.e("读取", bytesToHexString(get, get.length));
                                        EventBus.getDefault().post(get);
                                        mReadBuffer.clear();
                                        recLen = 0;
                                        start = -1;
                                        // Bytes after the packet are kept only from the next 0x55
                                        // onward; if none is found, the buffer is left empty.
                                        if (fin.length > i + 1) {
                                            byte[] left = Arrays.copyOfRange(fin, i + 1, fin.length);
                                            for (int j = 0; j < left.length; j++) {
                                                if (left[j] == (byte) 0x55) {
                                                    mReadBuffer.put(Arrays.copyOfRange(left, j, left.length));
                                                    recLen = left.length - j;
                                                    break;
                                                } else {
                                                    if (recLen > 0) {
                                                        mReadBuffer.clear();
                                                        recLen = 0;
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                                // With no 0x55 anywhere in the buffered data, all of it is
                                // discarded.
                                if (!flag) {
                                    mReadBuffer.clear();
                                    recLen = 0;
                                    start = -1;
                                }
                            }
                        } else {
                            // Outside TEST_MODE, at least 18 buffered bytes are needed; the whole
                            // buffer is posted as one packet, not cut to 18 bytes.
                            while (recLen >= 18) {
                                byte[] fin;
                                fin = Arrays.copyOf(mReadBuffer.array(), recLen);
                                if (fin[0] == (byte) 0xAA) {
                                    Log.e("读取", bytesToHexString(fin, fin.length));
                                    EventBus.getDefault().post(fin, "update");
                                    mReadBuffer.clear();
                                    recLen = 0;
                                } else {
                                    // 丢弃0xAA之前的字节
                                    mReadBuffer.clear();
                                    recLen = 0;
                                    // Example: 20 bytes with 0xAA at index 2 keep the last 18, and
                                    // the next pass posts them because they now start with 0xAA.
                                    for (int i = 0; i < fin.length; i++) {
                                        if (fin[i] == (byte) 0xAA) {
                                            fin = Arrays.copyOfRange(fin, i, fin.length);
                                            mReadBuffer.put(fin);
                                            recLen = fin.length;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e1) {
                    // A read error is only printed; the loop keeps reading while isOpen stays
                    // true.
                    e1.printStackTrace();
                }
            }
        }
    }

}
