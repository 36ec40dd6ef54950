/*
 * Drives an RFID card reader on a serial port through one shared instance, using two RxJava loops
 * on io threads that share a status field. The writer loop sends one command per pass and sleeps
 * between passes. The reader loop splits replies into frames, checks each one, emits an RfidMsg
 * and moves the status on: INIT, then INIT_KEY, then FindCard, then ReadBlock when block reads are
 * enabled or WriteBlock when queued writes match the card id, and back to INIT_KEY after each
 * round or failure. Messages reach the main thread, where they go to a CallbackListener or,
 * without one, to logs and EventBus; configure with the setters, call start(), and stop with
 * close().
 */
package com.calbera;

import static com.calbera.RfidThread.Status.*;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.serial.SerialPort;
import android.text.TextUtils;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.hh.rfidlib.DataEntity;
import com.hh.rfidlib.HhReader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.simple.eventbus.EventBus;

/**
 * Obtained only through getInstance(); the constructor is private, so every caller configures and
 * drives the same reader.
 */
@SuppressLint("CheckResult")
public class RfidThread {

    private static final String TAG = RfidThread.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance() sees a fully built object;
     * close() resets it to null.
     */
    private static volatile RfidThread instance;
    /**
     * Taken only by setReadCmdList, setKey, setListener and setWriteCardIDIml; the two loops read
     * these fields without it.
     */
    private final Object lock = new Object();
    private int baudrate = 115200;
    private SerialPort serialPort;
    private String serialPath;
    /**
     * Written by both loops, setting which command the writer sends and how the reader reads each
     * reply frame; Exit or ManualExit makes both loops return.
     */
    private Status status = Status.INIT;
    /**
     * Id of the card found last, used as the key into writeMap and copied into every later read or
     * write message.
     */
    private String cardId = "";
    /**
     * When true, a found card leads to ReadBlock, and FindCard messages are not forwarded to the
     * listener or EventBus.
     */
    private boolean isReadContent = false;
    /**
     * Block read commands sent one per writer pass in ReadBlock; when it is null or empty,
     * ReadBlock returns to INIT_KEY and isReadContent is cleared.
     */
    private List<CmdC3> readCmdList = new ArrayList<>();

    /**
     * Last read or write command sent; the reader uses its sector, block and tag to label the
     * reply, so it must be set before that reply arrives.
     */
    private static RfidCmd tempCmd = null;
    /**
     * Sixteen per-sector maps, keys 0 to 15, each mapping block number to 16 data bytes; cleared
     * on each card found while an IWriteCardID is set, and given whole to getWriteCardId.
     */
    private static Map<Integer, Map<Integer, byte[]>> sResultMap = new TreeMap<>();

    static {
        // Fills every sector key up front so sResultMap.get(sec) finds a map for sectors 0 to 15.
        for (int i = 0; i < 16; i++) {
            sResultMap.put(i, new HashMap<Integer, byte[]>());
        }
    }

    /**
     * Queued writes grouped by target card id; static, so the queue outlives close() and any new
     * instance. An entry is removed only after all its writes succeed or when its list is empty.
     */
    private static Map<String, List<CmdC4>> writeMap = new HashMap<>();
    /**
     * The writeMap list for the current card, walked by writeCmdIndex during WriteBlock.
     */
    private List<CmdC4> writeCmdList = new ArrayList<>();

    private CallbackListener mListener;
    private IWriteCardID mWriteCardIDIml;

    CmdC2 findCardCmd = new CmdC2();
    // placeholder, the real card key is set through setKey()
    byte[] key = new byte[6];
    /**
     * Rebuilt by setKey only for 6-byte keys, and by the writer with an empty key after key
     * loading has failed for 3 seconds.
     */
    CmdC1 initKeyCmd = new CmdC1(key);
    /**
     * Next position in writeCmdList; reset to 0 whenever WriteBlock is entered.
     */
    int writeCmdIndex = 0;
    /**
     * Next position in readCmdList; wraps to 0 after the last command so reads repeat.
     */
    int readCmdIndex = 0;
    /**
     * Successful write replies counted in this batch; compared with writeCmdList.size() for the
     * summary.
     */
    int writeSuccessCount = 0;
    /**
     * Time of the last status change, used by the 3-second key-load timeout and by the slower
     * return from ReadBlock on a 0x01 reply.
     */
    long changeTime = SystemClock.elapsedRealtime();
    /**
     * Set on every write; the reader reads only after a send that is newer than the last received
     * frame.
     */
    long sendTime = 0;
    long startTime = 0;
    /**
     * Set when a full frame is cut from the buffer; used for pacing, for the read timeout and by
     * isRunning().
     */
    long receiveTime = 0;
    /**
     * Limits the periodic "rfid is reading" log to once every 5 seconds while the traffic log is
     * off.
     */
    long lastLogTime = 0;
    boolean isShowLog = false;
    /**
     * Writer pause after each pass; it is recomputed at the top of every pass, so a value set by
     * setWsleep does not last past the next pass.
     */
    long wsleep = 200;
    /**
     * Reader pause after each pass that gets past the pacing checks.
     */
    long rsleep = 80;
    /**
     * Guards start() so that only one pair of loops is launched; it is reset by close() or when a
     * loop ends.
     */
    boolean isStart = false;
    /**
     * Milliseconds the writer keeps sending the INIT command before reporting failure and exiting;
     * the default is 10 seconds.
     */
    int initTimeOut = 10 * 1000;

