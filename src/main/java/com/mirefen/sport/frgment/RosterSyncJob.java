/*
 * Drives one roster download for DataManagerFragment. show blocks the loading dialog, and receive
 * takes the response body and parses it on a background thread. The outcome returns through a
 * RosterSyncResult posted to the main looper. The dead flag is the shared stop signal: release
 * sets it and detaches the fragment and request, and later steps check it and return. finish
 * touches the UI only while the fragment's rosterSync field points at this job; otherwise the job
 * aborts.
 */
package com.mirefen.sport.frgment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.mirefen.sport.bean.jkkcchannel.JkkcChannelResponse;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;

import common.lib.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

public final class RosterSyncJob implements Runnable {
    DataManagerFragment fragment;
    Callback.Cancelable request;
    /**
     * Volatile because the worker thread reads it while release may set it from the main thread.
     */
    volatile boolean dead;
    private String payload;
    private boolean processing;
    Throwable error;
    boolean success;

    public RosterSyncJob(DataManagerFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A request handed in after the job died is cancelled at once, so no response can reach a job
     * that has already let go of its fragment.
     */
    public void attachRequest(Callback.Cancelable queued) {
        if (dead) {
            if (queued != null) queued.cancel();
            return;
        }
        request = queued;
    }

    public void show() {
        DataManagerFragment f = fragment;
        f.showLoading();
        f.refresh("正在同步");
        LoadingDialog loading = f.loadingDialog;
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);
    }

    /**
     * processing lets only the first body start a worker, and later deliveries are ignored. If the
     * thread cannot be started, the failure goes straight to finish.
     */
    public void receive(String body) {
        if (dead || processing) return;
        processing = true;
        payload = body;
        try {
            fragment.refresh("正在处理数据");
            new Thread(this, "roster-sync").start();
        } catch (Exception e) {
            recordError(e);
            finish("数据处理失败，请重试");
        }
    }

    public void run() {
        String message;
        try {
            if (dead) return;
            message = process(payload);
        } catch (Exception e) {
            recordError(e);
            message = "数据处理失败，请重试";
        }
        payload = null;
        new Handler(Looper.getMainLooper()).post(new RosterSyncResult(this, message));
    }

    /**
     * Returns the toast text. An unsuccessful response yields the server message, or a default
     * when that message is null or empty. A stored list of three students yields "同步了3个名单". A
     * missing response, result or record list throws, and run turns that into the generic failure
     * message.
     */
    private String process(String body) {
        JkkcChannelResponse response = new Gson().fromJson(body, JkkcChannelResponse.class);
        if (response == null) throw new IllegalArgumentException("Invalid roster response");
        if (!response.isSuccess()) {
            String msg = response.getMessage();
            return msg == null || msg.length() == 0 ? "同步失败，请稍后重试" : msg;
        }
        JkkcChannelResponse.Record record = response.getResult();
        if (record == null) throw new IllegalArgumentException("Invalid roster response");
        List<JkkcChannelResponse.JkkcChannelUser> users = record.getRecords();
        if (users == null) throw new IllegalArgumentException("Invalid roster response");
        List<Student> stus = new ArrayList<>();
        for (JkkcChannelResponse.JkkcChannelUser user : users) {
            Student stu = new Student(user);
            stu.setExamDate(user.getPlanId());
            stu.setName(user.getStudentName());
            if (user.getStudentPhoto() != null && user.getStudentPhoto().length() > 1)
                stu.setImageUrl(response.getData() + user.getStudentPhoto().substring(1));
            stus.add(stu);
        }
        // A job released during parsing writes nothing to the database.
        if (dead) return null;
        MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(stus);
        success = true;
        return "同步了" + stus.size() + "个名单";
    }

    public void finish(String message) {
        if (dead) return;
        DataManagerFragment f = fragment;
        if (f == null) return;
        Activity activity = f.getActivity();
        // A stale job, or one whose activity is finishing or destroyed, cancels its request and
        // releases instead of updating the UI.
        if (f.rosterSync != this || activity == null
                || activity.isFinishing() || activity.isDestroyed()) {
            abort();
            return;
        }
        release();
        // Only a completed database write triggers onHiddenChanged(false); a server-side refusal
        // just shows its message.
        if (success) f.onHiddenChanged(false);
        if (message != null) ToastUtils.showShort(message);
    }

    public void networkError(Throwable e) {
        if (dead) return;
        recordError(e);
        String message = "同步失败，请检查网络后重试";
        // For an HttpException with a non-empty message such as "404", the toast reads "同步失败：404";
        // any other error gets the generic network message.
        if (e instanceof HttpException) {
            String status = ((HttpException) e).getMessage();
            if (status != null && status.length() != 0) message = "同步失败：" + status;
        }
        finish(message);
    }

    public void recordError(Throwable e) {
        error = e;
        // Only the exception class name is logged.
        Log.w("RosterSync", e.getClass().getName());
    }

    public void abort() {
        // The request is read before release clears the field, so it can still be cancelled; a
        // cancel that throws is only recorded.
        Callback.Cancelable queued = request;
        release();
        if (queued != null) {
            try {
                queued.cancel();
            } catch (Exception e) {
                recordError(e);
            }
        }
    }

    /**
     * Sets dead first so the worker and any late callback stop. The dialog and the fragment's
     * rosterSync slot are reset only while this job still owns them. A second call finds fragment
     * null and just clears the fields.
     */
    public void release() {
        dead = true;
        DataManagerFragment f = fragment;
        if (f != null && f.rosterSync == this) {
            LoadingDialog loading = f.loadingDialog;
            if (loading != null) loading.setCancelable(true);
            f.hideLoading();
            f.rosterSync = null;
        }
        fragment = null;
        request = null;
    }
}
