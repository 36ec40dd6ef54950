/*
 * Runs the step-counter serial port at 9600 baud. A background thread rebuilds 32-byte frames that
 * start with 0xA5 and answers each B1 frame with a fixed A3 packet. For frames whose byte 6 is
 * 0x18, it splits out data for devices 1 to 12. For each device it posts step commands on the
 * EventBus and tracks whether the device is online in statusMap, using the ic_multi_stop and
 * ic_multi_lost drawables as the two states. close releases the streams and the port and clears
 * the singleton, so the next getInstance opens the port again.
 */
package com.mirefen.sport.usb;

import android.content.Context;
import android.os.SystemClock;
import android.serial.SerialPort;
import android.serial.SerialPortManager;
import android.util.Log;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.entity.command.Command;
import com.mirefen.sport.presenter.LogPresenter;
import com.mirefen.sport.project.ProIml;
import com.mirefen.sport.project.ProjectUtil;
import com.mirefen.sport.utils.SpeakUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

import org.simple.eventbus.EventBus;

/***
 * 步数串口通信类：用于发送指令和接收数据
 */
public class RxStepSerialServer extends BaseServer {

    /**
     * Shared instance, cleared by close() so that the next getInstance call reopens the port.
     */
    private static RxStepSerialServer instance;
    protected SerialPort mSerialPort; // 步数串口
    protected OutputStream mOutputStream;
    protected InputStream mInputStream;

    /**
     * Volatile because close() may run on a sender's thread while the reader thread polls this
     * flag.
     */
    private volatile boolean isRun = false;
    protected String module_error = MyApplication.getContext().getString(R.string.module_error);

    private RxStepSerialServer(Context context) {
        super(context);
    }

    public static RxStepSerialServer getInstance(Context context) {
        if (instance == null) {
            XLog.i("RxStepSerialServer init");
            instance = new RxStepSerialServer(context);
            instance.open(null);
        }
        return instance;
    }

    /**
     * Sent as the second data byte of every step command built in the read loop; it is 0 when the
     * mode is 6 and 1 for every other mode.
     */
    private byte state;

    @Override
    public void changeMode(int mode) {
        super.changeMode(mode);
        state = (byte) (mode == 6 ? 0 : 1);
    }

    @Override
    public boolean isSupportAnt() {
        return false;
    }

    @Override
    public void open(Operation operation) {
        XLog.i("open step serial " + Machine.getInstance().stepSerial);
        // The baud rate is fixed at 9600 for this port, and the port is looked up under the same
        // stepSerial key afterwards.
        SerialPortManager.getInstance().init(Machine.getInstance().stepSerial, 9600);
        mSerialPort = (SerialPort) SerialPortManager.getInstance().getSerialPortHashMap()
                .get(Machine.getInstance().stepSerial);
        if (mSerialPort == null) {
            XLog.i("open step serial failed");
            ToastUtils.showShort(MyApplication.getContext().getString(R.string.step_serial_init_failed) + ":" + Machine.getInstance().stepSerial);
            return;
        }
        mOutputStream = mSerialPort.getOutputStream();
        mInputStream = mSerialPort.getInputStream();
        readData();
    }

    /**
     * Frame assembly state, touched only by the reader thread: buf holds the bytes gathered so far
     * and ReceivePoint counts them.
     */
    ByteBuffer buf = ByteBuffer.allocate(128);
    int ReceivePoint = 0;

