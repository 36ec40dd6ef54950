/*
 * Sends start or stop monitoring commands for one student or a list of students to the configured
 * server. Each public method drops null or empty input, builds a JianKangKuaiCheMonitor and hands
 * it to sendCommand. sendCommand posts the monitor's JSON on an RxJava IO thread and reports
 * failures on the Android main thread. The server reply is only logged and nothing is emitted to
 * the observer, so callers get no result back.
 */
package com.mirefen.sport.bean.jiankangkuaiche;

import android.util.Log;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.db.entities.Student;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public final class JianKangKuaiCheMonitorUtils {
    public static void stopMonitor(List<Student> studentList) {
        // Null or empty lists send nothing, so no request carries an empty student number string.
        if (studentList == null || studentList.size() == 0)
            return;
        JianKangKuaiCheMonitor monitor = new JianKangKuaiCheMonitor(studentList,
                JianKangKuaiCheMonitor.Control.stop);
        sendCommand(monitor);
    }

    public static void startMonitor(List<Student> studentList) {
        if (studentList == null || studentList.size() == 0)
            return;
        JianKangKuaiCheMonitor monitor = new JianKangKuaiCheMonitor(studentList,
                JianKangKuaiCheMonitor.Control.start);
        sendCommand(monitor);
    }

    public static void stopMonitor(Student student) {
        // A null student is ignored rather than failing inside the monitor constructor.
        if (student == null)
            return;
        JianKangKuaiCheMonitor monitor = new JianKangKuaiCheMonitor(student,
                JianKangKuaiCheMonitor.Control.stop);
        sendCommand(monitor);
    }

    public static void startMonitor(Student student) {
        if (student == null)
            return;
        JianKangKuaiCheMonitor monitor = new JianKangKuaiCheMonitor(student,
                JianKangKuaiCheMonitor.Control.start);
        sendCommand(monitor);
    }

    private static void sendCommand(final JianKangKuaiCheMonitor monitor) {
        Observable.create(new ObservableOnSubscribe<JianKangKuaiCheResponse>() {
            @Override
            public void subscribe(ObservableEmitter<JianKangKuaiCheResponse> emitter) throws Exception {
                RequestParams params = new RequestParams(Machine.getInstance().url + getMonitorMethod());
                params.setMethod(HttpMethod.POST);
                params.addHeader("content-encoding", "gzip");
                params.addHeader("Content-Type", "application/json;utf-8");
                params.addHeader("Content-Disposition", "form-data");
                // The whole monitor object, including deviceNumber and command, becomes the body
                // text.
                String reqJson=new Gson().toJson(monitor);
                Log.i("xxx56", "cmd reqJson:" + reqJson);
                params.setBodyContent(reqJson);
                try {
                    // The blocking postSync call runs off the main thread because subscribeOn
                    // moves this body onto the IO scheduler.
                    String result = x.http().postSync(params, String.class);
                    XLog.i(result);
                } catch (Throwable e) {
                    XLog.i("Throwable:" + e);
                    // onError ends the stream, so the onComplete after the catch has no effect
                    // once an error has been sent.
                    emitter.onError(e);
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JianKangKuaiCheResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JianKangKuaiCheResponse schoolResponse) {

                    }

                    // This runs on the main thread because of observeOn, and the failure is only
                    // logged.
                    @Override
                    public void onError(Throwable e) {
                        XLog.i("send monitor command onError:" + e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Base URL and path are separated by exactly one slash, whether or not the configured URL ends
     * in one.
     */
    private static String getMonitorMethod() {
        if (Machine.getInstance().url.endsWith("/"))
            return "monitor-info/command";
        return "/monitor-info/command";
    }

}
