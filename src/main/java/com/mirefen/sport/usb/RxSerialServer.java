/*
 * Serial-port server kept as a single instance. getInstance creates it and opens the port named by
 * Machine's cmdSerial through SerialPortManager; readData then runs a loop on an RxJava io thread
 * that reads into the shared buffer and hands each chunk to parserReadData. Parsing holds the read
 * lock and every write holds the write lock, so a parse and a write never overlap. close stops the
 * loop, closes the streams and the port and clears instance, so the next getInstance opens a fresh
 * port. sendData also feeds BaseServer's connection tracking before writing.
 */
package com.mirefen.sport.usb;

import android.content.Context;
import android.os.SystemClock;
import android.serial.SerialPort;
import android.serial.SerialPortManager;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.RxMsg;
import com.mirefen.sport.utils.SpeakUtils;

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
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.simple.eventbus.EventBus;

/**
 * 串口,使用rxjava
 */
public final class RxSerialServer extends BaseServer {

    private RxSerialServer(Context context) {
        super(context);
    }

    private static RxSerialServer instance = null;

    /**
     * instance is assigned before open, so a failed open still leaves it set, with null streams
     * that make sendData return false.
     */
    public static RxSerialServer getInstance(Context context) {
        if (instance == null) {
            XLog.i("RxSerialServer init");
            instance = new RxSerialServer(context);
            instance.open(null);
        }
        return instance;
    }

    @Override
    public boolean isSupportAnt() {
        return false;
    }

    protected SerialPort mSerialPort;
    protected OutputStream mOutputStream;
    protected InputStream mInputStream;

    /**
     * operation is not called; success or failure shows only in logs and a toast.
     */
    @Override
    public void open(final Operation operation) {
        XLog.i("open cmd serial " + Machine.getInstance().cmdSerial);
        SerialPortManager.getInstance().init(Machine.getInstance().cmdSerial);
        mSerialPort = (SerialPort) SerialPortManager.getInstance().getSerialPortHashMap().get(Machine.getInstance().cmdSerial);
        // No port under that name: a toast is shown and no read loop starts, so isConnect stays
        // false.
        if (mSerialPort == null) {
            XLog.i("open serial failed");
            ToastUtils.showShort(R.string.cmd_serial_module_init_failed);
            return;
        }
        mOutputStream = mSerialPort.getOutputStream();
        mInputStream = mSerialPort.getInputStream();
        /* Create a receiving thread */
        readData();
    }

    private boolean isRun = true;

