/*
 * Clears the private "config" preferences and restarts the app; begin does nothing while a job
 * sits in the static active slot. begin checks the hosting HomeActivity, prepares an AlarmManager
 * and a PendingIntent for LoadingActivity, shows a non-cancelable dialog and runs the clear on a
 * worker thread. The same Runnable is then posted to the main looper to act on the commit result.
 * On success it stores itself in HomeActivity.factoryResetRestart and finishes the activity.
 * restartAfterCleanup, when called, schedules the relaunch and kills the process.
 */
package com.mirefen.sport.presenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.activity.HomeActivity;
import com.mirefen.sport.activity.LoadingActivity;
import com.mirefen.sport.frgment.BaseFragment;

import common.lib.utils.LoadingDialog;

public final class FactoryResetJob implements Runnable {
    /**
     * Set by begin and cleared only by release; a job that goes on to restart the app stays
     * registered until the process dies.
     */
    private static volatile FactoryResetJob active;
    private BaseFragment fragment;
    private HomeActivity host;
    private AlarmManager alarm;
    private PendingIntent launch;
    /**
     * Volatile because the worker thread writes it and the main-thread pass reads it to tell the
     * two passes apart.
     */
    private volatile boolean resultReady;
    private boolean committed;
    private boolean delivered;
    private boolean restarted;

    private FactoryResetJob(BaseFragment f, HomeActivity h) {
        fragment = f;
        host = h;
    }

    public static boolean isBusy() {
        return active != null;
    }

    public static void begin(BaseFragment f) {
        if (isBusy()) return;
        FragmentActivity activity = f.getActivity();
        if (!(activity instanceof HomeActivity)) return;
        HomeActivity h = (HomeActivity) activity;
        if (h.isFinishing() || h.isDestroyed()) return;
        FactoryResetJob job = new FactoryResetJob(f, h);
        active = job;
        try {
            job.prepare();
            showResetLoading(f);
            new Thread(job, "FactoryReset").start();
        } catch (Exception e) {
            warn(e);
            job.release();
            ToastUtils.showShort("恢复未完成，请重试");
        }
    }

    private static void showResetLoading(BaseFragment f) {
        f.showLoading();
        f.refresh("正在恢复设置，完成后将重启应用");
        LoadingDialog d = f.loadingDialog;
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
    }

    private void prepare() {
        AlarmManager m = (AlarmManager) host.getSystemService(Context.ALARM_SERVICE);
        if (m == null) throw new IllegalStateException("Restart service unavailable");
        alarm = m;
        Intent launchIntent = new Intent(host, LoadingActivity.class);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_UPDATE_CURRENT refreshes an existing pending intent with the same request code, and
        // FLAG_IMMUTABLE stops the receiver from altering it.
        PendingIntent pending = PendingIntent.getActivity(host, 0x2C49, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (pending == null) throw new IllegalStateException("Restart service unavailable");
        launch = pending;
    }

    // Runs first on the worker thread to clear settings, then on the main thread to deliver the result;
    // after restartAfterCleanup it only terminates the process.
    public void run() {
        if (restarted) {
            terminate();
            return;
        } else if (!resultReady) {
            try {
                // A thrown exception leaves committed false, so the main-thread pass reports it
                // the same way as a commit that returned false.
                committed = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE)
                        .edit().clear().commit();
            } catch (Exception e) {
                warn(e);
            }
            resultReady = true;
            if (!new Handler(Looper.getMainLooper()).post(this)) {
                Log.w("FactoryReset", "Reset result could not be delivered");
            }
            return;
        }
        // Ignores a repeated delivery and a job that is no longer registered.
        if (active != this || delivered) return;
        delivered = true;
        HomeActivity current = host;
        // If the host is already going away, the job only unregisters; the settings stay cleared
        // but no restart is scheduled.
        if (current.isFinishing() || current.isDestroyed()) {
            release();
            return;
        }
        if (committed) {
            // Handing itself to the activity lets the activity call restartAfterCleanup later; the
            // job stays in active, so begin refuses new resets meanwhile.
            current.factoryResetRestart = this;
            hide();
            current.finish();
        } else {
            release();
            ToastUtils.showShort("恢复未完成，请重试");
        }
    }

    public void restartAfterCleanup() {
        // restarted makes this method one-shot and also switches run to terminate-only.
        if (restarted) return;
        restarted = true;
        try {
            // Schedules the relaunch 1200 ms of elapsed realtime from now, waking the device; the
            // process is then killed right away.
            alarm.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1200L, launch);
        } catch (Exception e) {
            warn(e);
            launch.cancel();
            ToastUtils.showLong("设置已恢复，自动重启失败；应用即将退出，请稍后重新打开");
            // When scheduling fails, the process stays alive for 4000 ms so the long toast can be
            // read, and then run terminates it. If that post fails, it terminates at once.
            if (new Handler(Looper.getMainLooper()).postDelayed(this, 4000L)) return;
        }
        terminate();
    }

    private void hide() {
        LoadingDialog d = fragment.loadingDialog;
        if (d == null) return;
        d.setCancelable(true);
        d.dismiss();
    }

    /**
     * Unregisters the job and cancels the prepared relaunch intent so it can no longer be used.
     */
    private void release() {
        hide();
        PendingIntent pending = launch;
        if (pending != null) pending.cancel();
        active = null;
    }

    private void terminate() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private static void warn(Throwable e) {
        Log.w("FactoryReset", e.getClass().getName());
    }
}
