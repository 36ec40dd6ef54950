/*
 * Finds which serial port answers as the RFID module. startAutoCheck opens each path in the set,
 * wraps each port the manager then returns in an RxSerial with this object as its callback, sends
 * every one the CmdC0 frame, waits a second and closes them. Replies reach onReceiveCmd, which
 * stores the replying path in serialPath when a 7-byte frame in the reply passes checkCRC. On
 * completion the callback gets onSuccess with that path or onFailed, so it must be set before
 * startAutoCheck; every report is skipped while it is null.
 */
package com.calbera;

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

public class AutoCheckRfid implements RxSerial.SerialCallBack {

    private CheckRfidModuleCallBack mCheckRfidModuleCallBack;
    /**
     * Last path whose reply passed checkCRC; onComplete reads it to choose success or failure.
     */
    String serialPath;

    public interface CheckRfidModuleCallBack{
        void onProgress(String msg);
        void onFailed();
        void onSuccess(String serial);
    }

    public AutoCheckRfid setCheckRfidModuleCallBack(CheckRfidModuleCallBack checkRfidModuleCallBack) {
        mCheckRfidModuleCallBack = checkRfidModuleCallBack;
        return this;
    }

    public void startAutoCheck(final Set<String> serialSet) {
        // The probe body runs on an io thread, so its sleeps don't block the UI; progress strings
        // and the final result arrive on the Android main thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    // Cleared first so a path found by an earlier run can't be reported as this
                    // run's result.
                    serialPath=null;
                    emitter.onNext("check rfid start...");
                    SerialPortManager.getInstance().clear();
                    Thread.sleep(200);

                    for (String serial : serialSet) {
                        Thread.sleep(20);
                        String result= SerialPortManager.init(serial);
                        emitter.onNext(result);
                    }
                    Thread.sleep(50);
                    List<RxSerial> rxSerialList = new ArrayList<>();
                    for (String serial : serialSet) {
                        SerialPort serialPort = SerialPortManager.getInstance().getSerialPort(serial);
                        if (serialPort == null) {
                            // A port not yet available gets one more lookup after 30 ms; if still
                            // absent it is skipped and never probed.
                            Thread.sleep(30);
                            serialPort = SerialPortManager.getInstance().getSerialPort(serial);
                            if (serialPort == null) {
                                continue;
                            }
                        }

                        RxSerial rxSerial = new RxSerial(serialPort);
                        // Replies from this port now arrive in onReceiveCmd and may set serialPath
                        // during the wait below.
                        rxSerial.setSerialCallBack(AutoCheckRfid.this);
                        rxSerialList.add(rxSerial);
                    }


                    CmdC0 cmdC0 = new CmdC0();
                    byte[] send = cmdC0.getBytes();

                    for (RxSerial rxSerial : rxSerialList) {
                        Thread.sleep(20);
                        rxSerial.sendData(send);
                    }

                    //wait result .
                    Thread.sleep(1000);

                    // Closing follows the one-second wait, so a reply arriving later is not
                    // counted.
                    for (RxSerial rxSerial : rxSerialList) {
                        rxSerial.close();
                    }

                    SerialPortManager.getInstance().clear();


                    Thread.sleep(50);

                } catch (Exception e) {
                }

                // Reached whether the try block finished or threw, so an exception cuts the probe
                // short but the run still ends with onSuccess or onFailed.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {


                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        if (mCheckRfidModuleCallBack!=null){
                            mCheckRfidModuleCallBack.onProgress(s);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        if (mCheckRfidModuleCallBack!=null){

                            // If several ports sent a passing frame, the last such reply before
                            // completion decides the reported path.
                            if (serialPath!=null){
                                mCheckRfidModuleCallBack.onSuccess(serialPath);
                            }else{
                                mCheckRfidModuleCallBack.onFailed();
                            }
                        }
                        SerialPortManager.getInstance().clear();
                    }


                });



    }



    @Override
    public void onSendCmd(String serial, String cmd) {
        if (mCheckRfidModuleCallBack!=null){
            mCheckRfidModuleCallBack.onProgress(String.format("%s,send cmd:%s",serial,cmd));
        }
    }

    @Override
    public void onError(String serial, String msg) {
        if (mCheckRfidModuleCallBack!=null){
            mCheckRfidModuleCallBack.onProgress(msg);
        }
    }

    @Override
    public void onReceiveCmd(String serial, byte[] data, String cmd) {
        if (mCheckRfidModuleCallBack==null){
            return;
        }
        XLog.i("onReceiveCmd serial:"+serial+",cmd:"+cmd);
        try {
            mCheckRfidModuleCallBack.onProgress(String.format("%s,receive cmd:%s",serial,cmd));
            boolean flag=false;
            // Replies shorter than one 7-byte frame return here, after the receive message but
            // with no crc message.
            if (data.length < 7)
                return;
            for (int i = 0; i < data.length; i++) {
                // A candidate frame is 0x02, five bytes, then 0x03 at offset 6; flag becomes true
                // if any candidate passes. The bounds test on index also ensures the 7-byte copy
                // fits.
                if (data[i] == 0x02) {
                    int index=i+6;
                    if (data.length > index && data[index] == 0x03) {
                        byte[] crcCheck = new byte[7];
                        System.arraycopy(data, i, crcCheck, 0, crcCheck.length);
                        flag=flag | checkCRC(crcCheck);
                        // Jumps to the end marker so the loop resumes after this frame; a 0x02
                        // inside an accepted frame is not taken as a new start.
                        i=index;
                    }
                }
            }

            if (flag==true){
                serialPath=serial;
                mCheckRfidModuleCallBack.onProgress("check crc ok.");
            }else {
                mCheckRfidModuleCallBack.onProgress("check crc failed.");

            }

        } catch (Exception e) {
            XLog.i("auto check rfid Exception:" + e);
        }
    }

    /**
     * 异或校验函数
     */
    public final boolean checkCRC(byte[] cmdBytes) {
        // XORs every byte except the last two and compares the result with the second-to-last; for
        // 7 bytes that is bytes 0 to 4 against byte 5. Example: 02 C0 00 00 00 XORs to C2, so 02
        // C0 00 00 00 C2 03 passes.
        byte _sum = 0x0;
        int len = cmdBytes.length - 1 - 1;
        for (int i = 0; i < len; i++) {
            _sum ^= cmdBytes[i];
        }
        return _sum == cmdBytes[cmdBytes.length - 2];
    }


}
