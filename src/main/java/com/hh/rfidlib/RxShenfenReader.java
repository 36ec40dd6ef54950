/*
 * Polls the reader from a loop on an RxJava io thread and hands each result to the main thread.
 * Each start increments generation, and its loop runs only while its captured value still matches,
 * so close or a newer start ends it at the next check. The port is opened lazily, retried every 5
 * s, and closed when the loop exits. The send method and onReceiveCmd share the received buffer:
 * send clears it, writes a frame and polls until a whole reply is there, while the serial callback
 * appends bytes. Parsed cards have their photo saved, then go to EventBus; error texts become
 * toasts.
 */
package com.hh.rfidlib;

import android.app.Application;
import android.graphics.Bitmap;
import android.serial.RxSerial;
import android.serial.SerialPort;
import android.serial.SerialPortManager;
import android.widget.Toast;

import com.elvishew.xlog.XLog;
import com.sabirjan.reader.tools.Tool;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.simple.eventbus.EventBus;

/**
 * The ID card reader built into the machine, on a serial port (the USB ones are
 * RxUSBShenfenReader/RxUSBShenfenReader2). It polls with the SAM frames
 * AA AA AA 96 69 len(2) cmd para chk: find card, select card, read base message; a read card is
 * posted to EventBus on the main thread.
 */
