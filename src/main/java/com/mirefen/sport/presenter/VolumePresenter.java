/*
 * Ties a seek bar to the music stream volume: init sets the bar's range and position from
 * AudioManager, and user drags set the volume. init has to run before any change reaches
 * onProgressChanged, because it assigns am.
 */
package com.mirefen.sport.presenter;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import butterknife.BindView;

import com.mirefen.sport.R;
import com.mirefen.sport.frgment.BaseFragment;
import com.mirefen.sport.utils.SoundManager;

public class VolumePresenter extends BasePresenter implements SeekBar.OnSeekBarChangeListener {
    @BindView(R.id.sb_volume)
    SeekBar sbVolume;

    public VolumePresenter(BaseFragment frg) {
        super(frg);
    }

    public VolumePresenter(BaseFragment frg, View view) {
        super(frg, view);
    }
    AudioManager am;

    @Override
    public void init() {
        am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Bar steps map one to one onto volume indexes, from 0 to the stream maximum.
        sbVolume.setMax(maxVolume);
        int currVoice = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        sbVolume.setProgress(currVoice);
        sbVolume.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // After setting the volume, the actual volume is read back and the bar is snapped to
            // it; that setProgress call arrives with fromUser false, so it does not set the volume
            // again.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            int currVoice = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBar.setProgress(currVoice);
        }
        // The pushCard sound plays on every progress change, whether it comes from the user or
        // from code, so it is heard at the new volume.
        SoundManager.getSoundPool().pushCard();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