    /**
     * A plain thread reads in 128-byte chunks and keeps assembling and parsing frames until isRun
     * is cleared or a read fails.
     */
    private void readData() {
        isRun = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRun) {
                    if (mSerialPort.getOutputStream() == null || mSerialPort.getOutputStream() == null) {
                        XLog.i("step serial connect exception or is close");
                        close();
                        return;
                    }
                    try {
                        byte[] rbuf = new byte[128];
                        int len = mInputStream.read(rbuf);
                        // A read that returns nothing is skipped before any frame state changes.
                        if (len <= 0) continue;
                        Log.e("rece", ConvertUtils.bytes2HexString(Arrays.copyOf(rbuf, len)));
                        // 一帧数据为32个字节，以0xA5开头
                        if (rbuf[0] == (byte) 0xA5 && ReceivePoint == 0) {
                            ReceivePoint += len;
                            buf.put(Arrays.copyOf(rbuf, len));
                        } else if (ReceivePoint > 0) {
                            ReceivePoint += len;
                            buf.put(Arrays.copyOf(rbuf, len));
                        } else {
                            continue;
                        }


                        // Example: reads of 20 and 12 bytes reach 32 and complete a frame; reads
                        // of 20 and 20 reach 40, which is not a multiple of 32 and over 32, so the
                        // partial data is discarded and the search for 0xA5 starts over.
                        if (ReceivePoint % 32 != 0) {
                            if (ReceivePoint > 32) {
                                ReceivePoint = 0;
                                buf.clear();
                            }
                            continue;
                        }

                        ReceivePoint = 0;
                        //转换字节数组
                        byte[] rbyte = Arrays.copyOf(buf.array(), 32);
                        buf.clear();
                        // 收到B1包时回复A3包
                        if (rbyte[5] == (byte) 0xb1) {
                            byte[] bf = {(byte) 0xA3, 0x17, 0x00, 0x00, 0x00, (byte) 0xBF, 0x00, 0x79};
                            SendPacketToSerial(bf, bf.length);
                        }
                        if (rbyte.length != 32) {
                            continue;
                        }
                        if (Machine.getInstance().isShowLog) {
                            String cmd = getHexString(rbyte);
                            receive(cmd);
                        }

                        // Only frames with 0x18 at index 6 carry per-device step data; any other
                        // frame ends here.
                        if (rbyte[6] != 0x18) continue;
                        // 逐个解析1-12号设备的数据
                        for (int i = 1; i <= 12; i++) {
                            // 1位: 设备地址 1-12
                            byte[] send = {1, (byte) i, rbyte[5], rbyte[i * 2 + 5 + 1]
                                    , rbyte[i * 2 + 5]};
                            int id = send[1];

                            // Unsigned byte sum; any nonzero byte posts the command.
                            if ((send[3] & 0xFF) + (send[4] & 0xFF) > 0) {
                                Command c = Command.creatStepCmd((byte) 0xB2, send[1], (byte) 0x00, new byte[]{send[3], state});
                                EventBus.getDefault().post(c, "tag_receive_command");
                            }
                            //有数据脉冲 说明在线
                            if (send[4] != 0) {
                                // A connect event is posted only when a device is first seen or
                                // comes back from the lost state, not on every frame.
                                if (!statusMap.containsKey(id)) {
                                    statusMap.put(id, R.drawable.ic_multi_stop);
                                    EventBus.getDefault().post(id, "tag_connect_id");
                                    XLog.i("-----connect ID:" + id);
                                } else if (statusMap.get(id) == R.drawable.ic_multi_lost) {//表示可能掉线后又连上了，重置状态
                                    statusMap.put(id, R.drawable.ic_multi_stop);
                                    EventBus.getDefault().post(id, "tag_connect_id");
                                    XLog.i("-----connect ID:" + id);
                                }
                                // Keeps the time of the latest frame that showed this device
                                // online.
                                map.put(id, SystemClock.elapsedRealtime());

                                if (Machine.getInstance().isShowLog) {
                                    ProIml proIml = ProjectUtil.getControler().get(id);
                                    if (proIml != null) {
                                        Student student = proIml.getStudent();
                                        if (student != null) {
                                            String cmd = getHexString(send);
                                            student.receiveCmd = LogPresenter.logSdf.format(new Date()) + cmd;
                                            EventBus.getDefault().post(student.testIndex, "tag_multi_send_cmd");
                                        }
                                    }
                                }
                            } else {
                                // 之前已连接，丢包或已断连
                                if (statusMap.containsKey(id) && statusMap.get(id) == R.drawable.ic_multi_stop) {
                                    EventBus.getDefault().post(id, "tag_lost_id");
                                    XLog.i("-----disconnect ID:" + id);
                                }
                                statusMap.put(id, R.drawable.ic_multi_lost);
                            }
                        }
                    } catch (IOException e) {
                        // After a read error the port is closed and the thread ends; the next
                        // getInstance reopens it. After a parse error the streams are fetched
                        // again from the same port, and the loop keeps running.
                        e.printStackTrace();
                        XLog.i(e.toString());
                        close();
                        return;
                    } catch (Exception e) {
                        // After a non-IO error, the streams are taken again from the same port and
                        // the loop keeps running.
                        mOutputStream = mSerialPort.getOutputStream();
                        mInputStream = mSerialPort.getInputStream();
                        e.printStackTrace();
                        XLog.i(e.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Left empty because frames are decoded directly in the read thread.
     */
    @Override
    public void parserReadData(byte[] buff, int len) {

    }

    /**
     * Writes the whole array; size is only checked for zero.
     */
    private void SendPacketToSerial(byte[] Buffers, int size) {
        //如果串口没有打开就退出
        if (mSerialPort == null) return; // 未通过初始化前退出
        //如果要写入串口的数据等于0个的话就退出
        if (size == 0) return; // 收到0字节数据无法发送退出
        try {
            mOutputStream.write(Buffers);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    /**
     * Each stream is closed in its own try, so a failure closing one does not stop the other from
     * being released; the port is closed in the second try.
     */
    @Override
    public void close() {
        isRun = false;
        try {
            if (mOutputStream != null) {
                mOutputStream.close();
            }
        } catch (Exception e) {
        } finally {
            mOutputStream = null;
        }
        try {
            if (mInputStream != null) {
                mInputStream.close();
            }
            mSerialPort.close();
        } catch (Exception e) {
        } finally {
            mInputStream = null;
        }
        // Clearing the singleton makes the next getInstance create and open a new server.
        instance = null;
    }

    @Override
    public boolean sendData(byte[] data) {
        // Called with data[3] before any stream check, so data must have at least four bytes even
        // when the port is closed.
        updateConnectStatus(data[3]);
        if (mOutputStream == null) {
            return false;
        }
        try {
            if (!isPause) {
                Log.i("xxx56", "-------serial:" + bytesToHexString(data, data.length));
                mOutputStream.write(data);
                if (Machine.getInstance().isShowLog) {
                    String cmd = bytesToHexString(data, data.length);
                    showSendLog(data,cmd);
                }

                return true;
            }
        } catch (IOException e) {
            // Errors are reported by log, event and spoken hint at most once every 3000 ms, using
            // the shared errorTime.
            if (SystemClock.elapsedRealtime() - errorTime > 3000) {
                XLog.i("step serial send IOException:" + e.toString());
                EventBus.getDefault().post(e.toString(), "tag_cmd_module_error");
                errorTime = SystemClock.elapsedRealtime();
                SpeakUtils.broadcastHint(module_error);
            }
            e.printStackTrace();
            // Only write errors whose text reports EBADF or EIO close the port; other IO errors
            // leave it open for the next send.
            if (e.toString().equals("java.io.IOException: write failed: EBADF (Bad file number)") ||
                    e.toString().equals("java.io.IOException: write failed: EIO (I/O error)")) {
                close();
            }
        } catch (NullPointerException enull) {
            enull.printStackTrace();
            if (SystemClock.elapsedRealtime() - errorTime > 3000) {
                XLog.i("step serial send NullPointerException:" + enull.toString());
                errorTime = SystemClock.elapsedRealtime();
            }
            close();
        } catch (Exception e) {
            e.printStackTrace();
            if (SystemClock.elapsedRealtime() - errorTime > 3000) {
                XLog.i("step serial send Exception:" + e.toString());
                errorTime = SystemClock.elapsedRealtime();
            }
        }

        return false;
    }

    @Override
    public boolean sendBroadcast(byte[] data) {
        if (mOutputStream == null)
            return false;
        // Sets isPause, which makes later sendData calls skip their write and return false while
        // it stays set.
        isPause = true;
        try {
            mOutputStream.write(data);
            String cmd = bytesToHexString(data, data.length);
            send(cmd);
            Log.e("sendBroadcast", cmd);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean isConnect() {
        return mSerialPort != null;
    }

    private void showToastShort(String msg) {
        ToastUtils.showShort(msg);
    }

    private void showToastLong(String msg) {
        ToastUtils.showLong(msg);
    }

    @Override
    public boolean isClientConnect(int id) {
        // When connection checking is off, every id counts as connected.
        if (!isCheckConnect)
            return true;
        if (!statusMap.containsKey(id)) {
            return false;
        }
        return statusMap.get(id) == R.drawable.ic_multi_stop;
    }

    @Override
    public String getConnectStatus(int id) {
        if (!statusMap.containsKey(id)) {
            return Constant.NOT_CONNECTED;
        }
        return statusMap.get(id) == R.drawable.ic_multi_stop ? Constant.CONNECTED : Constant.DISCONNECTED;
    }

    /**
     * Formats each byte as two uppercase hex digits followed by a space, so {0xA5, 0x01} gives "A5
     * 01 ".
     */
    private String getHexString(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            sb.append(String.format("%02X ", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
