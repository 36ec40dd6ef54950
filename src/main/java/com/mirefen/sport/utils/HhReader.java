/*
 * Drives an RFID reader on serial port ttyS2 at 115200 baud. A polling thread wakes every 1.2 s.
 * With read type 2 it asks for the card number; otherwise it reads data blocks chosen by the
 * configured platform. Each step writes a command frame, then blocks until a reply of the length
 * it announces has arrived. Card numbers are posted to EventBus as DataEntity with type 1, and
 * collected block data with type 2. The reader, the polling thread, isRun, readTime and the
 * watchdog subscription are all static. checkstart's watchdog calls restartRfid, which closes the
 * reader and builds a new one when readTime goes stale.
 */
package com.mirefen.sport.utils;

import android.os.SystemClock;
import android.util.Log;

import com.hh.rfidlib.Card;
import com.hh.rfidlib.DataEntity;
import com.mirefen.sport.bean.Machine;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.simple.eventbus.EventBus;

import zhongluan.hua.serialleds.SerialManager;
import zhongluan.hua.serialleds.SerialPort;

public class HhReader {

    /**
     * Shared by every instance: close clears it, and init sets it again once both streams exist.
     * The polling loop reads it in its loop test and again after each sleep.
     */
    public static boolean isRun = true;

    /**
     * Size of the buffer that gathers block data in readContent; at 16 bytes per card it holds at
     * most 16 cards.
     */
    public static final int MAX = 256;

    /**
     * Size of each single-reply buffer; one reply is assembled in it across several reads.
     */
    public static final int KUAI = 32;

    /**
     * Command written by init; its reply is read but not used.
     */
    public static final byte[] INIT = new byte[]{0x02, (byte) 0xc0, 0x00, 0x00, 0x00, (byte) 0xc2, 0x03};

    /**
     * Command written by readID and by the card check that starts each card in readContent.
     */
    public static final byte[] READID = new byte[]{0x02, (byte) 0xc2, 0x00, 0x00, 0x00, (byte) 0xc0, 0x03};

    /**
     * Holds only the watchdog subscription from checkstart; restartRfid uses its size to tell
     * whether a watchdog was running.
     */
    private static final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Time of the last card-number request or block-read cycle; checkstart's watchdog restarts the
     * reader when it is older than 2 s.
     */
    private static long readTime = SystemClock.elapsedRealtime();

    /**
     * Builds a new reader on ttyS2 at 115200 baud when none exists or the current one has no port,
     * as after close.
     */
    public static HhReader getInstance() {
        if (reader == null || reader.mSerialPort == null) {
            reader = new HhReader("ttyS2", 115200, "RFID");
        }
        return reader;
    }

    static HhReader reader;
    /**
     * The polling loop runs only while this field names its own thread, so building a new reader
     * retires the old loop after its current sleep.
     */
    static Thread thread;

    private HhReader(String portName, int baud, String TAG) {
        // The instance initializer has already set mManager, and the field initializer has set
        // rfid, because both run before this body. init needs the streams, so it is called after
        // they are fetched.
        mSerialPort = mManager.getSerialPorts(portName, baud);
        mOutputStream = mSerialPort.getFileOutputStream();
        mInputStream = mSerialPort.getFileInputStream();
        init();
        this.TAG = TAG;
        thread = new Thread(rfid);
        thread.start();
    }

