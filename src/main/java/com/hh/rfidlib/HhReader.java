/*
 * Drives an RFID reader over a serial port as a singleton: getInstance opens the port and sends
 * INIT, start launches a worker thread, and changeMode picks the card list and whether that thread
 * reads or writes. After each 1200 ms sleep the worker runs readContent or writeContent. These
 * exchange request and reply frames per Card (card id, key, then block read or write) and post
 * results as DataEntity events on EventBus, typed 1 for a card id, 2 for read block data and 3 for
 * a write reply. A reply byte 1 of 0 counts as success throughout; close stops the loop and
 * releases the port.
 */
package com.hh.rfidlib;

import android.content.Context;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simple.eventbus.EventBus;

import zhongluan.hua.serialleds.SerialManager;
import zhongluan.hua.serialleds.SerialPort;

public class HhReader {

    SerialManager mManager = new SerialManager();
    SerialPort mSerialPort;
    private OutputStream mOutputStream;
    private InputStream mInputStream;

    String TAG;
    /**
     * Singleton shared by getInstance and the worker thread; the worker does nothing while it is
     * null.
     */
    static HhReader reader;
    static Context context;
    /**
     * Loop flag for the worker; close clears it and init sets it again.
     */
    public static boolean isRun = true;
    /**
     * Capacity of readContent's result buffer: up to 16 blocks of 16 bytes.
     */
    public static final int MAX = 256;
    /**
     * Prebuilt frames in Card's layout; each checksum byte equals the XOR of the first five bytes,
     * e.g. 2^0xC0 = 0xC2.
     */
    public static final byte[] INIT = new byte[]{2, (byte) 0xC0, 0, 0, 0, (byte) 0xC2, 3};
    public static final byte[] READID = new byte[]{2, (byte) 0xC2, 0, 0, 0, (byte) 0xC0, 3};
    public static final int KUAI = 0x20;
    static Thread thread;

    public static final int NOTHING = 0X00;
    public static final int WRITE = 0X01;
    public static final int READ = 0X02;

    /**
     * Written by changeMode on the caller's thread and read by the worker, hence volatile; NOTHING
     * leaves the worker idle.
     */
    volatile int state = NOTHING;
    /**
     * Holds the caller's own list, not a copy, so writeContent's clear on completion empties the
     * caller's list too.
     */
    volatile List<Card> list = new ArrayList<>();
    Runnable rfid = new Runnable() {
        @Override
        public void run() {
            try {
                while (isRun) {

                    // The sleep comes first, so the first read or write starts 1200 ms after
                    // start; an interrupt during it ends the thread through the catch below.
                    Thread.sleep(1200);
                    if (!isRun) {
                        continue;
                    }
                    // The read and write chains have no subscribeOn, so they run synchronously on
                    // this thread and each tick finishes before the next sleep.
                    switch (state) {
                        case WRITE:
                            Log.e("写卡", "写卡");
                            if (reader != null)
                                reader.writeContent(list);
                            break;
                        case READ:
                            Log.e("读卡", "读卡");
                            if (reader != null)
                                reader.readContent(list);
                            break;
                    }
                }
            } catch (InterruptedException e) {

            }
        }
    };

    /**
     * Opens the port, takes its streams, then sends INIT; init does nothing when either stream is
     * null.
     */
    private HhReader(String prot, int baudrate, String TAG) {
        mSerialPort = mManager.getSerialPorts(prot, baudrate);
        mOutputStream = mSerialPort.getFileOutputStream();
        mInputStream = mSerialPort.getFileInputStream();
        init();
        this.TAG = TAG;
    }

    public static HhReader getInstance(Context mContext) {
        context = mContext;
        // A new instance is built after close, because close nulls mSerialPort.
        if (reader == null || reader.mSerialPort == null)
            reader = new HhReader("ttySWK3", 115200, "RFID");
        return reader;
    }

    public void start() {
        // Each call starts a new thread and replaces the static reference, and close interrupts
        // only the latest one.
        thread = new Thread(rfid);
        thread.start();
    }

