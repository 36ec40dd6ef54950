/*
 * Runs a polling loop on an io thread until close is called, and delivers its results on the main
 * thread. start calls readCard, which resets the run flag and builds the loop. Until a reader
 * object exists, the loop calls init, which scans attached USB devices and builds the reader API
 * only when a device with vendor id 1024 is present. Each successful read is cut into
 * fixed-position text fields and a decoded photo. doOnNext then writes the photo to photoDir
 * before the card leaves the io thread. The static test method pushes a saved dump through the
 * same parsing.
 */
package com.hh.rfidlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

import com.elvishew.xlog.XLog;
import com.grg.idcard.IDCardManager;
import com.sabirjan.reader.tools.Tool;
import com.sdt.Sdtapi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.simple.eventbus.EventBus;

/**
 * Polls a USB ID card reader on an io thread and delivers each card to the main thread: a parsed
 * card is posted to EventBus, an error message is shown as a short toast. One instance is shared
 * through getInstance, and it is cleared when the stream completes after close.
 */
public class RxUSBShenfenReader implements IDCardReader{
    /**
     * Set by getInstance. Cleared by init when there is no context, and by onComplete after close.
     */
    private static RxUSBShenfenReader instance;
    private Activity mContext;
    private Sdtapi mSdtapi;
    /**
     * Static, so every loop shares it. Each subscribe overwrites it with its own thread id, and
     * any older loop still running then fails the check below.
     */
    static private long sThreadId = 0;
    final String TAG = RxUSBShenfenReader.class.getSimpleName();
    /**
     * Recomputed on each init scan. It is true when at least one attached device reports vendor id
     * 1024.
     */
    boolean hasDevice;
    /**
     * The loop condition. close clears it, readCard sets it again, and onComplete reads it to
     * decide whether to drop the instance.
     */
    private boolean isRun = true;

    private RxUSBShenfenReader(Activity context)
    {
        this.mContext=context;
    }
    public static RxUSBShenfenReader getInstance(Activity context)
    {
        // The context is used only on first creation. Later calls return the existing reader with
        // its first activity until instance is cleared.
        if (instance==null)
            instance = new RxUSBShenfenReader(context);
        return instance;
    }
    @Override
    public void close(){
        // Only stops the loop at its next isRun check. A loop that is inside init's 5 s sleep ends
        // after that wait.
        isRun = false;
    }
    private String photoDir;
    @Override
    public RxUSBShenfenReader setPhotoDir(String path){
        // A null path turns off photo saving in doOnNext.
        photoDir = path;
        return this;
    }
    @Override
    public void start() {
        XLog.i(RxUSBShenfenReader.class.getSimpleName()+" start");

        readCard();
    }