    Runnable rfid = new Runnable() {
        @Override
        public void run() {
            try {
                // An interrupt from close ends the loop through InterruptedException during the
                // sleep.
                while (isRun && thread == Thread.currentThread()) {
                    Thread.sleep(1200);
                    // Checked again after the sleep because close may have cleared the flag
                    // meanwhile; continue then leaves the loop at the while test.
                    if (!isRun) {
                        continue;
                    }

                    // Read type 2 asks only for the card number; every other type reads
                    // platform-specific blocks.
                    if (Machine.getInstance().getReadCardType() == 2) {
                        //读卡号时不区分平台，直接读取卡号
                        HhReader current = reader;
                        if (current != null) {
                            current.readID();
                        }
                    } else {
                        // Refreshed on every block-read cycle, even when no platform matches,
                        // which keeps the watchdog from restarting the reader.
                        readTime = SystemClock.elapsedRealtime();
                        List<Card> list = new ArrayList<>();
                        // Each Card names what readContent loads and reads for that platform. A
                        // platform not listed here leaves the list empty, so nothing is read this
                        // cycle.
                        switch (Machine.getInstance().platform) {
                            case "上海金教": {
                                list.add(new Card(0x0F, 0, true));
                                break;
                            }
                            case "上海邦文": {
                                list.add(new Card(0x01, 0));
                                list.add(new Card(0x02, 2));
                                break;
                            }
                            case "领康": {
                                list.add(new Card(0x01, 0));
                                list.add(new Card(0x01, 1));
                                list.add(new Card(0x01, 2));
                                break;
                            }
                        }
                        HhReader current = reader;
                        if (current != null && list.size() > 0) {
                            current.readContent(list);
                        }
                    }

                }
            } catch (InterruptedException e) {

            }
        }
    };

    SerialManager mManager;
    SerialPort mSerialPort;
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    String TAG;

    {
        // Instance initializer; it runs before the constructor body, which needs the manager to
        // open the port.
        mManager = new SerialManager();
    }

    public void restartRfid() {
        // Records whether a watchdog was active, then stops it so it cannot fire again while the
        // reader is being replaced.
        boolean watching = disposables.size() > 0;
        disposables.clear();
        if (reader != null) {
            reader.close();
        }
        // The new reader polls only if its init finds both streams and sets isRun back to true,
        // since close cleared it.
        reader = new HhReader("ttyS2", 115200, "RFID");
        // The watchdog is re-armed only when one was running before the restart.
        if (watching) {
            reader.checkstart();
        }
    }

