/*
 * Wraps the platform TextToSpeech engine as a single instance. Construction starts the engine's
 * asynchronous setup, and onInit passes the status to init, which sets language, pitch and rate
 * and clears isSupport on failure. play appends text to the engine's queue or, once support is
 * ruled out, shows a toast. stop and destroy halt and release the engine.
 */
package com.mirefen.sport.utils;

import android.app.Application;
import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.blankj.utilcode.util.ToastUtils;

import java.util.Locale;

/**
 * Wraps Android TextToSpeech; isSupport stays true until the asynchronous init fails or reports
 * missing or unsupported language data.
 */
public class SystemTTS {

    private static SystemTTS singleton;
    private Context mContext;
    private TextToSpeech textToSpeech;
    private boolean isSupport = true;

    private SystemTTS(Application context) {
        mContext = context;
        textToSpeech = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                init(status);
            }
        });
    }

    /**
     * Only the first caller's Application is kept; later arguments are ignored.
     */
    public static SystemTTS getInstance(Application context) {
        if (singleton == null) {
            synchronized (SystemTTS.class) {
                if (singleton == null) {
                    singleton = new SystemTTS(context);
                }
            }
        }
        return singleton;
    }

    private void init(int status) {
        if (status == TextToSpeech.SUCCESS) {

            // Only this result decides isSupport; the Locale.CHINESE call below is made but its
            // result is not read.
            int result = textToSpeech.setLanguage(Locale.CHINA);
            textToSpeech.setPitch(1);//设置音调，值越大声音越尖（女生），值越小则变成男声,1.0是常规
            textToSpeech.setSpeechRate(1.5f);//设置语速


            textToSpeech.setLanguage(Locale.CHINESE);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                isSupport = false;
            }
        } else {
            isSupport = false;
        }
    }

    public void play(String text) {
        if (!isSupport) {
            ToastUtils.showShort("系统不支持语音合成");
            return;
        }
        // QUEUE_ADD waits behind pending speech instead of cutting it off; before onInit runs,
        // isSupport is still true.
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }

    /**
     * 停止
     */
    public void stop() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    /**
     * 关闭
     */
    public void destroy() {
        try {
            stop();
            if (textToSpeech != null) {
                textToSpeech.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
