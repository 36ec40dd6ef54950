/*
 * Adapts an IDCardRecognition runnable to the IDCardReader interface. start builds the recognizer
 * once, together with its listener, and runs it on a new thread on each call. close stops it only
 * while it reports running. For each non-null result, the listener converts it, saves the photo,
 * then posts the card.
 */
package com.hh.rfidlib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.grg.idcard.IDCardMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import library.IDCardRecognition;

import org.simple.eventbus.EventBus;

/**
 * Wraps IDCardRecognition. Each decoded card has its photo saved under photoDir as <id>.jpg,
 * and is then posted to EventBus.
 */
public class RxUSBShenfenReader2 implements IDCardReader{
    private static RxUSBShenfenReader2 instance;
    private Activity mContext;
    /**
     * Public, so readers can also be built outside getInstance and its close-on-replace rule.
     */
    public RxUSBShenfenReader2(Activity mContext) {
        this.mContext=mContext;
    }

    /**
     * A new activity gets a new reader; the one made for the old activity is closed.
     */
    public static RxUSBShenfenReader2 getInstance(Activity context)
    {
        if (instance==null || instance.mContext!=context) {
            if (instance!=null)
                instance.close();
            instance=new RxUSBShenfenReader2(context);
        }
        return instance;
    }
    IDCardRecognition mIDCardRecognition;

    @Override
    public void start() {
        // The recognizer and its listener are built once. A later start runs the same object on
        // another new thread.
        if (mIDCardRecognition == null) {
            mIDCardRecognition = new IDCardRecognition(mContext, new IDCardRecognition.IDCardRecListener() {
                @Override
                public void onResp(IDCardMsg info) {
                    // Null results are dropped, and nothing is posted.
                    if (info == null) {
                        return;
                    }
                    final  IdCardMsg cardmsg = new IdCardMsg(info);
                    // The card is posted after the photo is written, so receivers see imgPath set.
                    // If a plain file sits at photoDir it is replaced by a directory. An existing
                    // non-empty photo for the same id is left as it is.
                    if (photoDir != null && cardmsg.bitmap != null) {
                        File pathFile = new File(photoDir);
                        if(pathFile.exists()&&pathFile.isFile())
                        {
                            pathFile.delete();
                            pathFile.mkdirs();
                        }
                        else if (!pathFile.exists()) {

                            pathFile.mkdirs();
                        }
                        // Named by id number, so a repeat read of the same card reuses the stored
                        // file.
                        File imgFile = new File(photoDir, cardmsg.id_num + ".jpg");
                        FileOutputStream fOut = null;
                        if (imgFile.exists() && imgFile.length() > 0) {
                            cardmsg.imgPath=imgFile.getAbsolutePath();
                        } else try {
                            imgFile.createNewFile();
                            fOut = new FileOutputStream(imgFile);
                            cardmsg.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                            fOut.flush();
                            cardmsg.imgPath=imgFile.getAbsolutePath();
                        } catch (IOException e) {
                            XLog.i("write photo IOException:" + e);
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
                    EventBus.getDefault().post(cardmsg);
                }
            });
        }
        Log.e("身份证刷卡","开始");
        // Each call to start launches a new thread that runs the recognizer.
        new Thread(mIDCardRecognition).start();
    }

    @Override
    public void close() {
        if (null != mIDCardRecognition) {
            // Skipped when the recognizer is missing or not running, so a second close call does
            // nothing.
            if (mIDCardRecognition.running) {
                Log.e("身份证刷卡","关闭");
                mIDCardRecognition.close();
            }
        }
    }

    private String photoDir;
    @Override
    public IDCardReader setPhotoDir(String path) {
        // The listener reads this field at each card, so a change applies from the next card on.
        photoDir = path;
        return this;
    }
}