    public void init() {
        // Without both streams, isRun is left as it is and no command is sent.
        if (mInputStream == null || mOutputStream == null) {
            return;
        }
        isRun = true;
        // Runs the exchange on an IO thread; the observer's methods are empty, so the reply and
        // any error are dropped.
        Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(ObservableEmitter<byte[]> e) throws Exception {
                mOutputStream.write(INIT);
                Thread.sleep(20);
                ByteBuffer buf = ByteBuffer.allocate(KUAI);
                int alllen = 0;
                // Keeps reading until the total reaches the reply's fifth byte plus 7. Before that
                // byte arrives it reads as 0, so at least 7 bytes are awaited; a fifth byte of 4
                // means 11 bytes in all.
                while (alllen < buf.array()[4] + 7) {
                    byte[] buffer = new byte[KUAI];
                    int len = mInputStream.read(buffer);
                    buf.put(Arrays.copyOf(buffer, len));
                    alllen += len;
                    // A reply whose first byte is not 2 is discarded, and an empty array is
                    // emitted.
                    if (buf.array()[0] != 2) {
                        buf.clear();
                        alllen = 0;
                        break;
                    }
                }
                e.onNext(Arrays.copyOf(buf.array(), alllen));
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<byte[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(byte[] ss) {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void checkstart() {
        Log.i("xxx", "-----check start");
        // Drops any earlier watchdog so only one runs, and stamps readTime so the first check does
        // not restart the reader at once.
        disposables.clear();
        readTime = SystemClock.elapsedRealtime();
        // Checks every 2 s after a 1 s delay; readTime is refreshed by readID and by each
        // block-read cycle of the polling loop.
        disposables.add(Observable.interval(1, 2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (SystemClock.elapsedRealtime() - readTime > 2000) {
                            // The restart runs on the IO scheduler's thread, not on the polling
                            // thread.
                            restartRfid();
                        }
                    }
                }));
    }

    public void readID() {
        if (mInputStream == null || mOutputStream == null) {
            return;
        }
        // Only logs when the last request was more than 1 s ago; the read goes ahead either way.
        if (SystemClock.elapsedRealtime() - readTime > 1000) {
            Log.e("读卡号", "读卡号 ");
        }
        // There is no subscribeOn here, so the write and the blocking reads run on the calling
        // thread, normally the polling thread. Only the result moves to the main thread.
        Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(ObservableEmitter<byte[]> e) throws Exception {
                // Stamps the start of each request; this is what keeps the checkstart watchdog
                // from restarting the reader in card-number mode.
                readTime = SystemClock.elapsedRealtime();
                mOutputStream.write(READID);
                Thread.sleep(20);
                ByteBuffer buf = ByteBuffer.allocate(KUAI);
                int alllen = 0;
                while (alllen < buf.array()[4] + 7) {
                    byte[] buffer = new byte[KUAI];
                    int len = mInputStream.read(buffer);
                    buf.put(Arrays.copyOf(buffer, len));
                    alllen += len;
                    if (buf.array()[0] != 2) {
                        buf.clear();
                        alllen = 0;
                        break;
                    }
                }
                e.onNext(Arrays.copyOf(buf.array(), alllen));
                e.onComplete();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<byte[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(byte[] ss) {
                        // A reply counts only if its second byte is 0 and it has at least 10
                        // bytes. Bytes 5 to 8 hold the card number, so an 11-byte reply gives its
                        // 6th to 9th bytes as four ID bytes.
                        if (ss.length > 1 && ss[1] == 0) {
                            if (ss.length < 10) {
                                return;
                            }
                            byte[] get = Arrays.copyOfRange(ss, 5, 9);
                            // Posted with type 1 only if at least one of the four bytes is
                            // nonzero.
                            for (byte g : get) {
                                if (g != 0) {
                                    EventBus.getDefault().post(new DataEntity(get, 1, 0));
                                    return;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void readContent(List<Card> keys) {
        if (mInputStream == null || mOutputStream == null) {
            return;
        }
        // Shared by every card in this call: each reply adds 16 bytes, and length[0] counts them.
        ByteBuffer buffer = ByteBuffer.allocate(MAX);
        final int[] length = {0};
        Log.e("读内容", "读内容");
        // Runs on the calling thread like readID. For each card it runs three steps in order:
        // check that a card is present, load the card's key, then read its block.
        Observable.fromIterable(keys)
                .filter(new Predicate<Card>() {
                    @Override
                    public boolean test(Card User) throws Exception {
                        mOutputStream.write(READID);
                        Thread.sleep(20);
                        ByteBuffer buf = ByteBuffer.allocate(KUAI);
                        int alllen = 0;
                        while (alllen < buf.array()[4] + 7) {
                            byte[] buffer = new byte[KUAI];
                            int len = mInputStream.read(buffer);
                            buf.put(Arrays.copyOf(buffer, len));
                            alllen += len;
                            // Only a first byte of 0 discards the reply here; any other first byte
                            // that is not 2 is rejected by the check below.
                            if (buf.array()[0] == 0) {
                                buf.clear();
                                alllen = 0;
                                break;
                            }
                        }
                        // Any throw ends the whole chain with onError, so onComplete never posts
                        // and blocks already read for earlier cards are lost.
                        if (alllen <= 0 || buf.array()[1] != 0 || buf.array()[0] != 2) {
                            throw new Exception("无卡");
                        } else {
                            Log.e("有卡", "有卡");
                            // Stores bytes 5 to 8 of the reply on the card, the same slice readID
                            // posts as the card number.
                            User.setCardNum(Arrays.copyOfRange(buf.array(), 5, 9));
                            return true;
                        }
                    }
                })
                .filter(new Predicate<Card>() {
                    @Override
                    public boolean test(Card User) throws Exception {
                        Log.e("send", byte2HexStr(User.getKeys(), " "));
                        // The reply to the key load must have a second byte of 0; unlike the card
                        // check, its first byte is not tested.
                        mOutputStream.write(User.getKeys());
                        Thread.sleep(20);
                        ByteBuffer buf = ByteBuffer.allocate(KUAI);
                        int alllen = 0;
                        while (alllen < buf.array()[4] + 7) {
                            byte[] buffer = new byte[KUAI];
                            int len = mInputStream.read(buffer);
                            buf.put(Arrays.copyOf(buffer, len));
                            alllen += len;
                        }
                        if (alllen <= 0 || buf.array()[1] != 0) {
                            throw new Exception("密钥失败");
                        } else {
                            Log.e("密钥", "装入");
                            return true;
                        }
                    }
                })
                .flatMap(new Function<Card, ObservableSource<byte[]>>() {
                    @Override
                    public ObservableSource<byte[]> apply(final Card User) throws Exception {
                        Log.e("send", byte2HexStr(User.getByte(), " "));
                        // Sends the card's block request and emits the whole reply for the
                        // observer to slice.
                        mOutputStream.write(User.getByte());
                        Thread.sleep(20);
                        ByteBuffer buf = ByteBuffer.allocate(KUAI);
                        int alllen = 0;
                        while (alllen < buf.array()[4] + 7) {
                            byte[] buffer = new byte[KUAI];
                            int len = mInputStream.read(buffer);
                            Log.e("read", byte2HexStr(Arrays.copyOf(buffer, len), " "));
                            buf.put(Arrays.copyOf(buffer, len));
                            alllen += len;
                        }
                        if (alllen <= 0 || buf.array()[1] != 0) {
                            throw new Exception("读数据失败");
                        }
                        return Observable.fromArray(Arrays.copyOf(buf.array(), alllen));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<byte[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(byte[] s) {
                        // Takes bytes 5 to 20, 16 bytes, per card; copyOfRange pads a reply
                        // shorter than 21 bytes with zeros.
                        buffer.put(Arrays.copyOfRange(s, 5, 21));
                        length[0] += 16;
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        Log.e("finish", byte2HexStr(Arrays.copyOf(buffer.array(), length[0]), " "));
                        Log.e("read", "完成" + length[0]);
                        // Posts the blocks in card order with type 2, for example 48 bytes for a
                        // three-card list, then resets the counter.
                        EventBus.getDefault().post(new DataEntity(Arrays.copyOf(buffer.array(), length[0]), 2, 0));
                        length[0] = 0;
                    }
                });
    }


    public void close() {
        // Stops the watchdog and the polling loop first, so neither touches the port while it is
        // closed.
        disposables.clear();
        isRun = false;
        if (mSerialPort != null) {
            //关闭串口
            if (mInputStream == null) {
                mSerialPort = null;
            } else {
                mSerialPort.SerialPortClose();
                mInputStream = null;
                mOutputStream = null;
                mSerialPort = null;
            }
        }
        if (thread != null) {
            // Interrupts the 1.2 s sleep so the polling loop ends promptly.
            thread.interrupt();
        }
        // Clearing the static reader makes getInstance build a new one on next use.
        reader = null;
    }

    /*
     * Bytes转换成Hexadecimal
     */
    public final String bytesToHexStr(byte[] bytes) {
        // Two uppercase hex digits per byte with no separator; for example, {0x0A, 0x1F} gives
        // "0A1F".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String hv;
            int v = bytes[i] & 0xFF;
            hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * 字节数组转换为16进制字符串
     *
     * @param b       byte[] 需要转换的字节数组
     * @param pos 链接符
     * @return String
     */
    public static String byte2HexStr(byte[] b, String pos) {
        // Appends the separator after every byte, including the last, and upper-cases it too; for
        // example, {0x0A, 0x1F} with " " gives "0A 1F ".
        String hs = "";
        for (int n = 0; n < b.length; n++) {
            hs += byte2HexStr2(b[n]) + pos;
        }
        return hs.toUpperCase();
    }

    /**
     * byte转16进制字符串
     */
    public static String byte2HexStr2(byte b) {
        String hs = "";
        // Masking with 0xFF maps a negative byte to 128 to 255 before conversion, and a single
        // digit gets a leading zero, so 5 gives "05".
        String stmp = (Integer.toHexString(b & 0XFF));
        if (stmp.length() == 1) {
            hs = hs + "0" + stmp;
        } else {
            hs = hs + stmp;
        }
        return hs.toUpperCase();
    }

}