    /**
     * 读取串口传回来的数据
     */
    private void readData() {
        // Set again so a loop restarted after close runs.
        isRun = true;
        Observable.create(new ObservableOnSubscribe<RxMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) {
                // Reading runs on an io thread and holds the read lock while parsing each read, so
                // writes, which take the write lock, cannot interleave with a parse.
                while (isRun) {
                    // A port whose streams are gone closes the server and ends the loop without
                    // onComplete.
                    if (mSerialPort.getOutputStream() == null || mSerialPort.getInputStream() == null) {
                        XLog.i("serial connect exception or is close");
                        close();
                        return;
                    }
                    try {
                        // Reads into BaseServer's 1024-byte buffer; nothing is parsed for an empty
                        // read.
                        int len = mInputStream.read(read);
                        if (len > 0) {
                            lock.readLock().lock();
                            try {
                                parserReadData(read, len); // 解析数据
                            } finally {
                                lock.readLock().unlock();
                            }
                        }
                        // 10 ms pause between reads.
                        Thread.sleep(10);
                    } catch (IOException e) {
                        // On a read error, the streams are fetched again from the port and the
                        // loop goes on while isRun holds.
                        mOutputStream = mSerialPort.getOutputStream();
                        mInputStream = mSerialPort.getInputStream();
                        e.printStackTrace();
                        XLog.i(e.toString());
                    } catch (Exception e) {
                        mOutputStream = mSerialPort.getOutputStream();
                        mInputStream = mSerialPort.getInputStream();
                        e.printStackTrace();
                        XLog.i(e.toString());
                    }
                }
                // Reached after close cleared isRun; onComplete then runs on the main thread.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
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
                        // Cleared only if still this object, so a newer instance made after close
                        // is kept.
                        if (instance == RxSerialServer.this) {
                            instance = null;
                        }
                    }
                });
    }

    @Override
    public void close() {
        // Stops the read loop first. Each stream is nulled in finally even when closing it fails,
        // and a failing port close is ignored.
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
        instance = null;
    }

    /**
     * The read lock is taken by the reader thread around parsing, and the write lock by both send
     * methods.
     */
    ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * 写数据
     */
    @Override
    public boolean sendData(final byte[] data) {

        // Runs before any check, so even a write skipped for a null stream or a pause counts as a
        // send for connection tracking. data must hold at least 4 bytes, and a byte 3 of 0x85
        // reads as -123 and is ignored there.
        updateConnectStatus(data[3]);

        if (mOutputStream == null) {
            return false;
        }
        lock.writeLock().lock();
        try {
            // isPause is set by sendBroadcast and not cleared in this class or BaseServer, so
            // after a broadcast sendData returns false without writing.
            if (isPause) return false;
            mOutputStream.write(data);
            if (Machine.getInstance().isShowLog) {
                String cmd = bytesToHexString(data, data.length);
                showSendLog(data, cmd);
            }
        } catch (IOException e) {
            // Error reports and the spoken module_error hint are limited to one per 3 s.
            if (SystemClock.elapsedRealtime() - errorTime > 3000) {
                XLog.i("serial send IOException:" + e.toString());
                EventBus.getDefault().post(e.toString(), "tag_cmd_module_error");
                errorTime = SystemClock.elapsedRealtime();
                SpeakUtils.broadcastHint(module_error);
            }
            e.printStackTrace();
            // Only these two write errors close the port; other IOExceptions leave it open.
            if (e.toString().equals("java.io.IOException: write failed: EBADF (Bad file number)") || e.toString().equals("java.io.IOException: write failed: EIO (I/O error)")) {
                close();
            }
            return false;
        } catch (NullPointerException enull) {
            enull.printStackTrace();
            if (SystemClock.elapsedRealtime() - errorTime > 3000) {
                XLog.i("serial send NullPointerException:" + enull.toString());
                EventBus.getDefault().post(enull.toString(), "tag_cmd_module_error");
                errorTime = SystemClock.elapsedRealtime();
            }
            // A null pointer during the write always closes the port.
            close();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            if (SystemClock.elapsedRealtime() - errorTime > 3000) {
                XLog.i("serial send Exception:" + e.toString());
                EventBus.getDefault().post(e.toString(), "tag_cmd_module_error");
                errorTime = SystemClock.elapsedRealtime();
            }
            return false;
        } finally {
            lock.writeLock().unlock();
        }
        // true only when the write finished and the server was not paused.
        return true;
    }

    @Override
    public boolean sendBroadcast(byte[] data) {
        if (mOutputStream == null) {
            return false;
        }
        isPause = true;
        lock.writeLock().lock();
        try {
            mOutputStream.write(data);
            // Logged on every broadcast, without the isShowLog check that sendData uses.
            String cmd = bytesToHexString(data, data.length);
            send(cmd);
            Log.e("sendBroadcast", cmd);
        } catch (IOException e) {
            // Only IOException is turned into false; the lock is released in finally either way.
            return false;
        } finally {
            lock.writeLock().unlock();
        }
        return true;
    }

    @Override
    public boolean isConnect() {
        // True once open found the port; close does not reset mSerialPort.
        return mSerialPort != null;
    }

    /**
     * Text loaded once per instance and spoken on throttled send errors.
     */
    protected String module_error = MyApplication.getContext().getString(R.string.module_error);

    private void showToastLong(String msg) {
        ToastUtils.showLong(msg);
    }

    private void showToastShort(String msg) {
        ToastUtils.showShort(msg);
    }

}