    private final void readCard() {
        // Reset here so that a reader restarted after close polls again.
        isRun = true;

        // Restarting the counter lets init log its first failures again.
        logCount = 0;
        Observable.create(new ObservableOnSubscribe<RxIDCardMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxIDCardMsg> subscriber) {
                int ret = 0;
                sThreadId = Thread.currentThread().getId();
                while (isRun) {
                    try {
                        // only the most recently started reading thread keeps polling
                        if (instance != null && Thread.currentThread().getId() == sThreadId) {
                            // With no API object yet, init is tried and the loop restarts. init
                            // sleeps about 5 s per try, so polling waits until a device is found.
                            if (mSdtapi == null) {
                                try {
                                    init();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }
                            // The card sequence runs only while the SAM status call returns 0x90.
                            // Any other status re-runs init, which rebuilds the API and resets the
                            // SAM.
                            if (mSdtapi.SDT_GetSAMStatus()==0x90) {
                                // When this call returns anything other than 0x9F, the loop goes
                                // round again at once, with no pause.
                                ret = mSdtapi.SDT_StartFindIDCard();
                                if (ret == 0x9F) {
                                    ret = mSdtapi.SDT_SelectIDCard();
                                    if (ret == 0x90) {
                                        // The one-element arrays receive the lengths written by
                                        // the read call. The text buffer is 256 bytes and the
                                        // photo buffer 1024 bytes.
                                        int[] puiCHMsgLen = new int[1];
                                        int[] puiPHMsgLen = new int[1];
                                        byte[] pucCHMsg = new byte[256];
                                        byte[] pucPHMsg = new byte[1024];
                                        ret = mSdtapi.SDT_ReadBaseMsg(pucCHMsg, puiCHMsgLen, pucPHMsg, puiPHMsgLen);

                                        if (ret == 0x90) {
                                            IdCardMsg idCardMsg_ = new IdCardMsg();
                                            try {
                                                // 256 bytes decoded as UTF-16LE give 128 chars.
                                                // Every field below is a fixed range of that string,
                                                // and the last one ends exactly at index 128.
                                                String TmpStr = new String(pucCHMsg, "UTF16-LE");
                                                TmpStr = new String(TmpStr.getBytes("UTF-8"));

                                                // The name occupies chars 0 to 14 and is trimmed.
                                                // The address and later fields are kept untrimmed
                                                // here, unlike in test.
                                                String tem1 = TmpStr.substring(0, 15);

                                                idCardMsg_.name = tem1.trim();

                                                String sexId = TmpStr.substring(15, 16);
                                                idCardMsg_.sexId = sexId;
                                                // Sex code "1" gives the male text. Every other
                                                // value, including a blank, gives the female text.
                                                if (sexId.equals("1")) {
                                                    idCardMsg_.sex = "男";
                                                } else {
                                                    idCardMsg_.sex = "女";
                                                }
                                                try {
                                                    // The nation code is chars 16 and 17; for example
                                                    // "01" parses to 1 for decodeNation. A non-numeric
                                                    // value gives an empty nation_str instead of failing
                                                    // the card.
                                                    int code = Integer.parseInt(TmpStr.substring(16,
                                                            18).toString());
                                                    idCardMsg_.nation_str = NationDealUtils.decodeNation(code);
                                                } catch (Exception e) {
                                                    idCardMsg_.nation_str = "";
                                                }

                                                // The birth date takes four, two and two chars from
                                                // positions 18 to 25.
                                                idCardMsg_.birth_year = TmpStr.substring(18, 22);
                                                idCardMsg_.birth_month = TmpStr.substring(22, 24);
                                                idCardMsg_.birth_day = TmpStr.substring(24, 26);
                                                idCardMsg_.address = TmpStr.substring(26, 61);

                                                idCardMsg_.id_num = TmpStr.substring(61,
                                                        79);
                                                idCardMsg_.sign_office = TmpStr.substring(79,
                                                        94);
                                                // The expiry fields span 8, 8 and 18 chars: 94 to
                                                // 101, 102 to 109, and 110 to 127.
                                                idCardMsg_.useful_e_date_year = TmpStr.substring(
                                                        94, 102);
                                                idCardMsg_.useful_e_date_month = TmpStr.substring(
                                                        102,
                                                        110);
                                                idCardMsg_.useful_e_date_day = TmpStr.substring(110,
                                                        128);
                                                // A null bitmap does not stop the card; only the
                                                // photo stays empty.
                                                Bitmap bmp = Tool.getBitmap2(pucPHMsg);
                                                if (bmp == null) {
                                                    XLog.i("parser bmp is null");
                                                } else {
                                                    idCardMsg_.bitmap = bmp;
                                                }

                                                if (idCardMsg_ == null) {
                                                    subscriber.onNext(new RxIDCardMsg("读卡失败"));
                                                } else {
                                                    // Without a photo, an error message is emitted first
                                                    // and then the card itself. The user sees a toast,
                                                    // and receivers still get the card.
                                                    if (idCardMsg_.bitmap == null) {
                                                        XLog.i("parser bmp is null");
                                                        subscriber.onNext(new RxIDCardMsg("照片解码失败"));
                                                    }
                                                    // The log is masked. For an 18-char number it keeps
                                                    // the first three and last three chars, so
                                                    // "123456789012345678" logs as "123***678".
                                                    XLog.i("read id:" + idCardMsg_.id_num.substring(0,
                                                            3) + "***" + idCardMsg_.id_num.substring(15));
                                                    RxIDCardMsg rxIDCardMsg = new RxIDCardMsg(idCardMsg_);


                                                    subscriber.onNext(rxIDCardMsg);

                                                }

                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            // Only a failed base read produces a message. A failed
                                            // select emits nothing and just waits out the sleep
                                            // below.
                                            subscriber.onNext(new RxIDCardMsg(getExceptionDetail(ret)));
                                        }
                                    }
                                    try {
                                        // This sleep follows every select attempt, whether it
                                        // succeeded or not, and spaces out repeated reads of a
                                        // card left on the reader.
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                continue;
                            } else {
                                init();
                                continue;
                            }
                        }else
                        {
                            // A loop replaced by a newer readCard completes here and returns
                            // without touching the device.
                            subscriber.onComplete();
                            return;
                        }

                    } catch (Exception ex) {
                        // Any exception, such as a substring out of range on short text, is shown
                        // as an error message, and polling continues.
                        subscriber.onNext(new RxIDCardMsg("读取失败：" + ex.getMessage()));

                    }

                }
                // Reached only after close clears isRun.
                subscriber.onComplete();
            }
        })
                .doOnNext(new Consumer<RxIDCardMsg>() {
                    @Override
                    public void accept(RxIDCardMsg rxIDCardMsg) throws Exception {
                        // Error-only messages pass through unchanged.
                        if(rxIDCardMsg.cardmsg==null)
                            return;
                        // This runs on the io thread, before observeOn. Disk writes therefore stay
                        // off the main thread, and imgPath is set before onNext posts the card.
                        if (photoDir != null && rxIDCardMsg.cardmsg.bitmap != null) {
                            File pathFile = new File(photoDir);
                            // A plain file at photoDir is replaced by a directory.
                            if(pathFile.exists()&&pathFile.isFile())
                            {
                                pathFile.delete();
                                pathFile.mkdirs();
                            }
                            else if (!pathFile.exists()) {

                                pathFile.mkdirs();
                            }

                            // Files are named by id number, so reads of the same card share one
                            // file.
                            File imgFile = new File(photoDir, rxIDCardMsg.cardmsg.id_num + ".jpg");
                            FileOutputStream fOut = null;
                            // An existing non-empty photo for the same id is kept and not
                            // overwritten; the message points to it.
                            if (imgFile.exists() && imgFile.length() > 0) {
                                rxIDCardMsg.cardmsg.imgPath = imgFile.getAbsolutePath();
                                return;
                            }
                            // On an IOException, imgPath stays unset and the card is still
                            // delivered.
                            try {
                                imgFile.createNewFile();
                                fOut = new FileOutputStream(imgFile);
                                if (rxIDCardMsg.cardmsg.bitmap != null)
                                    rxIDCardMsg.cardmsg.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                fOut.flush();
                                rxIDCardMsg.cardmsg.imgPath = imgFile.getAbsolutePath();
                            } catch (IOException e) {
                                XLog.i("write photo IOException:" + e);
                                if (e.getMessage() != null) {
                                    e.getMessage().contains("open failed: ENOENT");
                                }
                            } finally {
                                if (fOut != null) {
                                    try {
                                        fOut.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxIDCardMsg>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        // Clearing instance makes the next getInstance build a fresh reader. An
                        // older loop completing while a newer loop runs leaves the instance alone.
                        if (!isRun)
                            instance = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception thrown in doOnNext ends the stream here, and later
                        // emissions from the loop are no longer delivered.
                        e.printStackTrace();
                        showToastShort(e.getMessage());
                    }

                    @Override
                    public void onNext(RxIDCardMsg rxIDCardMsg) {
                        // Messages without a card carry errMsg and become a toast. All others post
                        // their IdCardMsg.
                        if (rxIDCardMsg.cardmsg == null) {
                            showToastShort(rxIDCardMsg.errMsg);
                        } else {
                            EventBus.getDefault().post(rxIDCardMsg.cardmsg);
                        }
                    }
                });
    }
    /**
     * Counts consecutive init failures to cap log output at five "not detected" lines and ten
     * exception lines. It resets on a successful init.
     */
    private int logCount = 0;
    private void init() {
        try {

            // With no context, this stops the loop and drops the instance. Its return skips the 5
            // s sleep.
            if (mContext == null) {
                XLog.i("close serial, context is null");
                close();
                instance = null;
                return;
            }
            UsbManager manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
            hasDevice=false;
            for (UsbDevice device : manager.getDeviceList().values()) {
                // Only the vendor id is checked. Any attached device with vendor id 1024 counts,
                // whatever its product id.
                if (device.getVendorId() == 1024) {
                    hasDevice = true;
                }
            }
            if (hasDevice) {
                XLog.i("check usb id card reader device ok, init device");
                // A new API object is built on every successful init, so a bad SAM status replaces
                // the old one.
                mSdtapi = new IDCardManager(mContext);

                mSdtapi.SDT_ResetSAM();

                XLog.i("init ok");
                logCount = 0;

            } else {
                logCount++;
                if (logCount <= 5)
                    XLog.i("Not detected usb id card reader device");
            }
        } catch (Exception ex) {
            logCount++;
            if (logCount <= 10)
                XLog.i("init usb id card reader exception:" + ex);
        }
        try {
            // Every init call except the null-context path waits 5 s here. This throttles retries
            // while no device is attached and after each rebuild.
            Thread.sleep(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getExceptionDetail(int code) {
        String msg = "";
        // The code is printed in decimal. A listed code adds its text, so 0x41 gives "Exception
        // code : 65. Fail to read identity card." An unlisted code gives only the number part.
        msg = "Exception code : " + code;

        switch (code) {
            case 0x1:
                msg += ". Fail to Open Serial port.";
                break;
            case 0x2:
                msg += ". Read data overtime.";
                break;
            case 0x3:
                msg += ". Data transmission error.";
                break;
            case 0x05:
                msg += ". SAM_A serial port is unavailable.";
                break;
            case 0x09:
                msg += ". Fail to open file.";
                break;
            case 0x10:
                msg += ". The received data with a wrong checksum.";
                break;
            case 0x11:
                msg += ". The received data with a wrong length.";
                break;
            case 0x21:
                msg += ". The received data with a wrong command, including each value or logic error";
                break;
            case 0x23:
                msg += ". Beyond authority.";
                break;
            case 0x24:
                msg += ". With an unknow error.";
                break;
            case 0x31:
                msg += ". Identity card fail to identify SAM_A.";
                break;
            case 0x32:
                msg += ". SAM_A fail to identify identity card.";
                break;
            case 0x33:
                msg += ". Fail to identify the information.";
                break;
            case 0x40:
                msg += ". Can't recognize the type of identity card.";
                break;
            case 0x41:
                msg += ". Fail to read identity card.";
                break;
            case 0x47:
                msg += ". Fail to read random number.";
                break;
            case 0x60:
                msg += ". SAM_A fail to execute self-inspection, can't receive conmmand.";
                break;
            case 0x66:
                msg += ". SAM_A is unauthorized, can't be used.";
                break;
            case 0x80:
                msg += ". Can't find identity card.";
                break;
            case 0x81:
                msg += ". Fail to seclet identity card.";
                break;

        }

        return msg;
    }

    private void showToastShort(String msg) {
        // Toast needs a Looper thread; the observer calls this on the main thread.
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static and separate from the polling loop. After 6 s, it reads a serialized card dump from a
     * fixed path on a new thread, parses it the same way, saves the photo and posts the card.
     */
    public static void test(final String photoDir) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(1000 * 6);
                    Log.i("xxx","----------start");
                    ObjIDCardMsg objIDCardMsg = (ObjIDCardMsg) ObjFileUtils.readObjectFromFile("/sdcard/xx.info");

                    TestUtils.dealFromTotalBytes(objIDCardMsg);
                    String TmpStr = new String(objIDCardMsg.byteInfo, "UTF16-LE");
                    TmpStr = new String(TmpStr.getBytes("UTF-8"));
                    IdCardMsg idCardMsg_ = new IdCardMsg();
                    String tem1 = TmpStr.substring(0, 15);
                    idCardMsg_.name = tem1.trim();

                    String sexId = TmpStr.substring(15, 16);
                    if (sexId.equals("1")) {
                        idCardMsg_.sex = "男";
                    } else {
                        idCardMsg_.sex = "女";
                    }
                    try {
                        int code = Integer.parseInt(TmpStr.substring(16,
                                18).toString());
                        idCardMsg_.nation_str = NationDealUtils.decodeNation(code);
                    } catch (Exception e) {
                        idCardMsg_.nation_str = "";
                    }

                    idCardMsg_.birth_year = TmpStr.substring(18, 22);
                    idCardMsg_.birth_month = TmpStr.substring(22, 24);
                    idCardMsg_.birth_day = TmpStr.substring(24, 26);
                    // Unlike the live read, the fields from the address onward are trimmed.
                    idCardMsg_.address = TmpStr.substring(26, 61).trim();

                    idCardMsg_.id_num = TmpStr.substring(61, 79).trim();
                    idCardMsg_.sign_office = TmpStr.substring(79, 94).trim();
                    idCardMsg_.useful_e_date_year = TmpStr.substring(94, 102).trim();
                    idCardMsg_.useful_e_date_month = TmpStr.substring(102, 110).trim();
                    idCardMsg_.useful_e_date_day = TmpStr.substring(110, 128).trim();
                    RxIDCardMsg rxIDCardMsg = new RxIDCardMsg(idCardMsg_);
                    Log.i("xxx","--------------name:"+rxIDCardMsg.cardmsg.getName());
                    Log.i("xxx","--------------paser photo");
                    // photo data starts at offset 270 of the raw dump
                    byte[] pucPHMsg=new byte[1024];
                    // Copies total[270] through total[1293]. A shorter array throws, the outer
                    // catch logs it, and no card is posted.
                    for (int i=0;i<pucPHMsg.length;i++)
                        pucPHMsg[i]=objIDCardMsg.total[i+270];
                    Bitmap bmp = Tool.getBitmap2(pucPHMsg);
                    if (bmp == null) {
                        XLog.i("parser bmp is null");
                    } else {
                        idCardMsg_.bitmap = bmp;
                    }

                    if (photoDir != null && rxIDCardMsg.cardmsg.bitmap != null) {
                        File pathFile = new File(photoDir);
                        if(pathFile.exists()&&pathFile.isFile())
                        {
                            pathFile.delete();
                            pathFile.mkdirs();
                        }
                        else if (!pathFile.exists()) {
                            pathFile.mkdirs();
                        }
                        File imgFile = new File(photoDir, rxIDCardMsg.cardmsg.id_num + ".jpg");
                        FileOutputStream fOut = null;
                        // Same keep-existing-photo rule as the live path, except that imgPath is
                        // never set here.
                        if (!imgFile.exists() || imgFile.length() == 0) {
                            try {
                                imgFile.createNewFile();
                                fOut = new FileOutputStream(imgFile);
                                rxIDCardMsg.cardmsg.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                fOut.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                                if (e.getMessage() != null) {
                                    e.getMessage().contains("open failed: ENOENT");
                                }
                            } finally {
                                if (fOut != null) {
                                    try {
                                        fOut.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }
                    }

                    // Posted from this background thread, not from the main thread.
                    EventBus.getDefault().post(rxIDCardMsg.cardmsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


}
