package com.mirefen.sport.yuyin;

import android.content.Context;
import android.media.AudioManager;

/**
 * Media volume for the voice remote: mute/unmute and one volume step up or down.
 */
public class AudioMngHelper {
    private final AudioManager audioManager;
    private final int streamType = AudioManager.STREAM_MUSIC;

    public AudioMngHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void addVoice100() {
        audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    public void subVoice100() {
        audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    /** Silent switch on: mutes the media stream. */
    public void silentSwitchOn() {
        audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_MUTE, 0);
    }

    public void silentSwitchOff() {
        audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_UNMUTE, 0);
    }
}
