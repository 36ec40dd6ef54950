/*
 * Runs the command serial port: getInstance creates one shared server and opens the port named by
 * Machine.cmdSerial. It then starts a background loop that reads bytes and hands each chunk to
 * parserReadData. Writes go straight to the port's output stream. close only clears the run flag,
 * so the loop ends after its current read. Its completion then resets the singleton, and the next
 * getInstance call opens a new server.
 */
package com.mirefen.sport.usb;

import android.content.Context;
import android.serial.SerialPort;
import android.serial.SerialPortManager;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.RxMsg;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/***
 * 指令串口通信类：用于发送指令和接收数据
 */
public final class RxSerialServer2 extends BaseServer {

    /**
     * Lazily created shared instance; set back to null when the read observable completes, so a
     * later getInstance builds and opens a new server.
     */
    private static RxSerialServer2 instance;
    protected SerialPort mSerialPort; // 指令串口
    protected OutputStream mOutputStream;
    protected InputStream mInputStream;

    /**
     * Volatile because close() can be called from a thread other than the io-scheduler loop; once
     * it is false, the loop stops after the blocking read in progress returns.
     */
    private volatile boolean isRun = true;

    private RxSerialServer2(Context context) {
        super(context);
    }

    /**
     * Opens the port right after construction; if opening fails, the instance is still kept with
     * null streams, and isConnect reports false for it.
     */
    public static RxSerialServer2 getInstance(Context context) {
        if (instance == null) {
            XLog.i("RxSerialServer init");
            instance = new RxSerialServer2(context);
            instance.open(null);
        }
        return instance;
    }

    @Override
    public boolean isSupportAnt() {
        return false;
    }

    @Override
    public void open(Operation operation) {
        XLog.i("open cmd serial " + Machine.getInstance().cmdSerial);
        SerialPortManager.getInstance().init(Machine.getInstance().cmdSerial);
        // The port is fetched from the manager's map under the same cmdSerial key used for init; a
        // null result means no port was registered for that name.
        mSerialPort = (SerialPort) SerialPortManager.getInstance().getSerialPortHashMap()
                .get(Machine.getInstance().cmdSerial);
        if (mSerialPort == null) {
            XLog.i("open serial failed");
            showToastLong("串口指令模块初始化失败");
            return;
        }
        mOutputStream = mSerialPort.getOutputStream();
        mInputStream = mSerialPort.getInputStream();
        // Reading starts only after both streams are assigned, because the loop uses mInputStream.
        readData();
    }

    /**
     * The observable never calls onNext, so incoming data reaches the program only through
     * parserReadData inside the loop; the observer only reports errors and, on completion, clears
     * the singleton on the main thread.
     */
    private void readData() {
        isRun = true;
        Observable.create(new ObservableOnSubscribe<RxMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) {
                while (isRun) {
                    if (mInputStream == null || mInputStream == null) {
                        XLog.i("串口连接异常");
                        close();
                        return;
                    }
                    try {
                        // Blocks until bytes arrive; a zero or negative length is skipped and the
                        // loop reads again.
                        int len = mInputStream.read(read);
                        if (len > 0) {
                            parserReadData(read, len);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An IOException stops the loop through close(), which leads to onComplete
                        // and a cleared instance; any other exception is only printed and reading
                        // continues.
                        close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxMsg>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(RxMsg rxIDCardMsg) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showToastShort(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        instance = null;
                    }
                });
    }

    @Override
    public void close() {
        isRun = false;
    }

    @Override
    public boolean sendData(byte[] data) {
        // False before a successful open, since the streams are only assigned there.
        if (mOutputStream == null)
            return false;
        try {
            // While isPause is set, nothing is written and the method falls through to return
            // false.
            if (!isPause) {
                mOutputStream.write(data);
                if (Machine.getInstance().isShowLog) {
                    String cmd = bytesToHexString(data, data.length);
                    showSendLog(data,cmd);
                }
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException enull) {
            enull.printStackTrace();
            // A null pointer during the write ends the read loop as well, so the server must be
            // obtained again through getInstance.
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public boolean sendBroadcast(byte[] data) {
        if (mOutputStream == null)
            return false;
        // Setting isPause makes every later sendData call skip its write for as long as the flag
        // stays set.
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
        // Reflects only whether the port lookup in open succeeded; close does not clear
        // mSerialPort, so this stays true after close.
        return mSerialPort != null;
    }

    private void showToastLong(String msg) {
        ToastUtils.showShort(msg);
    }

    private void showToastShort(String msg) {
        ToastUtils.showLong(msg);
    }
}
