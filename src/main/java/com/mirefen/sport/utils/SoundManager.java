/*
 * Plays six bundled sound effects through one shared SoundPool, and each play runs on the shared
 * thread pool. getSoundPool builds the pool, registers a load listener and stores each sample id
 * under keys 1 to 6 in map; the listener marks finished ids in done and wakes any waiters. Each
 * play task first blocks in awaitLoaded on its sample, so a sound asked for right after start-up
 * still plays once decoding ends. It then plays the sample once at full volume and normal rate.
 */
package com.mirefen.sport.utils;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;

public final class SoundManager extends SoundPool {

    private static SoundManager soundPool;

    private static SparseIntArray map;

    /**
     * Sample ids whose load has finished; it is also the monitor that waiting threads block on.
     */
    private static final SparseBooleanArray done = new SparseBooleanArray();

    public static SoundManager getSoundPool() {
        if (soundPool == null) {
            soundPool = new SoundManager(1, AudioManager.STREAM_MUSIC, 0);
            // Attached before any load call so no completion can be missed; status is ignored, so
            // a failed load is also marked done.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool sp, int sampleId, int status) {
                    synchronized (done) {
                        done.put(sampleId, true);
                        done.notifyAll();
                    }
                }
            });
            map = new SparseIntArray();
            map.put(1, soundPool.load(MyApplication.getContext(), R.raw.di, 1));
            map.put(2, soundPool.load(MyApplication.getContext(), R.raw.start, 1));
            map.put(3, soundPool.load(MyApplication.getContext(), R.raw.stand, 1));
            map.put(4, soundPool.load(MyApplication.getContext(), R.raw.lyb, 1));
            map.put(5, soundPool.load(MyApplication.getContext(), R.raw.delay6, 1));
            map.put(6, soundPool.load(MyApplication.getContext(), R.raw.peng, 1));
        }
        return soundPool;
    }

    /**
     * Returns when the sample is marked loaded, after ten 100 ms waits, or on interrupt; an id of
     * 0, which map.get gives for a missing key, returns at once.
     */
    private static void awaitLoaded(int sampleId) {
        if (sampleId == 0) {
            return;
        }
        // waits at most a second, so a sample that never reports leaves no thread of the pool held
        synchronized (done) {
            for (int i = 0; i < 10 && !done.get(sampleId); i++) {
                try {
                    done.wait(100);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the pool thread; the caller then plays
                    // anyway.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public SoundManager(int maxStreams, int streamType, int srcQuality) {
        super(maxStreams, streamType, srcQuality);
    }

    public void pushCard() {
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                awaitLoaded(map.get(1));
                soundPool.play(map.get(1), 1, 1, 0, 0, 1);
            }
        });
    }


    public void playStart() {
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                SystemClock.elapsedRealtime();
                awaitLoaded(map.get(2));
                soundPool.play(map.get(2), 1, 1, 0, 0, 1);
            }
        });
    }

    public void playStart(final int id) {
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // A key not in map yields 2 as the sample id for both the wait and the play.
                awaitLoaded(map.get(id, 2));
                soundPool.play(map.get(id, 2), 1, 1, 0, 0, 1);
            }
        });
    }


    public void playStand() {
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                awaitLoaded(map.get(3));
                soundPool.play(map.get(3), 1, 1, 0, 0, 1);
            }
        });
    }

    public void playLyb() {
        ThreadPoolUtils.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                awaitLoaded(map.get(4));
                soundPool.play(map.get(4), 1, 1, 0, 0, 1);
            }
        });
    }

}
