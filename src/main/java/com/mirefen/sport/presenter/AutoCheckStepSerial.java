/*
 * Finds which serial port the step counter module is on by opening every candidate port at 9600
 * baud, listening for two seconds and taking the port whose reply starts with the module's frame
 * header. startAutoCheck does the blocking work on an io thread and delivers progress and the
 * result on the main thread. The serial callbacks below run during the listening window and write
 * the matching port into serialPath, which onComplete then reads to choose onSuccess or onFailed.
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

// 自动检测计步模块串口
public class AutoCheckStepSerial implements RxSerial.SerialCallBack {

    /**
     * onProgress may fire many times per run; onSuccess or onFailed is chosen once, from
     * onComplete.
     */
    public interface AutoCheckStepSerialCallBack {
        // 发送消息、错误消息
        void onProgress(String msg);
        // 成功结果返回
        void onSuccess(String serial);
        // 失败回调
        void onFailed();
    }

    /**
     * Null means no port has answered yet; reset at the start of each run, and if several ports
     * answer, the last match written wins.
     */
    String serialPath;

    private AutoCheckStepSerialCallBack mCheckStepSerialCallBack;

    /**
     * Returns this so the caller can chain startAutoCheck, as the presenter does.
     */
    public AutoCheckStepSerial setCheckStepSerialCallBack(AutoCheckStepSerialCallBack checkStepSerialCallBack) {
        mCheckStepSerialCallBack = checkStepSerialCallBack;
        return this;
    }

    public void startAutoCheck(final Set<String> serialSet) {
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                        try {
                            // Cleared first so a result from an earlier run cannot be reported as
                            // a success.
                            serialPath = null;
                            emitter.onNext("check step serial start...");

                            // 清空串口管理器
                            SerialPortManager.getInstance().clear();
                            Thread.sleep(200);

                            for (String path : serialSet) {
                                // Each port is opened at 9600 baud, and the returned status text
                                // is shown as progress.
                                String result = SerialPortManager.init(path, 9600);
                                emitter.onNext(result);
                                Thread.sleep(50);// 等50ms串口模块启动
                            }
                            Thread.sleep(20);// 等20ms串口模块启动

                            List<RxSerial> rxSerialList = new ArrayList<>();
                            for (String path : serialSet) {
                                SerialPort serialPort = SerialPortManager.getInstance().getSerialPort(path);
                                // A port that is still missing after one more 50 ms wait is
                                // skipped, so it gets no RxSerial and cannot be matched.
                                if (serialPort == null) {
                                    Thread.sleep(50);
                                    serialPort = SerialPortManager.getInstance().getSerialPort(path);
                                    if (serialPort == null)
                                        continue;
                                }

                                RxSerial rxSerial = new RxSerial(serialPort);
                                // Registers this object for the port, so replies reach
                                // onReceiveCmd while the thread sleeps below.
                                rxSerial.setSerialCallBack(AutoCheckStepSerial.this);
                                rxSerialList.add(rxSerial);
                            }

                            // Two seconds is the whole listening window; a reply after the ports
                            // are closed is not counted.
                            Thread.sleep(2000);// 等2s返回消息
                            for (RxSerial rxSerial : rxSerialList) {
                                rxSerial.close();
                            }
                            // 关闭所有串口
                            SerialPortManager.getInstance().clear();
                            Thread.sleep(50);
                        } catch (Exception e) {
                        }

                        // Any exception above is caught, so onComplete still follows and reports
                        // failure unless a port already matched; ports left open are cleared in
                        // onComplete.
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        if (mCheckStepSerialCallBack != null)
                            mCheckStepSerialCallBack.onProgress(s);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Runs on the main thread after the io work ends, so serialPath holds the
                        // final result of the listening window.
                        if (mCheckStepSerialCallBack != null) {
                            if (serialPath != null)
                                mCheckStepSerialCallBack.onSuccess(serialPath);
                            else
                                mCheckStepSerialCallBack.onFailed();
                        }
                        // Clears the manager again on the main thread after the result is
                        // reported.
                        SerialPortManager.getInstance().clear();
                    }
                });
    }

    @Override
    public void onSendCmd(String path, String cmd) {
        if (mCheckStepSerialCallBack != null) {
            mCheckStepSerialCallBack.onProgress(String.format("%s,send cmd:%s", path, cmd));
        }
    }

    @Override
    public void onError(String path, String msg) {
        if (mCheckStepSerialCallBack != null) {
            mCheckStepSerialCallBack.onProgress(msg);
        }
    }

    // 计步模块应答帧以 A5 17 00 00 00 B1/B2 18 开头
    @Override
    public void onReceiveCmd(String serial, byte[] data, String cmd) {
        // Without a callback, replies are ignored and serialPath stays null.
        if (mCheckStepSerialCallBack == null)
            return;
        XLog.i("onReceiveCmd serial:" + serial + ",cmd:" + cmd);
        try {
            mCheckStepSerialCallBack.onProgress(String.format("%s,receive cmd:%s", serial, cmd));

            // The loop body runs only when data has nine or more bytes, and its test reads fixed
            // offsets 0 to 6, so a reply counts only if the header sits at the very start of data.
            for (int i = 0; i < data.length - 8; i++) {
                if (data.length >= 7
                        && data[0] == (byte) 0xA5
                        && data[1] == (byte) 0x17
                        && data[2] == (byte) 0x00
                        && data[3] == (byte) 0x00
                        && data[4] == (byte) 0x00
                        && (data[5] == (byte) 0xB2 || data[5] == (byte) 0xB1)
                        && data[6] == (byte) 0x18
                ) {
                    // Records the answering port and returns, so one matching reply is enough for
                    // this port.
                    serialPath = serial;
                    mCheckStepSerialCallBack.onProgress("check ok, step serial path:" + serial);
                    return;
                }
            }
        } catch (Exception e) {
            // Parsing errors are only logged; the outcome of the run still comes from onComplete.
            e.printStackTrace();
            XLog.i("auto check step Exception:" + e);
        }
    }
}