    /**
     * True when bytes left over from the previous read already hold the start of the next frame,
     * so the reader skips pacing and reading and parses the buffer right away.
     */
    boolean flagReadMulti = false;

    /**
     * Read results per command tag, used by the main-thread observer to join a multi-block read
     * when no listener is set.
     */
    Map<String, byte[]> readResult = new HashMap<>();

    /**
     * Opens or reuses the port, reports the open result, then on the first successful call starts
     * the reader loop before the writer loop, so the first INIT reply has a reader waiting.
     */
    public void start() {
        if (TextUtils.isEmpty(serialPath)) {
            XLog.i("rfid path is empty");
            return;
        }
        // A port is created when none exists or its output stream is null; the result of init() is
        // judged only through getOutputStream() below.
        if (serialPort == null || serialPort.getOutputStream() == null) {
            serialPort = new SerialPort(serialPath, baudrate);
            serialPort.init();
        } else {
            // The same path reuses the open port; a different path closes it and opens the new
            // one.
            if (!serialPort.getSerialFilePath().equals(serialPath)) {
                serialPort.close();
                serialPort = new SerialPort(serialPath, baudrate);
                serialPort.init();
            }
        }
        if (serialPort.getOutputStream() == null) {
            if (mListener != null)
                mListener.onOpenSerialFailed(serialPath);
        } else {
            if (mListener != null)
                mListener.onOpenSerialSuccess(serialPath);
            // A second start() on a running instance only reopens or keeps the port and repeats
            // the callback; the loops are not started again.
            if (isStart) return;
            isStart = true;
            status = Status.INIT;
            readData();
            // Also the base for the INIT timeouts: 3 seconds in the reader and initTimeOut in the
            // writer.
            startTime = SystemClock.elapsedRealtime();
            sendCommand();
        }
    }


    /**
     * 设置读卡指令
     */
    public RfidThread setReadCmdList(List<CmdC3> readCmdList) {
        // Stores the caller's list as is, not a copy; both loops read its size and elements on
        // every pass.
        synchronized (lock) {
            this.readCmdList = readCmdList;
            return this;
        }
    }

    /**
     * 设置密钥
     */
    public RfidThread setKey(byte[] key) {
        // Only a 6-byte key rebuilds initKeyCmd; any other value, null included, is stored but
        // leaves the previous command. A null or empty key makes the writer skip key loading and
        // search for cards directly.
        synchronized (lock) {
            if (key != null && key.length == 6) {
                this.key = key;
                initKeyCmd = new CmdC1(this.key);
            } else {
                this.key = key;
            }
            return this;
        }
    }

    /**
     * 设置串口号
     */
    public RfidThread setSerialPath(String serialPath) {
        this.serialPath = serialPath;
        return this;
    }

    public RfidThread setBaudrate(int baudrate) {
        this.baudrate = baudrate;
        return this;
    }

    /**
     * 设置事件回调
     */
    public RfidThread setListener(CallbackListener listener) {
        synchronized (lock) {
            this.mListener = listener;
            return this;
        }
    }

    /**
     * 添加写卡指令（支持多写）
     * 逻辑是找到卡，查询map里面有没有写指令集合
     */
    public void addWriteCmd(CmdC4 cmdC4) {
        if (cmdC4 == null) return;
        // Commands are grouped by writeCardId; repeated commands for one card are appended and all
        // sent in order when that card is found.
        List<CmdC4> cmdC4List = writeMap.get(cmdC4.writeCardId);
        if (cmdC4List == null) {
            cmdC4List = new ArrayList<>(1);
            writeMap.put(cmdC4.writeCardId, cmdC4List);
        }
        cmdC4List.add(cmdC4);
    }

    /**
     * Same grouping as the single form, applied to each element of the list in order.
     */
    public void addWriteCmd(List<CmdC4> list) {
        if (list == null) return;
        for (CmdC4 cmdC4 : list) {
            List<CmdC4> cmdC4List = writeMap.get(cmdC4.writeCardId);
            if (cmdC4List == null) {
                cmdC4List = new ArrayList<>(1);
                writeMap.put(cmdC4.writeCardId, cmdC4List);
            }
            cmdC4List.add(cmdC4);
        }
    }

    /**
     * 如果启用了读模式，设置如果读到第一个数据，马上读这张卡的多个数据
     */
    public RfidThread setReadContent(boolean isReadContent) {
        this.isReadContent = isReadContent;
        return this;
    }