    public void changeMode(int stat, List<Card> list) {
        // A null list becomes an empty one so the worker never gets null; writeContent skips empty
        // lists.
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<>();
        }
        state = stat;
    }

    public void init() {
        if (mInputStream != null && mOutputStream != null) {
            isRun = true;
            Log.e("初始化", "初始化");
            // The exchange runs on an io thread and the reply is logged on the main thread; the
            // outcome is only logged.
            Observable.create(new ObservableOnSubscribe<byte[]>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<byte[]> e) throws Exception {
                    mOutputStream.write(INIT);

                    // The 20 ms pause gives the reader time to reply before the blocking read.
                    Thread.sleep(20);
                    int i = 0;
                    ByteBuffer byteBuffer = ByteBuffer.allocate(32);
                    // Reads in pieces until at least 7 bytes have arrived, the length of a reply
                    // with no payload.
                    while (i < 7) {
                        byte[] data = new byte[32];
                        int len = mInputStream.read(data);
                        i += len;
                        byteBuffer.put(Arrays.copyOf(data, len));
                    }
                    e.onNext(Arrays.copyOf(byteBuffer.array(), i));
                    e.onComplete();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<byte[]>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull byte[] xml) {

                            Log.e("read", byte2HexStr(xml, " "));
                        }


                        @Override
                        public void onError(@NonNull Throwable e) {
                            Log.e("初始化", "初始化失败", e);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * One-shot card id query; only a successful reply with a nonzero-looking id produces an event.
     */
    public void readID() {
        if (mInputStream != null && mOutputStream != null) {
            Log.e("读卡号", "读卡号 ");
            Observable.create(new ObservableOnSubscribe<byte[]>() {
                @Override
                public void subscribe(@NonNull ObservableEmitter<byte[]> e) throws Exception {
                    mOutputStream.write(READID);

                    Thread.sleep(20);
                    byte[] data = new byte[32];
                    int len = mInputStream.read(data);
                    e.onNext(Arrays.copyOf(data, len));
                    e.onComplete();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<byte[]>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull byte[] xml) {
                            // Byte 1 is the status (0 succeeds) and bytes 5 to 8 are the 4-byte
                            // card id, so shorter replies are dropped.
                            if (xml.length > 1 && xml[1] == 0) {
                                if (xml.length < 10 )
                                    return;
                                byte[] get = Arrays.copyOfRange(xml, 5, 9);
                                // Any run of six zero hex digits in the id, such as 00 00 00 00,
                                // is treated as no card.
                                if (byte2HexStr(get, "").contains("000000")) {
                                    return;
                                }
                                EventBus.getDefault().post(new DataEntity(get, 1, 0));
                            }
                        }


                        @Override
                        public void onError(@NonNull Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Each card passes three steps in order: READID stores the card id, getKeys sends the key
     * frame (which may need that id), then getByte reads the block. Every filter returns true or
     * throws, so one failure aborts the whole batch through onError and nothing is posted.
     */
    public void readContent(List<Card> cards) {
        if (mInputStream != null && mOutputStream != null) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(MAX);
            final int[] length = {0};
            Observable.fromIterable(cards).
                    filter(new Predicate<Card>() {
                        @Override
                        public boolean test(@NonNull Card card) throws Exception {
                            mOutputStream.write(READID);

                            Thread.sleep(20);
                            byte[] data = new byte[32];
                            int len = mInputStream.read(data);
                            // len is checked before data[1] because an empty read leaves the fresh
                            // array's zero there, which would look like success.
                            if (len <= 0 || data[1] != 0) {
                                throw new Exception("无卡");
                            }
                            // This must come before getKeys, whose derived-key branch reads
                            // cardNum.
                            card.setCardNum(Arrays.copyOfRange(data, 5, 9));
                            return true;
                        }
                    }).filter(new Predicate<Card>() {
                @Override
                public boolean test(@NonNull Card card) throws Exception {
                    mOutputStream.write(card.getKeys());

                    Thread.sleep(20);
                    byte[] data = new byte[32];
                    int len = mInputStream.read(data);
                    if (len <= 0 || data[1] != 0) {
                        throw new Exception("密钥失败");
                    }
                    return true;
                }
            }).flatMap(new Function<Card, ObservableSource<byte[]>>() {
                @Override
                public ObservableSource<byte[]> apply(@NonNull Card card) throws Exception {
                    mOutputStream.write(card.getByte());

                    Thread.sleep(20);
                    byte[] data = new byte[32];
                    int len = mInputStream.read(data);
                    if (len <= 0 || data[1] != 0) {
                        throw new Exception("读数据失败");
                    }

                    return Observable.fromArray(Arrays.copyOf(data, len));
                }
            }).subscribe(new Observer<byte[]>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull byte[] bytes) {
                    // Bytes 5 to 20 of each reply are the 16 block bytes; e.g. three cards append
                    // 48 bytes and onComplete posts those 48.
                    byteBuffer.put(Arrays.copyOfRange(bytes, 5, 21));
                    length[0] += 16;
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    Log.e("read", e.getMessage());
                }

                @Override
                public void onComplete() {
                    Log.e("read", "完成" + length[0]);
                    // Type 2 carries all blocks read, in card order.
                    EventBus.getDefault().post(new DataEntity(Arrays.copyOf(byteBuffer.array(), length[0]), 2, 0));
                    length[0] = 0;
                }
            });
        }
    }

    /**
     * Uses the same card id and key steps as readContent, then sends writeByte per card. An empty
     * list is skipped, which stops repeat writes once a successful batch has cleared it.
     */
    public void writeContent(List<Card> cards) {
        if (mInputStream != null && mOutputStream != null && cards.size() != 0) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(MAX);
            Observable.fromIterable(cards).
                    filter(new Predicate<Card>() {
                        @Override
                        public boolean test(@NonNull Card card) throws Exception {
                            mOutputStream.write(READID);

                            Thread.sleep(20);
                            byte[] data = new byte[32];
                            int len = mInputStream.read(data);
                            Log.e("read", byte2HexStr(Arrays.copyOf(data, len), " "));
                            if (len <= 0 || data[1] != 0) {
                                throw new Exception("无卡");
                            }
                            Log.e("有卡", "有卡");
                            card.setCardNum(Arrays.copyOfRange(data, 5, 9));
                            return true;
                        }
                    }).filter(new Predicate<Card>() {
                @Override
                public boolean test(@NonNull Card card) throws Exception {
                    mOutputStream.write(card.getKeys());

                    Thread.sleep(20);
                    byte[] data = new byte[32];
                    int len = mInputStream.read(data);
                    Log.e("read", byte2HexStr(Arrays.copyOf(data, len), " "));
                    if (len <= 0 || data[1] != 0) {
                        throw new Exception("密钥失败");
                    }
                    Log.e("密钥", "装入");
                    return true;
                }
            }).flatMap(new Function<Card, ObservableSource<byte[]>>() {
                @Override
                public ObservableSource<byte[]> apply(@NonNull Card card) throws Exception {
                    mOutputStream.write(card.writeByte());

                    Thread.sleep(20);
                    ByteBuffer byteBuffer = ByteBuffer.allocate(32);
                    int i = 0;
                    // Accumulates until at least 7 bytes arrive, as in init, since the reply may
                    // come in pieces.
                    while (i < 7) {
                        byte[] data = new byte[32];
                        int len = mInputStream.read(data);
                        i += len;
                        byteBuffer.put(Arrays.copyOf(data, len));
                    }
                    // The status is checked only after the loop, on byte 1 of the accumulated
                    // reply.
                    if (byteBuffer.array()[1] != 0) {
                        throw new Exception("读数据失败");
                    }
                    return Observable.fromArray(Arrays.copyOf(byteBuffer.array(), i));
                }
            }).subscribe(new Observer<byte[]>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull byte[] bytes) {
                    Log.e("read", byte2HexStr(bytes, ""));
                    // Type 3 is posted once per card with its raw reply.
                    EventBus.getDefault().post(new DataEntity(bytes, 3, 0));
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    Log.e("read", e.getMessage());
                }

                @Override
                public void onComplete() {
                    // Runs only if every card succeeded; on error the list stays and the next tick
                    // retries the whole batch.
                    cards.clear();
                }
            });
        }
    }

    /**
     * Clears the loop flag, closes the port when streams exist, and nulls the fields so
     * getInstance rebuilds. It then interrupts the worker so its sleep ends at once.
     */
    public void close() {
        isRun = false;
        if (mSerialPort != null) {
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
            thread.interrupt();
        }
    }

    /**
     * 字节数转16进制
     *
     * @param b 需要转的数组
     * @return 16进制格式
     */
    public static String byte2HexStr(byte[] b, String pos) {
        // Worked example: {0x0A, (byte) 0xFF} with " " gives "0A FF ", with the separator also
        // trailing the last byte.
        String hs = "";
        for (int n = 0; n < b.length; n++) {
            hs = hs + byte2HexStr2(b[n]) + pos;
        }
        return (hs.toUpperCase());
    }

    public static String byte2HexStr2(byte b) {
        String hs = "";
        // Masking with 0xFF avoids sign extension: (byte) -1 becomes ff, not ffffffff.
        String stmp = (Integer.toHexString(b & 0XFF));
        // Single digits get a leading zero so every byte takes two characters.
        if (stmp.length() == 1) {
            hs = hs + "0" + stmp;
        } else {
            hs = hs + stmp;
        }
        return (hs.toUpperCase());
    }

    /**
     * long类型转成大端序的byte数组
     */
    public static byte[] getBytes(long s) {
        byte[] buf = new byte[8];
        // Fills from the last index so the lowest byte ends up last: 0x0102 gives
        // {0,0,0,0,0,0,1,2}.
        for (int i = buf.length - 1; i >= 0; i--) {
            buf[i] = (byte) (s & 0x00000000000000ff);
            s >>= 8;
        }
        return buf;
    }

}
