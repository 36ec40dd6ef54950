// Stand-in for the iFlytek speech service API: app registration (nothing to register here).
package com.iflytek.speech;

import android.content.Context;

public class SpeechUtility {
    private static final SpeechUtility sUtility = new SpeechUtility();
    public static SpeechUtility getUtility(Context context) {
        return sUtility;
    }

    public boolean setAppid(String appid) {
        return appid != null;
    }
}
