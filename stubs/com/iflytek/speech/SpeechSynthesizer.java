// Stand-in for the iFlytek speech service API. No speech engine exists here: startSpeaking logs
// the text it would say (tag "SpeechSynthesizer") and reports begin and completion to the listener.
package com.iflytek.speech;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static final String TAG = "SpeechSynthesizer";
    private final Map<String, String> mParams = new HashMap<>();

    public SpeechSynthesizer(Context context, InitListener listener) {
        if (listener != null) listener.onInit(0);
    }

    public int setParameter(String key, String value) {
        mParams.put(key, value);
        return 0;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        Log.i(TAG, "speak: " + text + " " + mParams);
        if (listener != null) {
            try {
                listener.onSpeakBegin();
                listener.onCompleted(0);
            } catch (RemoteException e) {
                return -1;
            }
        }
        return 0;
    }

    public int pauseSpeaking(SynthesizerListener listener) {
        if (listener != null) {
            try {
                listener.onSpeakPaused();
            } catch (RemoteException e) {
                return -1;
            }
        }
        return 0;
    }
}