public class RxShenfenReader implements IDCardReader, RxSerial.SerialCallBack {
    /**
     * These arrays are only passed to sendData and never changed.
     */
    private static final byte[] FIND = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x03, 0x20, 0x01, 0x22};
    private static final byte[] SELECT = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x03, 0x20, 0x02, 0x21};
    private static final byte[] READ = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0x00, 0x03, 0x30, 0x01, 0x32};
    /** index of SW3, the status byte of a reply: 0x90 ok, 0x9F card found */
    private static final int SW3 = 9;

    /**
     * Created by the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static RxShenfenReader instance;
    private final Application mContext;
    /**
     * While this is empty or null, open returns null, so the loop waits 5 s and tries again.
     */
    private String serialPath = "";
    private String photoDir;
    /** each start runs one polling loop; close or a new start ends the running one */
    private volatile int generation;
    /**
     * Reply bytes from the serial callback. Both onReceiveCmd and send lock on this buffer itself,
     * because they may run on different threads.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private RxShenfenReader(Application context) {
        mContext = context;
    }

    public static RxShenfenReader getInstance(Application context) {
        if (instance == null)
            instance = new RxShenfenReader(context);
        return instance;
    }

    public String getSerialPath() {
        return serialPath;
    }

    public RxShenfenReader setSerialPath(String path) {
        serialPath = path;
        return this;
    }

    @Override
    public RxShenfenReader setPhotoDir(String path) {
        photoDir = path;
        return this;
    }

    @Override
    public void start() {
        XLog.i(RxShenfenReader.class.getSimpleName() + " start, serial:" + serialPath);
        // The pre-increment starts this loop's generation and makes the gen captured by any
        // earlier loop stale.
        final int gen = ++generation;
        Observable.<RxIDCardMsg>create(emitter -> {
            RxSerial rxSerial = null;
            while (gen == generation) {
                // The port is kept across iterations once opened; a failed open sleeps 5 s, and
                // the generation is checked again before the next try.
                if (rxSerial == null && (rxSerial = open()) == null) {
                    Thread.sleep(5000);
                    continue;
                }
                byte[] reply = send(rxSerial, FIND, 500);
                // Here no card was found, because FIND timed out after 500 ms or SW3 was not 0x9F,
                // so polling resumes after 500 ms; send only returns replies long enough to index
                // SW3.
                if (reply == null || reply[SW3] != (byte) 0x9F) {
                    Thread.sleep(500);
                    continue;
                }
                // The SELECT reply is not checked. READ is sent anyway and waits up to 3 s, six
                // times the others, since its reply carries text and photo.
                send(rxSerial, SELECT, 500);
                reply = send(rxSerial, READ, 3000);
                if (reply == null || reply[SW3] != (byte) 0x90) {
                    emitter.onNext(new RxIDCardMsg("读卡失败"));
                } else {
                    // A reply that fails to parse emits nothing; the failure is only logged and
                    // the loop goes on.
                    IdCardMsg msg = parse(reply);
                    if (msg != null) {
                        // A card whose photo did not decode still gets posted, after an extra
                        // error message; savePhoto returns at once because bitmap is null.
                        if (msg.bitmap == null) {
                            emitter.onNext(new RxIDCardMsg("照片解码失败"));
                        }
                        savePhoto(msg);
                        emitter.onNext(new RxIDCardMsg(msg));
                    }
                }
                Thread.sleep(500);
            }
            // Reached once close or a newer start has changed generation.
            if (rxSerial != null) rxSerial.close();
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rxIDCardMsg -> {
                    // A message with no cardmsg is treated as an error, and its errMsg is shown as
                    // a short toast.
                    if (rxIDCardMsg.cardmsg == null) {
                        Toast.makeText(mContext, rxIDCardMsg.errMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        EventBus.getDefault().post(rxIDCardMsg.cardmsg);
                    }
                }, e -> XLog.i("serial id card reader error:" + e));
    }

    @Override
    public void close() {
        // Only bumps the counter. The running loop stops after its current cycle, which can
        // include waits of up to 3 s for READ, and then closes its port.
        generation++;
    }

    private RxSerial open() {
        if (serialPath == null || serialPath.isEmpty()) {
            return null;
        }
        SerialPort port = SerialPortManager.getInstance().getSerialPort(serialPath);
        // If the manager has no port for this path yet, init is tried once and its result logged,
        // then the lookup is repeated.
        if (port == null) {
            XLog.i(SerialPortManager.init(serialPath));
            port = SerialPortManager.getInstance().getSerialPort(serialPath);
        }
        if (port == null) {
            return null;
        }
        RxSerial rxSerial = new RxSerial(port);
        // With this reader as the callback, incoming bytes land in received.
        rxSerial.setSerialCallBack(this);
        return rxSerial;
    }

    /**
     * Sends one frame and waits for the whole reply frame; null on timeout.
     */
    private byte[] send(RxSerial rxSerial, byte[] cmd, long timeout) throws InterruptedException {
        synchronized (received) {
            // Clearing before sending drops leftovers, so they cannot be taken as the reply to
            // this frame.
            received.reset();
        }
        rxSerial.sendData(cmd);
        long end = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < end) {
            synchronized (received) {
                byte[] b = received.toByteArray();
                // A reply counts as complete once it holds the SW3 byte and at least 7 bytes plus
                // the big-endian length in bytes 5–6. For example, length bytes 05 08 (1288) need
                // 1295 bytes.
                if (b.length >= SW3 + 1 && b.length >= 7 + ((b[5] & 0xFF) << 8 | (b[6] & 0xFF))) {
                    return b;
                }
            }
            // The buffer is checked every 20 ms until the deadline.
            Thread.sleep(20);
        }
        return null;
    }

    @Override
    public void onReceiveCmd(String serial, byte[] data, String cmd) {
        synchronized (received) {
            // a reply starts at its AA AA AA 96 69 header; bytes before it are dropped
            if (received.size() == 0) {
                // Skips to the first 0xAA byte; if there is none, start reaches data.length and
                // the whole chunk is dropped. A chunk of 00 01 AA AA … is kept from index 2.
                int start = 0;
                while (start < data.length && data[start] != (byte) 0xAA) start++;
                data = Arrays.copyOfRange(data, start, data.length);
            }
            received.write(data, 0, data.length);
        }
    }

    @Override
    public void onSendCmd(String serial, String cmd) {
    }

    @Override
    public void onError(String serial, String msg) {
        // Errors are only logged; a pending send then runs out its timeout and returns null.
        XLog.i("serial id card reader " + serial + ":" + msg);
    }

    /**
     * The read reply is laid out as TestUtils expects: 14 header bytes, 256 text bytes (UTF-16LE,
     * fixed char offsets as in RxUSBShenfenReader), 1024 photo bytes.
     */
    private static IdCardMsg parse(byte[] reply) {
        // Any exception, such as a short reply or an out-of-range substring, makes this return
        // null.
        try {
            ObjIDCardMsg obj = new ObjIDCardMsg();
            obj.total = reply;
            TestUtils.dealFromTotalBytes(obj);
            // UTF-16LE uses two bytes per character, so the 256 text bytes give 128 characters,
            // which the slices below cover from 0 to 128.
            String s = new String(obj.byteInfo, "UTF-16LE");
            IdCardMsg msg = new IdCardMsg();
            msg.name = s.substring(0, 15).trim();
            msg.sexId = s.substring(15, 16);
            // Any sexId other than "1" is shown as female.
            msg.sex = "1".equals(msg.sexId) ? "男" : "女";
            try {
                // A non-numeric nation code, or an exception from decodeNation, leaves nation_str
                // empty instead of failing the whole card.
                msg.nation_str = NationDealUtils.decodeNation(Integer.parseInt(s.substring(16, 18)));
            } catch (Exception e) {
                msg.nation_str = "";
            }
            msg.birth_year = s.substring(18, 22);
            msg.birth_month = s.substring(22, 24);
            msg.birth_day = s.substring(24, 26);
            msg.address = s.substring(26, 61).trim();
            msg.id_num = s.substring(61, 79).trim();
            msg.sign_office = s.substring(79, 94).trim();
            msg.useful_e_date_year = s.substring(94, 102).trim();
            msg.useful_e_date_month = s.substring(102, 110).trim();
            msg.useful_e_date_day = s.substring(110, 128).trim();
            msg.bitmap = Tool.getBitmap2(obj.byteBmp);
            // Only the first three characters of the ID number are logged, followed by a mask.
            XLog.i("read id:" + msg.id_num.substring(0, Math.min(3, msg.id_num.length())) + "***");
            return msg;
        } catch (Exception e) {
            XLog.i("parse id card failed:" + e);
            return null;
        }
    }

    /**
     * Saves the photo as photoDir/id.jpg; an existing non-empty photo is kept.
     */
    private void savePhoto(IdCardMsg msg) {
        if (photoDir == null || msg.bitmap == null) return;
        File dir = new File(photoDir);
        // A plain file sitting at the directory path is deleted so the directory can be created.
        if (dir.isFile()) dir.delete();
        dir.mkdirs();
        // Photos are named by ID number, so rereading the same card finds the earlier file and
        // keeps it.
        File img = new File(dir, msg.id_num + ".jpg");
        if (img.exists() && img.length() > 0) {
            msg.imgPath = img.getAbsolutePath();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(img)) {
            // Saved as JPEG at quality 100; imgPath is set once compress returns without throwing.
            msg.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            msg.imgPath = img.getAbsolutePath();
        } catch (Exception e) {
            XLog.i("write photo failed:" + e);
        }
    }
}
