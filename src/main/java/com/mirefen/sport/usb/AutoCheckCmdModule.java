/*
 * Probes serial ports to find the one wired to the main-board command module. startAutoCheck, on
 * an IO thread, clears the port manager, opens every configured tty path except the RFID serial,
 * and sends each the NetSet command built from device type and channel. It waits one second for
 * replies, then closes the ports. Replies arrive through onReceiveCmd, which records a matching
 * port in serialPath and in Machine. On completion the main thread reports either that path or, if
 * nothing matched, that the module is on USB.
 */
package com.mirefen.sport.usb;

import android.serial.RxSerial;
import android.serial.SerialPort;
import android.serial.SerialPortManager;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.common.Constant;
import com.mirefen.sport.entity.set.NetSet;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutoCheckCmdModule implements RxSerial.SerialCallBack {
    private CheckCmdModuleCallBack mCheckCmdModuleCallBack;
    private ExcludeSerial mExcludeSerial;
    /**
     * Both setters return this so they can be chained before startAutoCheck.
     */
    public AutoCheckCmdModule setCheckCmdModuleCallBack(CheckCmdModuleCallBack checkCmdModuleCallBack) {
        mCheckCmdModuleCallBack = checkCmdModuleCallBack;
        return this;
    }
    public AutoCheckCmdModule setExcludeSerial(ExcludeSerial excludeSerial) {
        mExcludeSerial = excludeSerial;
        return this;
    }
    public interface CheckCmdModuleCallBack {
        /**
         * 发现USB模块
         */
        void onCheckModelOnUsb(List<String> allSerialPath);

        /**
         * 发现主板模块
         */
        void onCheckModelOnSerial(List<String> allSerialPath, String serialPath);

        /**
         * 日志信息回调，用于显示日志
         */
        void onProgress(String text);
    }

    public interface ExcludeSerial {
        /**
         * 排除这些USB串口
         * @return true, 跳过不检测
         */
        boolean excludeUsbDevice(String serialPath);
    }

    boolean hasSerial;
    /**
     * Written by onReceiveCmd on a match and read in onComplete; null there means no port answered
     * correctly.
     */
    String serialPath;
    String devPath;
    List<String> serialList;
    /**
     * The probe bytes; onReceiveCmd compares replies against them, and they are assigned before
     * any port is sent data.
     */
    byte[] send;
    public void startAutoCheck() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    // The manager is cleared and given 200 ms before ports are reopened.
                    SerialPortManager.getInstance().clear();
                    Thread.sleep(200);
                    hasSerial = false;
                    serialList = new ArrayList<>();
                    // The set removes duplicate paths and drops the RFID serial so it is never
                    // probed; sorting fixes the probe order.
                    Set<String> set = new HashSet<>();
                    set.addAll(Constant.sTtySerialSet);
                    set.remove(Machine.getInstance().rfidSerial);
                    serialList.addAll(set);
                    XLog.i("check cmd serial set:" + set);
                    Collections.sort(serialList);
                    for (String path:serialList) {
                        Thread.sleep(50);
                        SerialPortManager.init(path);
                    }
                    Thread.sleep(50);
                    send = new NetSet(Machine.getInstance().deviceType,
                            Machine.getInstance().channel).getBytes();
                    for (String path : serialList) {
                        // A missing port gets one retry after 50 ms and is skipped if still null.
                        SerialPort serialPort = SerialPortManager.getInstance().getSerialPort(path);
                        if (serialPort == null) {
                            XLog.i("get serial:" + path + ",serialPort is null");
                            Thread.sleep(50);
                            serialPort = SerialPortManager.getInstance().getSerialPort(path);
                            if (serialPort == null) {
                                XLog.i("thread sleep20 get serial:" + path + ",serialPort is null");
                                continue;
                            }
                            XLog.i("thread sleep20 get serial:" + path + ",serialPort ok");
                        }
                        RxSerial rxSerial = new RxSerial(serialPort);
                        // This one object receives callbacks for all ports, so onReceiveCmd tells
                        // them apart by its path argument.
                        rxSerial.setSerialCallBack(AutoCheckCmdModule.this);
                        rxSerial.sendData(send);
                    }
                    // Replies must arrive within this one-second window; every port is then closed
                    // whether it answered or not.
                    Thread.sleep(1000);
                    for (String path:serialList) {
                        SerialPort serialPort = SerialPortManager.getInstance().getSerialPort(path);
                        if (serialPort != null) {
                            serialPort.close();
                        }
                    }
                } catch (Exception e) { }

                //循环完成
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) { }
                    @Override
                    public void onNext(String s) {
                        if (mCheckCmdModuleCallBack!=null) {
                            mCheckCmdModuleCallBack.onProgress(s);
                        }
                    }
                    @Override
                    public void onError(Throwable e) { }
                    @Override
                    public void onComplete() {
                        if (mCheckCmdModuleCallBack!=null) {
                            XLog.i("onComplete serialPath:" + serialPath);
                            // A matched path goes to onCheckModelOnSerial with the probed list;
                            // otherwise onCheckModelOnUsb gets the list alone.
                            if (serialPath != null) {
                                mCheckCmdModuleCallBack.onCheckModelOnSerial(serialList, serialPath);
                            } else {
                                mCheckCmdModuleCallBack.onCheckModelOnUsb(serialList);
                            }
                        }
                    }
                });
    }

    @Override
    public void onSendCmd(String serialPath, String cmd) {
        if (mCheckCmdModuleCallBack!=null) {
            mCheckCmdModuleCallBack.onProgress(String.format("%s,send cmd:%s",
                    serialPath, cmd));
        }
    }

    @Override
    public void onReceiveCmd(String path, byte[] cmd, String data) {
        // With no callback registered, matching is skipped entirely and Machine's command serial
        // is not updated.
        if (mCheckCmdModuleCallBack == null) {
            return;
        }
        mCheckCmdModuleCallBack.onProgress(String.format("%s,receive cmd:%s", path, data));
        boolean findMC = false;
        // Slides a window of send.length over the reply; at offset i the first byte must be 0xAA,
        // the second send[1]+1 and the last send's last byte plus one. For an 8-byte probe, bytes
        // i+2 to i+5 must equal send[2] to send[5].
        if (cmd.length >= send.length) {
            for (int i=0; i<cmd.length-send.length+1; i++) {
                if (cmd[i] == (byte) 0xAA && (send[1]+1) == cmd[i + 1]
                        && (send[send.length - 1]+1) == cmd[send.length + i - 1]) {
                    boolean find = true;
                    // Index send.length-2 is not compared, so that byte may differ between probe
                    // and reply.
                    for (int j=2; j<send.length-2; j++) {
                        if (send[j] != cmd[i+j]) {
                            find = false;
                            break;
                        }
                    }
                    if (find) {
                        serialPath = path;
                        // The first matching offset wins: the port is marked as the command
                        // serial, the USB flag is cleared, and the search stops.
                        Machine.getInstance().isUsbModule = false;
                        findMC = true;
                        XLog.i("check CRC OK, serial:" + path + ",serialPath:" + serialPath);
                        Machine.getInstance().setCmdSerial(path);
                        break;
                    }
                }
            }
        }
        if (!findMC) {
            XLog.i("check CRC failed, serial:" + path + ",data:" + data);
        }
    }

    @Override
    public void onError(String serialPath, String msg) { }
}
