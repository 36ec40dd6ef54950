/*
 * Plays a beat sound every BEAT_MS for as long as a client is bound.
 */
package com.mirefen.sport.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.mirefen.sport.utils.SoundManager;

/**
 * 台阶试验节拍：绑定期间每 500 毫秒响一声（每分钟 120 拍，上、上、下、下为一个台阶周期），解绑后停止。
 */
public class StepPlayService extends Service {
    static final long BEAT_MS = 500;
    private final Handler handler = new Handler();
    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            SoundManager.getSoundPool().pushCard();
            // Reschedules itself, so the beat repeats until its callbacks are removed.
            handler.postDelayed(this, BEAT_MS);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Removing first keeps a second bind from starting an overlapping beat loop.
        handler.removeCallbacks(beat);
        handler.post(beat);
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the beat once every client has unbound.
        handler.removeCallbacks(beat);
        return false;
    }

    @Override
    public void onDestroy() {
        // Clears pending beats so none fire after the service is gone.
        handler.removeCallbacks(beat);
        super.onDestroy();
    }
}
