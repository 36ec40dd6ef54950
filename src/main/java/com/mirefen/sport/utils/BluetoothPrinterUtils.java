/*
 * Keeps one shared connection to a Bluetooth POS printer and prints queued text lines and QR codes
 * on it. printString and printQRCode add entries to a concurrent queue and call print, which
 * drains it on one background thread; if the link is closed, print calls init to reconnect and
 * leaves unprinted entries queued. init reconnects to the saved address and then calls print
 * again, while open connects to a given address and only reports the outcome through
 * PrinterCallBack. Both close and reopen the static transport on an io thread and deliver the
 * result on the main thread.
 */
package com.mirefen.sport.utils;

import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.R;
import com.lvrenyang.io.BTPrinting;
import com.lvrenyang.io.Pos;

import common.lib.utils.PrefUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;

/**
 * description: 蓝牙打印机工具
 */
public final class BluetoothPrinterUtils {
    private static final String TAG = BluetoothPrinterUtils.class.getSimpleName();

    /**
     * One queued job: content is printed as a QR code when isQRcode is true, otherwise as a line
     * of text.
     */
    static class PrintContent{
        String content;
        boolean isQRcode;

        public PrintContent(String content, boolean isQRcode) {
            this.content = content;
            this.isQRcode = isQRcode;
        }
    }

    public interface PrinterCallBack{
        void onCallBack(boolean success);
    }

    private static String sBTAddress; //蓝牙打印机地址
    private static Pos sPos = new Pos();
    private static BTPrinting sBt = new BTPrinting();
    /**
     * A single thread keeps print tasks running one at a time, so entries come out in queue order.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Shared by callers, the print thread and init, which clears it; a concurrent queue lets them
     * poll and add without extra locking.
     */
    private static Queue<PrintContent> queue = new ConcurrentLinkedQueue<>();

    public static void init() {
        String address = PrefUtils.getStringForKey("key_bluetooth_printer_address");
        if (TextUtils.isEmpty(address)) {
            Log.e(TAG, "BTAddress is NULL");
            // init is also reached from the print thread when reconnecting; only a main-thread
            // call shows the not-configured toast, and either way nothing is opened.
            if (Thread.currentThread().getName().equals("main")){
                ToastUtils.showShort(R.string.msg_bth_printer_not_config);
                return;
            }
            return;
        }
        sPos.Set(sBt);
        sBTAddress = address;
        // Drops pending jobs; the reconnect path in print snapshots the queue before calling init
        // and restores it afterwards.
        queue.clear();

        Observable
                .create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        try {
                            sBt.Close();
                            boolean flag = sBt.Open(sBTAddress);
                            e.onNext(flag);
                        } catch (NullPointerException ignore) {
                            // On a NullPointerException the transport is replaced with a fresh
                            // instance, rebound to sPos, and the attempt reported as failed.
                            sBt = new BTPrinting();
                            sPos.Set(sBt);
                            e.onNext(false);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            ToastUtils.showShort(R.string.msg_bth_printer_con_success);
                            // After a successful connection the queue is drained, printing the
                            // jobs that were kept while reconnecting.
                            print();
                        } else {
                            ToastUtils.showShort(R.string.msg_bth_printer_con_failed);
                        }
                    }
                });

    }

    /**
     * 开启
     */
    public static void open(String BTAddress, PrinterCallBack callBack) {
        if (TextUtils.isEmpty(BTAddress)) {
            Log.e(TAG, "BTAddress is NULL");
            return;
        }
        sBTAddress = BTAddress;
        sPos.Set(sBt);

        queue.clear();

        Observable
                .create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        try {
                            sBt.Close();
                            boolean flag = sBt.Open(sBTAddress);
                            e.onNext(flag);
                        } catch (NullPointerException ignore) {
                            sBt = new BTPrinting();
                            sPos.Set(sBt);
                            e.onNext(false);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // Unlike init, open never starts printing; a null callback simply discards
                        // the result.
                        if (null != callBack) {
                            callBack.onCallBack(aBoolean);
                        }
                    }
                });
    }

    /**
     * 打印字符串
     */
    public static void printString(String content) {
        if (null == content) {
            return;
        }
        // Queue first, then schedule a drain, so the entry is printed even when another drain task
        // is already running.
        queue.add(new PrintContent(content, false));
        print();
    }

    /**
     * 打印二维码
     */
    public static void printQRCode(String content) {
        if (null == content) {
            return;
        }
        queue.add(new PrintContent(content, true));
        print();
    }

    /**
     * 异步打印
     */
    public static void print() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Several print calls can each schedule a task; the first drains everything and
                // later ones find the queue empty and return.
                while (true) {
                    PrintContent content = queue.poll();
                    if (null == content) return;

                    if (sPos.IO.IsOpened()) {
                        try {
                            // Each entry starts on a fresh line; text is sent with a trailing CRLF
                            // in GBK encoding.
                            sPos.POS_FeedLine();
                            if (content.isQRcode) {
                                sPos.POS_S_SetQRcode(
                                        content.content,
                                        6, //组件大小
                                        0, //0左  1中  2右
                                        3  //M
                                );
                            } else {
                                sPos.POS_S_TextOut(
                                        content.content + "\r\n",
                                        "GBK",
                                        0,  //水平偏移
                                        0,  //宽,1和0目前是一样的，不是单倍，就是双倍
                                        0,  //高，1和0目前是一样的，不是单倍，就是双倍
                                        0,  //0左  1中  2右
                                        0   //0黑字白底  1白字黑底
                                );
                            }
                        } catch (Exception e) {
                            // A failed entry is logged and dropped; the loop moves on to the next
                            // one.
                            Log.e(TAG, "print failed", e);
                        }
                    } else {
                        //无法打印，重连；未打印的内容留在队列中，连上后再打印
                        List<PrintContent> pending = new ArrayList<>(queue);
                        // init clears the queue, so the snapshot taken just before keeps the rest;
                        // the polled entry is then put back at the head with the others behind it,
                        // preserving order. init only starts the reconnect, so this task returns
                        // and the print call made after connecting drains the queue.
                        init();
                        queue.clear();
                        queue.add(content);
                        queue.addAll(pending);
                        return;
                    }
                }
            }
        });
    }


    /**
     * 获取打印机状态
     * @return true:打开，false：关闭
     */
    public static boolean printerIsOpen() {
        return sPos.IO.IsOpened();
    }

    /**
     * 关闭
     */
    public static void close() {
        // Closing runs on the shared thread pool so the caller is not blocked by the Bluetooth
        // close.
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (sBt.IsOpened()) {
                    sBt.Close();
                }
            }
        });
    }

}
