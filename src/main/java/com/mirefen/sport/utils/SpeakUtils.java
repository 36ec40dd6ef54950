/*
 * Queues text for a speech synthesizer and speaks one item at a time, dropping lines that waited
 * too long. Each speak call runs on the shared thread pool and, under the linkedList lock, appends
 * the text. It then starts the next item only if none is current or the current one should be done
 * by a 300 ms-per-character estimate. onCompleted clears the current item and calls speak(null) to
 * advance the queue. init must run first, since the constructor sets the context, synthesizer and
 * sSpeech that the queue relies on.
 */
package com.mirefen.sport.utils;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;

import com.iflytek.speech.SpeechSynthesizer;
import com.iflytek.speech.SpeechUtility;
import com.iflytek.speech.SynthesizerListener;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.bean.SpeakItem;

import common.lib.utils.PrefUtils;

import java.util.LinkedList;

public final class SpeakUtils extends SynthesizerListener.Stub {

    private static SpeechSynthesizer mTts;

    private static Context sContext;

    private static SpeakUtils sSpeech;

    /**
     * Static queue shared by every caller; it is touched from pool threads and from the completion
     * callback while holding its own lock.
     */
    private static LinkedList<SpeakItem> linkedList = new LinkedList<>();

    /**
     * Item last handed to the synthesizer; null means idle.
     */
    private static SpeakItem tempSpeakItem = null;

    public static void init(Context context) {
        if (sSpeech == null)
            sSpeech = new SpeakUtils(context);
    }

    private SpeakUtils(Context context) {
        sContext = context;
        // 应用程序初始化
        SpeechUtility.getUtility(sContext).setAppid("YOUR_IFLYTEK_APP_ID");

        // Set here too because speak("") below queues a task that passes sSpeech as listener, and
        // that task may run before init assigns it.
        sSpeech = this;
        initSpeak();
    }

    public static void clear() {
        synchronized (linkedList) {
            linkedList.clear();
        }
    }

    public void initSpeak() {
        int flag = PrefUtils.loadIntForKey("app_first_setting");

        // A stored 0 counts as first run, so volume and speed default to 50 and later starts read
        // the saved values.
        if (flag == 0) {
            // 如果是第一次设置，则写入默认值
            PrefUtils.saveIntForKey("speak_volume", 50);
            PrefUtils.saveIntForKey("speak_speed", 50);
            PrefUtils.saveIntForKey("app_first_setting", 1);
        }
        int volume = PrefUtils.loadIntForKey("speak_volume");
        int speek = PrefUtils.loadIntForKey("speak_speed");

        mTts = new SpeechSynthesizer(sContext, null);

        mTts.setParameter("engine_type",
                "local");
        // 设置发音人
        mTts.setParameter("voice_name", "xiaoyan");
        // 设置语速
        mTts.setParameter("speed", String.valueOf(speek));
        // 设置音调
        mTts.setParameter("pitch", "50");
        // 设置音量
        mTts.setParameter("volume", String.valueOf(volume));

        // Queues an empty string, which becomes the current item and goes to the engine at once.
        speak("");
    }

    /**
     * 开始播音
     */
    public void onSpeakBegin() throws RemoteException {
    }

    /**
     * 暂停播音
     */
    public void onSpeakPaused() throws RemoteException {
    }

    /**
     * 恢复播音
     */
    public void onSpeakResumed() throws RemoteException {
    }

    /**
     * 播音完成
     */
    public void onCompleted(int id) throws RemoteException {
        synchronized (linkedList) {
            tempSpeakItem = null;
        }
        // Null adds nothing; it only starts the next queued item.
        speak(null);
    }

    public void onSpeakProgress(int progress) throws RemoteException {
    }

    public void onBufferProgress(int progress) throws RemoteException {
    }

    private static void speak(int stringid) {
        String str = sContext.getResources().getString(stringid);
        speak(str);
    }

    /**
     * @return 讯飞语音对象
     */
    public static SpeechSynthesizer getsSpeechSynthesizer() {
        return mTts;
    }


    public static void broadcastScore(String content) {
        if (Machine.getInstance().isBroadcastScore)
            speak(content);
    }

    /**
     * 将内容加入播报队列，并在当前内容播完后播放下一条
     */
    private static void speak(final String content) {
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            public void run() {
                synchronized (linkedList) {
                    if (content != null)
                        linkedList.add(new SpeakItem(content,
                                SystemClock.elapsedRealtime()));
                    // Example: a 4-character item queued at 10000 ms is given 1200 ms, so a call
                    // at 10800 only leaves new text queued while one at 11500 moves on; time is
                    // when the item was queued.
                    if (tempSpeakItem != null) {
                        // tempSpeakItem估计还没读完
                        if (SystemClock.elapsedRealtime() - tempSpeakItem.time < tempSpeakItem.msg
                                .length() * 300) {
                            return;
                        }
                        // 跳过存在超过6秒的内容
                        do {
                            tempSpeakItem = linkedList.poll();
                        } while (tempSpeakItem != null
                                && SystemClock.elapsedRealtime() - tempSpeakItem.time > 6000);
                    } else {
                        // tempSpeakItem播放完成的时候为null;
                        tempSpeakItem = linkedList.poll();
                    }
                    if (tempSpeakItem != null) {
                        // Dots become 点, so 12.5 is read with the word for point.
                        mTts.startSpeaking(tempSpeakItem.msg.replace(".", "点"),
                                sSpeech);
                    }
                }
            }
        });
    }

    /**
     * @param content 内容
     */
    public static void broadcastHint(String content) {

        // 开启语音播报时播报提示内容
        if (Machine.getInstance().isVoiceBroadcast)
            speak(content);
    }

    /**
     * 停止播音
     */
    public static void stopSpeak() {
        // Emptying the queue and the current item under one lock keeps a pending task from
        // starting old text.
        synchronized (linkedList) {
            clear();
            tempSpeakItem = null;
        }
        mTts.pauseSpeaking(sSpeech);
    }

    /**
     * Counts waiting items only; the one being spoken was already polled out.
     */
    public static int speakListSize() {
        return linkedList.size();
    }
}
