/*
 * Finds which of several serial ports has an ID card reader. startAutoCheck opens every candidate
 * on an io thread, sends the same command to each, waits one second, then closes them all. Replies
 * arrive through this class's RxSerial callbacks. onReceiveCmd stores the port whose reply starts
 * with three 0xAA bytes in serialPath. On the main thread, onComplete then reports onSuccess with
 * that path or onFailed, with progress text forwarded along the way. If several ports answer, the
 * last recorded reply wins.
 */
package com.mirefen.sport.presenter;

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
 * Function: 实现自动识别身份证模块
 */
public class AutoCheckSerialIDCard implements RxSerial.SerialCallBack {
    private CheckSerialIDCardCallBack mCheckSerialIDCardCallBack;
    String serialPath;
    /**
     * The same probe command is sent unchanged to every candidate port.
     */
    byte[] send = new byte[] {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, (byte) 0x69, (byte) 0x00, (byte) 0x03, (byte) 0x20, (byte) 0x01, (byte) 0x22};

    /**
     * Returns this so that setting the callback and calling startAutoCheck can be chained. A null
     * callback silences all reporting.
     */
    public AutoCheckSerialIDCard setCheckSerialIDCardCallBack(CheckSerialIDCardCallBack checkCallBack) {
        mCheckSerialIDCardCallBack = checkCallBack;
        return this;
    }

    public void startAutoCheck(Set<String> serialSet) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    // Reset on each run, so a path found by an earlier run does not count as
                    // success.
                    serialPath = null;
                    emitter.onNext("check inside id reader serial start...");
                    SerialPortManager.getInstance().clear();
                    Thread.sleep(200);

                    for (String serial : serialSet) {
                        String result = SerialPortManager.init(serial);
                        emitter.onNext(result);
                        Thread.sleep(50);
                    }
                    Thread.sleep(20);

                    List<RxSerial> rxSerialList = new ArrayList<>();
                    for (String serial : serialSet) {
                        // A port still missing after one retry 50 ms later is skipped, so one bad
                        // path does not stop the others from being probed.
                        SerialPort serialPort = SerialPortManager.getInstance().getSerialPort(serial);
                        if(serialPort==null){
                            Thread.sleep(50);
                            serialPort = SerialPortManager.getInstance().getSerialPort(serial);
                            if (serialPort == null) {
                                continue;
                            }
                        }
                        RxSerial rxSerial = new RxSerial(serialPort);
                        // Registering this object as the callback is how replies reach
                        // onReceiveCmd.
                        rxSerial.setSerialCallBack(AutoCheckSerialIDCard.this);
                        rxSerialList.add(rxSerial);
                    }
                    for (RxSerial rxSerial : rxSerialList) {
                        Thread.sleep(30);
                        rxSerial.sendData(send);
                    }
                    // Replies must arrive within this one-second window. serialPath is read only
                    // after the ports are closed and onComplete runs.
                    Thread.sleep(1000);

                    for (RxSerial rxSerial : rxSerialList) {
                        rxSerial.close();
                    }
                    SerialPortManager.getInstance().clear();
                    Thread.sleep(50);
                } catch (Exception e) {
                }
                // Any exception during probing is swallowed and the stream still completes. Unless
                // a reply was recorded first, the result is onFailed.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        if (mCheckSerialIDCardCallBack != null) {
                            mCheckSerialIDCardCallBack.onProgress(s);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        if (mCheckSerialIDCardCallBack != null) {
                            if (serialPath != null) {
                                mCheckSerialIDCardCallBack.onSuccess(serialPath);
                            } else {
                                mCheckSerialIDCardCallBack.onFailed();
                            }
                        }
                        // The manager is cleared again after reporting, whatever the outcome.
                        SerialPortManager.getInstance().clear();
                    }
                });
    }

    @Override
    public void onSendCmd(String serial, String cmd) {
        if (mCheckSerialIDCardCallBack != null) {
            mCheckSerialIDCardCallBack.onProgress(String.format("%s,send cmd:%s", serial, cmd));
        }
    }

    @Override
    public void onError(String serial, String msg) {
        if (mCheckSerialIDCardCallBack != null) {
            mCheckSerialIDCardCallBack.onProgress(msg);
        }
    }

    @Override
    public void onReceiveCmd(String serial, byte[] bytes, String cmd) {
        if (mCheckSerialIDCardCallBack == null) {
            return;
        }
        XLog.i("onReceiveCmd serial:" + serial + ",cmd:" + cmd);
        try {
            mCheckSerialIDCardCallBack.onProgress(String.format("%s,receive cmd:%s", serial, cmd));

            // A reply counts only if it has at least ten bytes and the three-byte 0xAA header.
            // Other replies are reported as progress only.
            if (bytes.length >= 10) {
                if (bytes[0] == (byte) 0xaa && bytes[1] == (byte) 0xaa && bytes[2] == (byte) 0xaa) {
                    serialPath = serial;
                    mCheckSerialIDCardCallBack.onProgress("check ok, inside id reader serial path:" + serial);
                }
            }
        } catch (Exception e) {
            XLog.i("auto check serial id reader Exception:" + e);
        }
    }

    public interface CheckSerialIDCardCallBack {
        void onSuccess(String serialPath);

        void onProgress(String msg);

        void onFailed();
    }
}
