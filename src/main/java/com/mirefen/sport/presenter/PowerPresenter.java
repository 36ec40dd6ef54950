/*
 * Keeps the CPU running while the screen may turn off, using one partial wake lock held between
 * acquireWakeLock and releaseWakeLock.
 */
package com.mirefen.sport.presenter;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * 保持CPU唤醒
 */

public final class PowerPresenter {
	private PowerManager.WakeLock wakeLock = null;
	private Context mContext;

	public PowerPresenter(Context context){
		mContext = context;
	}

	// 获取唤醒锁
	public void acquireWakeLock() {
		// Repeated calls do nothing while a lock exists, so one release is enough.
		if (wakeLock == null) {
			Log.e("e", "acquireWakeLock");
			PowerManager pm = (PowerManager) mContext.getSystemService(mContext.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}
	// 释放唤醒锁
	public void releaseWakeLock() {
		// Nulling the field lets the next acquire create a new lock.
		if (wakeLock != null && wakeLock.isHeld()) {
			Log.e("e", "releaseWakeLock");
			wakeLock.release();
			wakeLock = null;
		}
	}
}