    /**
     * 是否显示通讯日志
     */
    public RfidThread setShowLog(final boolean bool) {
        this.isShowLog = bool;
        // Sets the static LogCmdUtils flag as well, so the setting applies to every instance.
        LogCmdUtils.showLogFlag = isShowLog;
        return this;

    }

    /**
     * 设置有关卡ID的鉴定实现类
     */
    public RfidThread setWriteCardIDIml(IWriteCardID mWriteCardIDIml) {
        synchronized (lock) {
            this.mWriteCardIDIml = mWriteCardIDIml;
            return this;
        }
    }

    /**
     * 设置休眠时间
     */
    public RfidThread setRsleep(long rsleep) {
        // Pause in milliseconds between reader passes once a pass gets past the pacing checks.
        this.rsleep = rsleep;
        return this;
    }

    public RfidThread setWsleep(long wsleep) {
        this.wsleep = wsleep;
        return this;
    }

    public boolean isReadContent() {
        return isReadContent;
    }

    /**
     * Counted from startTime, which start() sets just before launching the writer.
     */
    public RfidThread setInitTimeOut(int initTimeOut) {
        this.initTimeOut = initTimeOut;
        return this;
    }

    private RfidThread() {
    }

    /**
     * Builds the instance lazily with double-checked locking; after close() the next call creates
     * a new instance, while the static maps and tempCmd keep their contents.
     */
    public static RfidThread getInstance() {
        if (instance == null) {
            synchronized (RfidThread.class) {
                if (instance == null) {
                    instance = new RfidThread();
                }
            }
        }
        return instance;
    }

