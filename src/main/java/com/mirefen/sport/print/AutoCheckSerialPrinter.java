/*
 * Probes a set of serial ports for a printer. It opens each path at 9600 baud, wraps each opened
 * port in an RxSerial that reports back to this object, and sends one fixed three-byte query to
 * every wrapped port. It then waits a second for replies and closes everything. Replies arrive
 * through onReceiveCmd, which records the answering path in serialPath; when the probe finishes,
 * onComplete reports onSuccess with that path or onFailed. Set the callback before startAutoCheck,
 * because with a null callback every report is dropped.
 */
package com.mirefen.sport.print;

import android.serial.RxSerial;
import android.serial.SerialPort;
import android.serial.SerialPortManager;

import com.elvishew.xlog.XLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 自动检测串口打印机
 */

public class AutoCheckSerialPrinter implements RxSerial.SerialCallBack {
    private CheckSerialPrinterCallBack mCheckSerialPrinterCallBack;

    /**
     * Returns this so setup can be chained, e.g. new
     * AutoCheckSerialPrinter().setCheckSerialPrinterCallBack(cb).startAutoCheck(paths).
     */
    public AutoCheckSerialPrinter setCheckSerialPrinterCallBack(CheckSerialPrinterCallBack checkSerialPrinterCallBack) {
        mCheckSerialPrinterCallBack = checkSerialPrinterCallBack;
        return this;
    }

    /**
     * Runs on the io scheduler and delivers the result and its own progress on the main thread;
     * the send, receive and error lines of the ports come on their serial threads. Any
     * exception in the probe is swallowed, so the caller then gets onFailed unless some port had
     * already answered.
     */
    public void startAutoCheck(final Set<String> serialSet) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    // Reset at the start of each run so a path found by an earlier run cannot make
                    // this run report success.
                    serialPath = null;
                    emitter.onNext("check serial printer start...");
                    // Ports opened by earlier runs are cleared so each path below is opened fresh;
                    // the short sleeps space out the port operations.
                    SerialPortManager.getInstance().clear();
                    Thread.sleep(200);

                    for (String rs : serialSet) {
                        // The string returned by init is passed on unchanged as a progress line.
                        String re = SerialPortManager.init(rs, 9600);
                        emitter.onNext(re);
                        Thread.sleep(50);
                    }

                    Thread.sleep(20);
                    List<RxSerial> rxSerialList = new ArrayList<>();
                    SerialPort serialPort = null;
                    for (String v : serialSet) {
                        serialPort = SerialPortManager.getInstance().getSerialPort(v);
                        // A path whose port is still missing after one 50 ms retry is skipped, so
                        // rxSerialList can be shorter than serialSet, or empty, in which case
                        // nothing is sent and the result is onFailed.
                        if (serialPort == null) {
                            Thread.sleep(50);
                            serialPort = SerialPortManager.getInstance().getSerialPort(v);
                            if (serialPort == null) continue;
                        }
                        RxSerial rxSerial = new RxSerial(serialPort);
                        // Every wrapped port reports to this one object, so all their replies
                        // write the same serialPath field.
                        rxSerial.setSerialCallBack(AutoCheckSerialPrinter.this);
                        rxSerialList.add(rxSerial);
                    }

                    final byte[] success = {0x10, 0x04, 0x01};

                    for (RxSerial v : rxSerialList) {
                        Thread.sleep(30);
                        v.sendData(success);
                    }

                    // This is the whole window in which replies can set serialPath, because the
                    // ports are closed right after and onComplete then reads the field.
                    Thread.sleep(1000);

                    for (RxSerial v : rxSerialList) {
                        v.close();
                    }

                    SerialPortManager.getInstance().clear();
                    Thread.sleep(50);
                } catch (Exception e) {
                }

                // Reached even after an exception, so the observer gets onComplete and never
                // onError.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
                if (mCheckSerialPrinterCallBack != null) {
                    mCheckSerialPrinterCallBack.onProgress(s);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // If more than one port answered, serialPath holds the last one to answer, since
                // each accepted reply overwrites it.
                if (mCheckSerialPrinterCallBack != null) {
                    if (serialPath != null)
                        mCheckSerialPrinterCallBack.onSuccess(serialPath);
                    else
                        mCheckSerialPrinterCallBack.onFailed();
                }
                // Clears the port manager once more after the result has been delivered.
                SerialPortManager.getInstance().clear();
            }
        });
    }


    @Override
    public void onSendCmd(String serial, String cmd) {
        if (mCheckSerialPrinterCallBack != null) {
            mCheckSerialPrinterCallBack.onProgress(String.format("%s,send cmd:%s", serial, cmd));
        }
    }

    @Override
    public void onError(String serial, String msg) {
        if (mCheckSerialPrinterCallBack != null) {
            mCheckSerialPrinterCallBack.onProgress(msg);
        }
    }

    /**
     * Written from the ports' callback threads and read in onComplete on the main thread; null
     * means no port gave an accepted reply.
     */
    String serialPath;

    @Override
    public void onReceiveCmd(String serial, byte[] data, String cmd) {
        if (mCheckSerialPrinterCallBack == null)
            return;
        XLog.i("onReceiveCmd serial:" + serial + ",cmd:" + cmd);
        try {
            mCheckSerialPrinterCallBack.onProgress(String.format("%s,receive cmd:%s", serial, cmd));
            // Only a single non-zero byte counts as a printer: a reply {0x12} sets serialPath,
            // while {0x00} or any two-byte reply only produces progress.
            if (data.length == 1 && data[0] != 0X00) {
                serialPath = serial;
                mCheckSerialPrinterCallBack.onProgress("check ok, printer serial path:" + serial);
            }
        } catch (Exception e) {
            XLog.i("auto check serial printer Exception:" + e);
        }
    }


    /**
     * onSuccess, onFailed and probe progress come on the main thread; onProgress from the serial
     * callbacks comes on whichever thread calls them.
     */
    public interface CheckSerialPrinterCallBack {
        void onSuccess(String serialPath);

        void onFailed();

        void onProgress(String progress);
    }
}
