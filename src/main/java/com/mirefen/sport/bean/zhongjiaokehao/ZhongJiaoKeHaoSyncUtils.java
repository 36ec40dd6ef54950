/*
 * Holds the platform's fixed credentials and the two fetch steps of a school-based sync. getToken
 * hashes the client secret with the current hour, and every request picks the token up when it is
 * constructed. getSchoolList fetches all schools on an IO thread, then on the main thread shows a
 * picker dialog and reports the chosen school to the callback. getStudentList takes such a school
 * and hands the raw student reply to the data manager's callback for the current platform. Each
 * step reports failure through its own error path and does not throw.
 */
package com.mirefen.sport.bean.zhongjiaokehao;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.ISyncSchoolListCallBack;
import com.mirefen.sport.bean.Machine;
import com.mirefen.sport.dialog.SyncBySchoolDialog;
import com.mirefen.sport.presenter.DataManagerPresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ZhongJiaoKeHaoSyncUtils {

    public final static int CODE_TYPE_STUDENT_NUM = 0, CODE_TYPE_STUDENT_ID = 1;
    public final static String UPLOAD_SERVER = "http://upload.example:8007";

    public final static String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public final static String AUTHORIZE_TYPE = "1";
    public final static String CLENT_ID = "YOUR_CLIENT_ID";
    /**
     * Hour-level format, so the token stays the same within one clock hour and changes at the next
     * one.
     */
    public final static SimpleDateFormat SECRET_SDF = new SimpleDateFormat("yyyyMMddHH");
    public final static SimpleDateFormat DATE_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    public final static String getToken() {
        // For example, at 14:xx the input is the secret followed by the date and "14", and the MD5
        // of that string is the token.
        return MD5.md5(CLIENT_SECRET + SECRET_SDF.format(new Date()));
    }


    /**
     * The callback may be null; every reporting path checks it before use.
     */
    public static void getSchoolList(ISyncSchoolListCallBack syncSchoolListCallBack) {
        Observable.create(new ObservableOnSubscribe<ZhongJiaoKeHaoSchoolResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ZhongJiaoKeHaoSchoolResponse> emitter) throws Exception {

                ZhongJiaoKeHaoSchoolRequest schoolRequest = new ZhongJiaoKeHaoSchoolRequest();
                RequestParams params = schoolRequest.getRequestParams();

                String syncSchoolResult;
                try {
                    // A blocking HTTP call, which is acceptable here because subscribe runs on the
                    // IO scheduler.
                    syncSchoolResult = x.http().postSync(params, String.class);
                    ZhongJiaoKeHaoSchoolResponse schoolResponse = new Gson().fromJson(syncSchoolResult, ZhongJiaoKeHaoSchoolResponse.class);
                    // A null parse result is passed on as an error, so the callback is still
                    // called.
                    if(schoolResponse==null)
                        throw new IllegalStateException("学校数据为空");
                    emitter.onNext(schoolResponse);
                } catch (Throwable e) {
                    XLog.i("Throwable:" + e);
                    emitter.onError(e);
                }
                // After onError, the emitter drops this completion, so the observer sees only the
                // error.
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ZhongJiaoKeHaoSchoolResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ZhongJiaoKeHaoSchoolResponse schoolResponse) {
                        // A successful reply with no schools is reported as an error, and no
                        // dialog is shown.
                        if(schoolResponse.isSuccess()) {
                            if(schoolResponse.Data==null||schoolResponse.Data.size()==0){
                                if(syncSchoolListCallBack != null){
                                    syncSchoolListCallBack.syncSchoolListOnError("学校数据为空");
                                }
                                return;
                            }

                            // The dialog is built on the current activity; observeOn keeps this on
                            // the main thread, where Android UI work has to happen.
                            SyncBySchoolDialog syncBySchoolDialog=new SyncBySchoolDialog(MyApplication.getCurrActivity(), R.style.MDialog);
                            List<SyncBySchoolDialog.ISchool> schools=new ArrayList<>();
                            schools.addAll(schoolResponse.Data);

                            // The callback learns of a school only when one is picked in the
                            // dialog.
                            syncBySchoolDialog.show(schools, new SyncBySchoolDialog.ISelectSchoolCallBack() {
                                @Override
                                public void callback(SyncBySchoolDialog.ISchool school) {
                                    if(syncSchoolListCallBack != null){
                                        syncSchoolListCallBack.onSelectSchool(school);
                                    }
                                }
                            });
                        }else {
                            if(syncSchoolListCallBack != null){
                                // For a failed reply, the server's Message is passed on as the
                                // error text.
                                syncSchoolListCallBack.syncSchoolListOnError(schoolResponse.getErr());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        XLog.i("get school list onError:" + e);
                        if(syncSchoolListCallBack != null){
                            // Some exceptions carry no message, so their toString is used instead.
                            syncSchoolListCallBack.syncSchoolListOnError(e.getMessage()==null?e.toString():e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Fetches the students of the chosen school. The reply is passed on as a raw string, and
     * parsing is left to the callback registered for the machine's platformEnName.
     */
    public static void getStudentList(ZhongJiaoKeHaoSchoolResponse.ZhongJiaoKeHaoSchoolData schoolData, DataManagerPresenter dataManagerPresenter) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                ZhongJiaoKeHaoRequest request = new ZhongJiaoKeHaoRequest();
                request.setSchoolId(schoolData.SchoolId);
                RequestParams params = request.getRequestParams();
                String syncStudentResult;
                try {
                    syncStudentResult = x.http().postSync(params, String.class);
                    // The raw body is emitted without any check of the envelope's Result.
                    emitter.onNext(syncStudentResult);
                } catch (Throwable e) {
                    e.printStackTrace();
                    emitter.onError(e);
                    XLog.i("Throwable:" + e);
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String result) {
                        // A null presenter drops the result without any report.
                        if (dataManagerPresenter != null)
                            dataManagerPresenter
                                    .getCallback(Machine.getInstance().platformEnName)
                                    .onSuccess(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (dataManagerPresenter != null)
                            dataManagerPresenter.onFailed(e.getMessage()==null?e.toString():e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


}