    @SuppressLint("CheckResult")
    private void readData() {
        Observable.create(new ObservableOnSubscribe<RfidMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RfidMsg> emitter) throws Exception {
                // Holds partial and surplus bytes between passes; len counts the valid bytes at
                // its start.
                byte[] buf = new byte[1024];
                int len = 0;
                // Runs until the port's input stream is gone or a status of Exit or ManualExit
                // makes it return.
                while (serialPort.getInputStream() != null) {
                    try {
                        if (!flagReadMulti) {
                            // Nothing is read until the writer sends again; a reply already taken
                            // after the last send means this pass only sleeps 50 ms.
                            if (receiveTime > sendTime) {
                                Thread.sleep(50);
                                continue;
                            } else {
                                // Waits at least 200 ms after a send in ReadBlock or WriteBlock
                                // and 180 ms in other states before reading, e.g. a send 120 ms
                                // ago in FindCard means a 60 ms sleep.
                                long dt = SystemClock.elapsedRealtime() - sendTime;
                                switch (status) {
                                    case ReadBlock:
                                    case WriteBlock:
                                        if (dt < 200) {
                                            Thread.sleep(200 - dt);
                                            continue;
                                        }
                                        break;
                                    default:
                                        if (dt < 180) {
                                            Thread.sleep(180 - dt);
                                            continue;
                                        }
                                        break;
                                }
                                // With fewer than 7 bytes the header is incomplete, so up to 255
                                // bytes are requested; after that the request is byte 4 of the
                                // buffer, the expected payload length.
                                if (len < buf[4] + 7)
                                    len += serialPort.getInputStream().read(buf, len, len < 7 ? 0xff : buf[4]);
                                // Gives a sign of life every 5 seconds only while the traffic log
                                // is off.
                                if (!isShowLog) {
                                    if (SystemClock.elapsedRealtime() - lastLogTime > 5 * 1000) {
                                        lastLogTime = SystemClock.elapsedRealtime();
                                        Log.i("xxx", "rfid is reading");
                                    }
                                }
                            }
                        }

                        // A frame that is only partly in is kept, and the next pass reads the rest.
                        if (len < (buf[4] & 0xff) + 7)
                            flagReadMulti = false;
                        // A frame is handled only once the header and the whole payload are in,
                        // e.g. byte 4 = 16 needs at least 23 bytes.
                        if (len >= 7 && len >= (buf[4] & 0xff) + 7) {
                            byte[] newBytes;
                            receiveTime = SystemClock.elapsedRealtime();
                            // Exactly one frame, or a zero payload length, uses all len bytes;
                            // clearing byte 4 makes the next length check compare against 7, so
                            // the next read again asks for up to 255 bytes.
                            if (len <= (buf[4] & 0xff) + 7 || (buf[4] & 0xff) <= 0) {
                                newBytes = new byte[len];
                                flagReadMulti = false;
                                System.arraycopy(buf, 0, newBytes, 0, newBytes.length);
                                len = 0;
                                buf[4] = 0;
                            } else {
                                // more than one frame in the buffer: take the first, keep the rest
                                newBytes = new byte[(buf[4] & 0xff) + 7];
                                // Example: len 30 with byte 4 = 16 gives a 23-byte frame, and the
                                // last 7 bytes move to the buffer start with len = 7 for the next
                                // pass.
                                flagReadMulti = true;
                                System.arraycopy(buf, 0, newBytes, 0, newBytes.length);

                                // The leftover bytes are copied out and back to the front of buf,
                                // so the next frame starts at index 0.
                                byte[] newBytes2 = new byte[len - newBytes.length];
                                System.arraycopy(buf, 0, newBytes, 0, newBytes.length);
                                System.arraycopy(buf, newBytes.length, newBytes2, 0, newBytes2.length);

                                System.arraycopy(newBytes2, 0, buf, 0, newBytes2.length);

                                len = newBytes2.length;
                            }

                            // flag holds the checkCRC result and isSuccess the reply's own status;
                            // each state below uses them differently.
                            boolean flag = checkCRC(newBytes);
                            boolean isSuccess = Primitives.isSuccess(newBytes);
                            LogCmdUtils.receiveBytes(newBytes);
                            CmdResult cmdResult;

                            Log.i("xxx5", HhReader.byte2HexStr(newBytes, ""));

                            // Frames are read against the status at the time they arrive; Exit or
                            // ManualExit ends the loop without onComplete.
                            switch (status) {
                                case INIT:
                                    // Any frame that passes the check ends INIT and restarts the
                                    // timers for key loading.
                                    if (flag) {
                                        startTime = SystemClock.elapsedRealtime();
                                        status = INIT_KEY;
                                        changeTime = SystemClock.elapsedRealtime();
                                        RfidMsg rfidMsg = new RfidMsg(INIT, isSuccess, "RFID初始化成功");
                                        emitter.onNext(rfidMsg);
                                        XLog.i("rfid init success");
                                    } else {
                                        // Failed frames keep the reader in INIT for up to 3
                                        // seconds from startTime, then it signals an error and
                                        // sets Exit, which stops the writer too.
                                        if (SystemClock.elapsedRealtime() - startTime >= 3 * 1000) {
                                            status = Status.Exit;
                                            emitter.onError(new Error("RFID初始化失败"));
                                            XLog.i("rfid init failed");
                                            emitter.onComplete();
                                        }
                                    }
                                    break;
                                case INIT_KEY:
                                    // A valid reply moves on to FindCard; a bad one reports
                                    // failure and stays in INIT_KEY, where the writer resends the
                                    // key.
                                    if (flag) {
                                        status = FindCard;
                                        changeTime = SystemClock.elapsedRealtime();

                                        XLog.i("rfid key init success");
                                        RfidMsg rfidMsg = new RfidMsg(INIT_KEY, isSuccess, "密钥装载成功");
                                        emitter.onNext(rfidMsg);

                                    } else {
                                        XLog.i("rfid key init failed");
                                        RfidMsg rfidMsg = new RfidMsg(INIT_KEY, isSuccess, "密钥装载失败");
                                        emitter.onNext(rfidMsg);
                                    }
                                    break;
                                case FindCard:
                                    // Only a valid, successful reply with a 4-byte payload counts
                                    // as a found card; anything else keeps the writer searching.
                                    if (flag && isSuccess && newBytes[4] == 0x04) {
                                        cmdResult = findCardCmd.getResult(newBytes);
                                        if (mWriteCardIDIml != null) {
                                            // Clears block data left from the previous card before
                                            // the IWriteCardID sees the new card data.
                                            for (Map<Integer, byte[]> map : sResultMap.values()) {
                                                map.clear();
                                            }
                                            // A non-empty id from the IWriteCardID replaces the
                                            // raw card id, and queued writes for that id take
                                            // priority over reading.
                                            String writeCardId = mWriteCardIDIml.getWriteCardId(cmdResult.getData());
                                            if (!TextUtils.isEmpty(writeCardId)) {
                                                RfidMsg rfidMsg = new RfidMsg(FindCard, isSuccess, "find card success");
                                                rfidMsg.card = writeCardId;
                                                rfidMsg.setBytes(newBytes);
                                                cardId = rfidMsg.card;
                                                emitter.onNext(rfidMsg);
                                                if (writeMap.containsKey(writeCardId)) {
                                                    writeCmdList = writeMap.get(cardId);
                                                    writeCmdIndex = 0;
                                                    writeSuccessCount = 0;
                                                    changeTime = SystemClock.elapsedRealtime();
                                                    status = WriteBlock;
                                                    // Leaves the status switch at once, so a card with
                                                    // queued writes goes straight to WriteBlock and is
                                                    // not read first.
                                                    break;
                                                }
                                            }
                                            // With no queued writes, or with no id given yet,
                                            // reading begins when it is enabled; the IWriteCardID
                                            // can then find the id from the block data.
                                            if (isReadContent && readCmdList != null && readCmdList.size() > 0) {
                                                changeTime = SystemClock.elapsedRealtime();
                                                readCmdIndex = 0;
                                                status = ReadBlock;
                                            }
                                            break;
                                        }
                                        // Without an IWriteCardID the card id comes from
                                        // getDataStr() of the message when reading and from the
                                        // hex string of the result otherwise.
                                        if (isReadContent && readCmdList != null && readCmdList.size() > 0) {
                                            RfidMsg rfidMsg = new RfidMsg(FindCard, isSuccess, "find card success");
                                            rfidMsg.setBytes(newBytes);
                                            rfidMsg.card = rfidMsg.getDataStr();
                                            cardId = rfidMsg.card;
                                            Log.e("writeCardId3", cardId);
                                            emitter.onNext(rfidMsg);
                                            changeTime = SystemClock.elapsedRealtime();
                                            status = ReadBlock;
                                        } else {
                                            // An empty hex id is dropped and nothing is emitted;
                                            // the status stays FindCard either way.
                                            RfidMsg rfidMsg = new RfidMsg(FindCard, isSuccess, "find card success");
                                            rfidMsg.card = cmdResult.getDataHexStr();
                                            if (TextUtils.isEmpty(rfidMsg.card)) {
                                                break;
                                            }
                                            cardId = rfidMsg.card;
                                            rfidMsg.setBytes(newBytes);
                                            emitter.onNext(rfidMsg);
                                        }
                                    }
                                    break;
                                case WriteBlock:
                                    // A valid reply counts as a write success only when isSuccess
                                    // is true; the writer later builds the batch summary from
                                    // writeSuccessCount.
                                    if (flag) {
                                        if (isSuccess) {
                                            writeSuccessCount++;
                                            RfidMsg rfidMsg = new RfidMsg(WriteBlock, isSuccess, "写入成功");
                                            rfidMsg.setBytes(newBytes);
                                            rfidMsg.card = cardId;
                                        } else {
                                            String msg = Primitives.getResult(newBytes);
                                            RfidMsg rfidMsg = new RfidMsg(WriteBlock, isSuccess, msg);
                                            rfidMsg.setBytes(newBytes);
                                            rfidMsg.card = cardId;
                                            Log.i("xxx", "write card failed:" + cardId + msg);
                                        }
                                    } else {
                                        String msg = Primitives.getResult(newBytes);
                                        RfidMsg rfidMsg = new RfidMsg(WriteBlock, isSuccess, msg);
                                        rfidMsg.setBytes(newBytes);
                                        rfidMsg.card = cardId;
                                        Log.i("xxx", "write card failed:" + cardId + msg);
                                    }
                                    break;
                                case ReadBlock:
                                    if (flag) {
                                        if (isSuccess) {
                                            // Only 16-byte payloads are taken as block data; other
                                            // successful replies are ignored.
                                            if (newBytes[4] == 0x10) {
                                                // The sector from tempCmd must be 0 to 15 to find a
                                                // map in sResultMap; each block read adds to the
                                                // data the IWriteCardID checks.
                                                if (mWriteCardIDIml != null && tempCmd != null) {
                                                    int sec = tempCmd.getSec();
                                                    int blk = tempCmd.getBlock();
                                                    byte[] data = new byte[newBytes[4]];
                                                    System.arraycopy(newBytes, 5, data, 0, data.length);
                                                    sResultMap.get(sec).put(blk, data);
                                                    // A non-empty id means the blocks read so far are
                                                    // enough to name the card; it is emitted in place of
                                                    // the raw block data.
                                                    String writeCardId = mWriteCardIDIml.getWriteCardId(sResultMap);
                                                    if (!TextUtils.isEmpty(writeCardId)) {
                                                        RfidMsg rfidMsg = new RfidMsg(ReadBlock, isSuccess, "find card success");
                                                        rfidMsg.card = writeCardId;
                                                        rfidMsg.setBytes(newBytes);
                                                        cardId = rfidMsg.card;
                                                        if (tempCmd != null) {
                                                            rfidMsg.tag = tempCmd.tag;
                                                            rfidMsg.block = tempCmd.getBlock();
                                                            rfidMsg.sec = tempCmd.getSec();
                                                        }
                                                        emitter.onNext(rfidMsg);
                                                        // Queued writes for the new id switch the writer to
                                                        // WriteBlock after the current read.
                                                        if (writeMap.containsKey(writeCardId)) {
                                                            writeCmdList = writeMap.get(cardId);
                                                            writeCmdIndex = 0;
                                                            writeSuccessCount = 0;
                                                            status = WriteBlock;
                                                        }
                                                        break;
                                                    }
                                                }
                                                // Plain block result: the message text is the data
                                                // string, labelled with the sector, block and tag of
                                                // the last command; without a tempCmd nothing is
                                                // emitted.
                                                RfidMsg rfidMsg = new RfidMsg(ReadBlock, isSuccess);
                                                rfidMsg.setBytes(newBytes);
                                                rfidMsg.msg = rfidMsg.getDataStr();
                                                rfidMsg.card = cardId;
                                                if (tempCmd != null) {
                                                    rfidMsg.sec = tempCmd.getSec();
                                                    rfidMsg.block = tempCmd.getBlock();
                                                    rfidMsg.tag = tempCmd.getTag();
                                                    emitter.onNext(rfidMsg);
                                                }
                                            }
                                        } else if (newBytes[1] == 0x04) {
                                            // A failure with byte 1 of 0x04 returns to key loading
                                            // at once.
                                            changeTime = SystemClock.elapsedRealtime();
                                            status = INIT_KEY;
                                        } else if (newBytes[1] == 0x01) {
                                            // A failure with byte 1 of 0x01 is ignored until
                                            // ReadBlock has lasted (commands + 2) × 100 ms, e.g. 3
                                            // commands give 500 ms, then key loading restarts.
                                            if (SystemClock.elapsedRealtime() - changeTime > (readCmdList.size() + 2) * 100) {
                                                changeTime = SystemClock.elapsedRealtime();
                                                status = INIT_KEY;
                                            }
                                        } else {
                                            // Any other failure returns to key loading and is
                                            // reported as a read failure.
                                            changeTime = SystemClock.elapsedRealtime();
                                            status = INIT_KEY;
                                            String msg = Primitives.getResult(newBytes);
                                            RfidMsg rfidMsg = new RfidMsg(ReadBlock, isSuccess, msg);
                                            rfidMsg.setBytes(newBytes);
                                            rfidMsg.card = cardId;
                                            emitter.onNext(rfidMsg);
                                        }
                                    }
                                    break;
                                case Exit:
                                case ManualExit:
                                    // Ends the loop without onComplete or clearing isStart;
                                    // close() clears isStart itself.
                                    return;
                            }
                        }
                        // After a handled frame or a fresh read, the reader pauses rsleep before
                        // the next pass.
                        Thread.sleep(rsleep);
                    } catch (IOException e) {
                        // Errors, runtime failures included, are only printed and the loop carries
                        // on, so one bad frame does not stop the reader.
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                // Reached only when the input stream becomes null.
                isStart = false;

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver());
    }

    /**
     * 发送指令
     */
    private void sendCommand() {

        // Writer loop: each pass picks the command for the current status, writes it and sleeps
        // wsleep; the reader moves the status on from the replies.
        Observable.create(new ObservableOnSubscribe<RfidMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RfidMsg> emitter) throws Exception {
                // Runs until the output stream is gone or a status of Exit or ManualExit makes it
                // return.
                while (serialPort.getOutputStream() != null) {
                    try {
                        // 200 ms when read commands exist, otherwise 200 ms in INIT and 1 second
                        // elsewhere; ReadBlock and WriteBlock then override it with 300 ms.
                        if (readCmdList != null && readCmdList.size() != 0)
                            wsleep = 200;
                        else
                            wsleep = status == INIT ? 200 : 1 * 1000;

                        switch (status) {
                            case INIT:
                                CmdC0 cmdC0 = new CmdC0();
                                sendCommand(cmdC0.getBytes());
                                // The INIT command is resent every pass; after initTimeOut without
                                // a valid reply, failure is reported and Exit stops both loops.
                                if (SystemClock.elapsedRealtime() - startTime > initTimeOut) {
                                    XLog.i("init rfid failed");
                                    RfidMsg rfidMsg = new RfidMsg(INIT, false, "RFID初始化失败");
                                    emitter.onNext(rfidMsg);
                                    status = Exit;
                                }
                                break;
                            case INIT_KEY:
                                // A missing or empty key falls through to FindCard, so cards are
                                // searched without loading a key.
                                if (key != null && key.length != 0) {
                                    sendCommand(initKeyCmd.getBytes());
                                    // After 3 seconds in INIT_KEY the key is dropped for an empty
                                    // one, so from the next pass the writer falls through to
                                    // sending the find-card command.
                                    if (SystemClock.elapsedRealtime() - changeTime > 3 * 1000) {
                                        changeTime = SystemClock.elapsedRealtime();
                                        XLog.i("rfid key init failed, set no key");
                                        RfidMsg rfidMsg = new RfidMsg(INIT_KEY, false, "密钥装载失败");
                                        emitter.onNext(rfidMsg);
                                        key = new byte[0];
                                        initKeyCmd = new CmdC1(key);
                                    }
                                    break;
                                }
                                // without a key, search for a card directly
                            case FindCard:
                                // Resent every pass until the reader sees a card and changes the
                                // status.
                                sendCommand(findCardCmd.getBytes());
                                break;
                            case ReadBlock:
                                wsleep = 300;
                                // With no read commands reading is switched off and the cycle
                                // restarts at key loading.
                                if (readCmdList == null || readCmdList.size() == 0) {
                                    isReadContent = false;
                                    changeTime = SystemClock.elapsedRealtime();
                                    status = INIT_KEY;
                                } else {
                                    // After the last command the index wraps to 0 and the read
                                    // round begins again.
                                    if (readCmdIndex >= readCmdList.size()) {
                                        readCmdIndex = 0;
                                        // No frame for size × 200 + 1000 ms (e.g. 3 commands give
                                        // 1600 ms) is reported as a likely key error, and the
                                        // cycle returns to key loading.
                                        if (SystemClock.elapsedRealtime() - receiveTime > readCmdList.size() * 200 + 1000) {
                                            RfidMsg rfidMsg = new RfidMsg(ReadBlock, false, "数据未返回，可能密钥不对");
                                            XLog.i("rfid data not return, may be key is error");
                                            emitter.onNext(rfidMsg);
                                            changeTime = SystemClock.elapsedRealtime();
                                            status = INIT_KEY;
                                            break;
                                        } else {
                                            // Queued writes for the current card interrupt the
                                            // read cycle at the end of a round.
                                            if (writeMap.containsKey(cardId)) {
                                                writeCmdList = writeMap.get(cardId);
                                                writeCmdIndex = 0;
                                                writeSuccessCount = 0;
                                                status = WriteBlock;
                                                break;
                                            }
                                        }

                                    }
                                    // tempCmd must be set before the write so the reader can label
                                    // the reply with its sector, block and tag.
                                    tempCmd = readCmdList.get(readCmdIndex++);
                                    Log.i("xxx5", "----write tempCmd:" + tempCmd.getSec() + "blk:" + tempCmd.getBlock());
                                    sendCommand(tempCmd.getBytes());
                                }
                                break;
                            case WriteBlock:
                                wsleep = 300;
                                // An empty or missing list drops the card's entry and returns to
                                // key loading.
                                if (writeCmdList == null || writeCmdList.size() == 0) {
                                    writeMap.remove(cardId);
                                    status = INIT_KEY;
                                    writeCmdIndex = 0;
                                    break;
                                }
                                // All commands are sent; the summary waits until more than 200 ms
                                // after the last send so its reply can be counted.
                                if (writeCmdIndex >= writeCmdList.size()) {
                                    if (SystemClock.elapsedRealtime() - sendTime > 200) {
                                        String msg;
                                        RfidMsg rfidMsg;
                                        // Only a fully successful batch is removed from writeMap;
                                        // with any failure the entry stays and the whole batch is
                                        // retried the next time this card id is found.
                                        if (writeSuccessCount == writeCmdList.size()) {
                                            msg = String.format("处理完成共写入%s条数据", writeSuccessCount);
                                            writeMap.remove(cardId);
                                            rfidMsg = new RfidMsg(WriteBlock, true, msg);
                                        } else {
                                            // Example: 3 commands with 2 successes give failCount
                                            // 1 and a failed summary.
                                            int failCount = writeCmdList.size() - writeSuccessCount;
                                            msg = String.format("写入%s共%s条数据，成功%s条,失败%s条", cardId, writeCmdList.size(), writeSuccessCount, failCount);
                                            rfidMsg = new RfidMsg(WriteBlock, false, msg);
                                        }
                                        rfidMsg.card = cardId;
                                        emitter.onNext(rfidMsg);
                                        changeTime = SystemClock.elapsedRealtime();
                                        status = INIT_KEY;
                                    }
                                    break;
                                }
                                // Sent one per pass, each followed by a 300 ms sleep.
                                tempCmd = writeCmdList.get(writeCmdIndex++);
                                sendCommand(tempCmd.getBytes());
                                break;
                            case Exit:
                            case ManualExit:
                                // Returns without onComplete; close() clears isStart.
                                return;
                        }
                        Thread.sleep(wsleep);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached only when the output stream becomes null.
                isStart = false;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getObserver());
    }

    /**
     * Stamps sendTime before writing, which lets the reader take the next reply.
     */
    private final void sendCommand(byte[] bytes) throws Exception {
        sendTime = SystemClock.elapsedRealtime();
        LogCmdUtils.sendBytes(bytes);
        serialPort.getOutputStream().write(bytes);
    }

    /**
     * Both loops feed this observer on the main thread; messages go to the listener when one is
     * set, and otherwise to logs and EventBus.
     */
    private Observer<RfidMsg> getObserver() {
        return new Observer<RfidMsg>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @SuppressLint("CheckResult")
            @Override
            public void onNext(RfidMsg rfidMsg) {
                // Without a listener, card and read data are posted to EventBus as DataEntity
                // objects.
                if (mListener == null) {

                    switch (rfidMsg.status) {
                        case INIT:
                            if (rfidMsg.success)
                                Log.i(TAG, "onInitSuccess:" + serialPath);
                            else
                                Log.i(TAG, "onInitFailed:" + serialPath + "," + rfidMsg.msg);
                            break;
                        case INIT_KEY:
                            if (rfidMsg.success)
                                Log.i(TAG, "onInitKeySuccess");
                            else
                                Log.i(TAG, "onInitKeyFailed:" + rfidMsg.msg);
                            break;
                        case FindCard:
                            // A new card starts a fresh multi-block join.
                            readResult.clear();
                            // The raw card data is posted only when block reading is off.
                            if (!isReadContent) {
                                DataEntity dataEntity = new DataEntity(rfidMsg.data, 1, 0);
                                EventBus.getDefault().post(dataEntity);
                            }
                            break;
                        case WriteBlock:
                            Log.i(TAG, "write card:" + rfidMsg.card + ",isSuccess:" + rfidMsg.success + "," + rfidMsg);
                            break;
                        case ReadBlock:
                            if (rfidMsg.success) {
                                // With several read commands the blocks are joined by tag; a
                                // repeated tag overwrites its entry, so the join needs distinct
                                // tags.
                                if (readCmdList != null && readCmdList.size() > 1) {
                                    // Results without a tag cannot be placed in the joined data
                                    // and are dropped.
                                    if (rfidMsg.tag == null) return;
                                    readResult.put(rfidMsg.tag, rfidMsg.data);
                                    if (readResult.size() == readCmdList.size()) {
                                        // 16 bytes per command, e.g. 3 commands give 48 bytes,
                                        // with the data of command i at offset i × 16.
                                        byte[] tmp = new byte[readResult.size() * 16];
                                        for (int i = 0; i < readCmdList.size(); i++) {
                                            byte[] data = readResult.get(readCmdList.get(i).tag);
                                            // A tag collected but not in readCmdList means the
                                            // sets differ; the partial result is discarded.
                                            if (data == null) {
                                                XLog.i("---------read data merge error");
                                                readResult.clear();
                                                return;
                                            }
                                            System.arraycopy(data, 0, tmp, i * 16, data.length);
                                        }
                                        DataEntity entity = new DataEntity(tmp, 2, 0);
                                        EventBus.getDefault().post(entity);

                                        readResult.clear();
                                    }
                                } else {
                                    // A single read command posts its block data directly.
                                    DataEntity entity = new DataEntity(rfidMsg.data, 2, 0);
                                    EventBus.getDefault().post(entity);
                                }
                                Log.i(TAG, "read card:" + rfidMsg.card + ",isSuccess:" + rfidMsg.success + "," + rfidMsg);

                            }
                            break;
                        default:
                            break;
                    }

                } else {
                    // Each status maps to one listener callback; found cards are reported only
                    // when block reading is off.
                    switch (rfidMsg.status) {
                        case INIT:
                            if (rfidMsg.success)
                                mListener.onInitSuccess(serialPath);
                            else
                                mListener.onInitFailed(serialPath, rfidMsg.msg);
                            break;
                        case INIT_KEY:
                            if (rfidMsg.success)
                                mListener.onInitKeySuccess();
                            else
                                mListener.onInitKeyFailed(rfidMsg.msg);
                            break;
                        case FindCard:
                            if (!isReadContent)
                                mListener.onFindCard(rfidMsg.card);
                            break;
                        case WriteBlock:
                            mListener.onWriteBlock(rfidMsg.card, rfidMsg.success, rfidMsg.msg);
                            break;
                        case ReadBlock:
                            if (rfidMsg.success) {
                                mListener.onReadBlockSuccess(rfidMsg);
                            } else {
                                mListener.onReadBlockFailed(rfidMsg.card, rfidMsg.msg);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only the reader's INIT failure reaches here; it is printed and that loop ends.
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                // Called when the reader stops after an INIT failure.
                System.gc();
            }
        };
    }

    /**
     * Setting Exit makes both loops return at their next status check; the port is closed and the
     * next getInstance() builds a new instance.
     */
    public void close() {
        isStart = false;
        status = Exit;
        if (serialPort != null)
            serialPort.close();
        instance = null;
    }

    /**
     * XOR of every byte except the last two must equal the second-to-last byte; the last byte is
     * not checked.
     */
    public final boolean checkCRC(byte[] bytes) {
        byte temp = 0;
        // Example: 01 02 03 00 xx gives 01^02^03 = 00, equal to byte 3, so the check passes.
        for (int i = 0, len = bytes.length - 2; i < len; i++) {
            temp ^= bytes[i];
        }
        return temp == bytes[bytes.length - 2];
    }

    /**
     * True when a frame arrived in the last 20 seconds; while receiveTime is still 0, the result
     * depends on device uptime.
     */
    public boolean isRunning() {
        if (SystemClock.elapsedRealtime() - receiveTime < 20 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * States shared by both loops; each message carries one to say which step produced it.
     */
    public enum Status {
        INIT(0),//初始化
        INIT_KEY(1),//装载密钥
        FindCard(2),//寻找新 M 卡
        ReadBlock(3),//读M卡数据
        WriteBlock(4),//写M卡数据
        Wait(5),
        Exit(6),
        ManualExit(7);
        /**
         * Numeric code per state; enum constants are single shared objects, so setStatus changes
         * the value for every user.
         */
        int status;

        Status(int i) {
            status = i;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }


}
