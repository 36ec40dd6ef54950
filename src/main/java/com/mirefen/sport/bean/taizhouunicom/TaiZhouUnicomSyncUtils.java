/*
 * Syncs students from the remote vision service into the local database in three phases: log in
 * for a token, list schools for the user to choose, then fetch every class of the chosen school
 * and the students of each class. The token and its expiry live in static fields shared by all
 * callers; getTokenFunction refreshes them only when expired or empty, while getStudentList reads
 * TOKEN without refreshing, so it relies on an earlier token fetch. Network calls block on io
 * threads and results reach the UI on the main thread through RxJava observers.
 */
package com.mirefen.sport.bean.taizhouunicom;

import android.os.SystemClock;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;
import com.mirefen.sport.bean.ISyncSchoolListCallBack;
import com.mirefen.sport.bean.RxMsg;
import com.mirefen.sport.db.MyDBUtils;
import com.mirefen.sport.db.entities.Student;
import com.mirefen.sport.dialog.SyncBySchoolDialog;
import com.mirefen.sport.presenter.DataManagerPresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class TaiZhouUnicomSyncUtils {
    /**
     * Credentials copied into each TaiZhouUnicomTokenRequest.
     */
    protected static final String USER_NAME = "admin";
    protected static final String PASSWD = "YOUR_PASSWORD";

    /**
     * Boot-relative time in milliseconds after which the cached token is no longer reused;
     * starting at class load means the first check finds it already expired.
     */
    private static long expireTime = SystemClock.elapsedRealtime();
    /**
     * An empty value forces a new login; TaiZhouUnicomBaseResponse.getErr empties it when the
     * server reports an invalid token.
     */
    public static String TOKEN = "";

    /**
     * Returns a mapper that ignores its input and yields true once a usable token is cached, false
     * when the login reply has no data, and throws when the login call or its parsing fails. It
     * blocks on the network, so the stream must already be on a background thread when it runs.
     */
    public static Function getTokenFunction() {
        return new Function<Integer, Boolean>() {
            @Override
            public Boolean apply(Integer i) throws Exception {

                // token仍在有效期内则直接使用
                if (expireTime - SystemClock.elapsedRealtime() > 0 && !TextUtils.isEmpty(TOKEN)) {
                    return true;
                }
                TaiZhouUnicomTokenRequest tokenRequest = new TaiZhouUnicomTokenRequest();
                RequestParams params = tokenRequest.getRequestParams();
                try {
                    // Any exception from the POST or from Gson below falls into the catch.
                    String getTokenResult = x.http().postSync(params, String.class);
                    TaiZhouUnicomTokenReponse tokenReponse = new Gson().fromJson(getTokenResult, TaiZhouUnicomTokenReponse.class);
                    // Gson returns null for an empty body; a failed login leaves the cached token
                    // and expiry untouched.
                    if (tokenReponse == null || tokenReponse.data == null)
                        return false;
                    // The expiry is set 5 seconds early so a token is not used right at its end;
                    // for example, expire 7200 at elapsed time 1000000 ms gives 1000000 + 7195 *
                    // 1000 = 8195000.
                    expireTime = SystemClock.elapsedRealtime() + (tokenReponse.data.expire - 5) * 1000;
                    TOKEN = tokenReponse.data.token;
                } catch (Throwable e) {
                    e.printStackTrace();
                    XLog.i("get token Throwable:" + e);
                    // The Error ends the stream in onError; RxJava 2 does not treat a plain Error
                    // as fatal, so the subscriber receives it with this message.
                    throw new Error("获取Token异常:" + e.toString());
                }

                return true;
            }
        };
    }

    /**
     * Fetches a token and then the school list, and on success opens a sorted school picker on the
     * current activity; the picked school, or an error text, goes back through the callback. It
     * returns at once, and every result arrives later on the main thread.
     */
    public static void getSchoolList(ISyncSchoolListCallBack syncSchoolListCallBack) {
        // just(1) only starts the chain and its value is ignored; both map steps run on io
        // threads, and only the last observeOn moves delivery to the main thread.
        Observable.just(1)
                .observeOn(Schedulers.io())
                .map(getTokenFunction())// 获取token
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<Boolean, TaiZhouUnicomSchoolReponse>() {
                    @Override
                    public TaiZhouUnicomSchoolReponse apply(Boolean b) throws Exception {
                        if (!b) {
                            XLog.i("token failed");
                            return null;
                        }
                        XLog.i("token ok,get schools...");
                        TaiZhouUnicomSchoolRequest request = new TaiZhouUnicomSchoolRequest();
                        // TOKEN is read after the token step, so it holds the value that step just
                        // kept or fetched.
                        request.setToken(TOKEN);
                        RequestParams params = request.getRequestParams();
                        try {
                            String result = x.http().postSync(params, String.class);
                            if (TextUtils.isEmpty(result)) {
                                XLog.i("get schools return is empty");
                                return null;
                            }

                            // A body Gson cannot parse throws here and is rethrown below as an
                            // Error, ending in onError.
                            return new Gson().fromJson(result, TaiZhouUnicomSchoolReponse.class);
                        } catch (Throwable t) {
                            t.printStackTrace();
                            throw new Error(t.toString());
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TaiZhouUnicomSchoolReponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(TaiZhouUnicomSchoolReponse schoolResponse) {
                        // A non-success code shows the server message as a toast; getErr also
                        // clears TOKEN when that message reports an invalid token, so the next
                        // call logs in again.
                        if (schoolResponse.isSuccess()) {
                            // An empty school list is reported through the callback and no dialog
                            // opens.
                            if (schoolResponse.rows == null || schoolResponse.rows.size() == 0) {
                                if (syncSchoolListCallBack != null)
                                    syncSchoolListCallBack.syncSchoolListOnError("学校数据为空");
                                return;
                            }

                            // The dialog is built on whichever activity is current when the reply
                            // arrives.
                            SyncBySchoolDialog syncBySchoolDialog = new SyncBySchoolDialog(MyApplication.getCurrActivity(), R.style.MDialog);
                            List<SyncBySchoolDialog.ISchool> schools = new ArrayList<>();
                            schools.addAll(schoolResponse.rows);
                            // The China-locale Collator orders names by Chinese collation rules
                            // rather than by raw char codes.
                            Comparator<Object> comparator = Collator.getInstance(Locale.CHINA);
                            Collections.sort(schools, new Comparator<SyncBySchoolDialog.ISchool>() {
                                @Override
                                public int compare(SyncBySchoolDialog.ISchool a, SyncBySchoolDialog.ISchool b) {
                                    return comparator.compare(a.getSchoolName(), b.getSchoolName());
                                }
                            });
                            // Only a picked school reaches the callback; this method does not
                            // fetch students itself.
                            syncBySchoolDialog.show(schools, new SyncBySchoolDialog.ISelectSchoolCallBack() {
                                @Override
                                public void callback(SyncBySchoolDialog.ISchool school) {
                                    if (syncSchoolListCallBack != null)
                                        syncSchoolListCallBack.onSelectSchool(school);
                                }
                            });

                        } else
                            ToastUtils.showShort(schoolResponse.getErr());


                    }

                    @Override
                    public void onError(Throwable e) {
                        XLog.i("get school list onError:" + e);
                        if (syncSchoolListCallBack != null)
                            syncSchoolListCallBack.syncSchoolListOnError(e.getMessage() == null ? e.toString() : e.getMessage());

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Downloads every class of the chosen school and then each class's students, saving one batch
     * per class while sending progress text to the data fragment. It uses the cached TOKEN as it
     * stands, with no token step, so a prior fetch must have stored a valid one. It returns at
     * once: the work runs on an io thread and UI updates run on the main thread.
     */
    public static void getStudentList(TaiZhouUnicomSchoolReponse.TaiZhouUnicomSchoolRow schoolData, DataManagerPresenter dataManagerPresenter) {
        Observable.create(new ObservableOnSubscribe<RxMsg>() {
            @Override
            public void subscribe(ObservableEmitter<RxMsg> emitter) throws Exception {
                String msg = String.format("正在获取%s的班级列表", schoolData.name);
                // Progress goes out as RxMsg items, which onNext below shows on the fragment.
                emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg));

                // 1、根据学校id获取班级列表
                TaiZhouUnicomClassesRequest request = new TaiZhouUnicomClassesRequest();
                request.setSchoolId(schoolData.id);
                request.setToken(TOKEN);
                RequestParams classesParams = request.getRequestParams();
                try {
                    // Blocking POST inside the emitter, so any failure from here until the finish
                    // message lands in the catch.
                    String syncClassesResult = x.http().postSync(classesParams, String.class);
                    TaiZhouUnicomClassesReponse taiZhouUnicomClassesReponse = new Gson().fromJson(syncClassesResult, TaiZhouUnicomClassesReponse.class);
                    // A reply with no rows at all ends the sync with an error, while an empty
                    // grade row below is only skipped.
                    if (taiZhouUnicomClassesReponse == null || taiZhouUnicomClassesReponse.rows == null || taiZhouUnicomClassesReponse.rows.size() == 0) {
                        emitter.onError(new Error("未获取到班级"));
                        return;
                    }

                    msg = String.format("已获取到%s的班级列表，正在获取学生", schoolData.name);
                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg));
                    // 2、逐个班级获取学生
                    int count = 0;
                    for (TaiZhouUnicomClassesReponse.TaiZhouUnicomClassesRow classesRow : taiZhouUnicomClassesReponse.rows) {
                        if (classesRow == null || classesRow.classList == null || classesRow.classList.size() == 0)
                            continue;
                        for (TaiZhouUnicomClassesReponse.TaiZhouUnicomClasses classes : classesRow.classList) {

                            // The class count shown is the size of the current grade row's list,
                            // not the school total; with two grades of 2 classes each it reads 2
                            // throughout.
                            msg = String.format("已获取 %s %d 个班，正在获取%s学生",
                                    schoolData.name, classesRow.classList.size(),
                                    classes.name);
                            emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg));

                            TaiZhouUnicomStudentRequest taiZhouUnicomStudentRequest = new TaiZhouUnicomStudentRequest();
                            taiZhouUnicomStudentRequest.setToken(TOKEN);
                            taiZhouUnicomStudentRequest.setClassId(classes.id);
                            RequestParams studentParams = taiZhouUnicomStudentRequest.getRequestParams();
                            // One request per class; a failure in any class aborts the remaining
                            // ones through the catch, while classes saved earlier stay in the
                            // database.
                            String syncStudentResult = x.http().postSync(studentParams, String.class);
                            TaiZhouUnicomStudentReponse taiZhouUnicomStudentReponse = new Gson().fromJson(syncStudentResult, TaiZhouUnicomStudentReponse.class);
                            // A class whose reply is empty or has no rows is skipped without an
                            // error.
                            if (taiZhouUnicomStudentReponse == null || taiZhouUnicomStudentReponse.rows == null)
                                continue;

                            if (taiZhouUnicomStudentReponse.rows.size() == 0)
                                continue;

                            // A fresh list per class, so each batch holds only that class's
                            // students.
                            ArrayList<Student> list = new ArrayList<>();
                            for (TaiZhouUnicomStudentReponse.TaiZhouUnicomStudentRow studentRow : taiZhouUnicomStudentReponse.rows) {
                                // An empty detailList skips only this row; the class's remaining
                                // rows are still read.
                                if (studentRow.detailList == null || studentRow.detailList.size() == 0)
                                    continue;
                                // k is the position within the current row, shown as k/size in the
                                // progress text, for example 3/40.
                                int k = 0;
                                for (TaiZhouUnicomStudentReponse.TaiZhouUnicomStudent taiZhouUnicomStudent : studentRow.detailList) {
                                    k++;
                                    Student student = new Student();
                                    student.name = taiZhouUnicomStudent.name;
                                    // The remote numeric id is stored as text in the student
                                    // number.
                                    student.stuNum = String.valueOf(taiZhouUnicomStudent.id);
                                    student.schoolName = schoolData.name;
                                    student.schoolId = String.valueOf(schoolData.id);
                                    student.gradeId = String.valueOf(classes.grade);
                                    student.classNo = String.valueOf(classes.id);
                                    student.classNo = classes.name;
                                    student.className = classes.name;
                                    // Gender is stored as its numeric text, so 1 becomes "1".
                                    student.sexId = String.valueOf(taiZhouUnicomStudent.gender);
                                    list.add(student);
                                    count++;
                                    msg = String.format("已获取 %s %d 个班，正在处理 %s %s_%s [%d/%d]，已处理%d",
                                            schoolData.name, classesRow.classList.size(),
                                            classes.name, student.name, student.stuNum,
                                            k, studentRow.detailList.size(),
                                            count
                                    );

                                    emitter.onNext(new RxMsg(RxMsg.TYPE_SEND_LOADING, msg));
                                }
                            }

                            // Each class is saved in one transaction; insertOrReplace lets a
                            // repeat sync overwrite existing rows instead of failing on
                            // duplicates.
                            MyDBUtils.getDaoSession().getStudentDao().insertOrReplaceInTx(list);
                        }

                    }
                    Thread.sleep(200);
                    // The finish message carries the total, for example 3 classes of 40 give 120;
                    // onNext then hides loading and shows it as a toast.
                    emitter.onNext(new RxMsg(RxMsg.TYPE_ON_FINISH_MSG, String.format("已同步学生%d个", count)));
                } catch (Throwable e) {
                    e.printStackTrace();
                    XLog.i("Throwable:" + e);
                    // Network errors are found by message text. getMessage may be null, so it is
                    // checked before use.
                    if (e.toString().startsWith("java.net.") || (e.getMessage() != null && (e.getMessage().startsWith("java.net.")||e.getMessage().endsWith("(No route to host)")))) {
                        XLog.i("------network error");
                        emitter.onError(new Error(String.format("同步学生失败，网络错误:%s", e.getMessage())));
                        return;
                    }

                    // Parse failures get a localized message that wraps the exception text.
                    if(e.toString().startsWith("com.google.gson.JsonSyntaxException")){
                        emitter.onError(new Error(String.format(MyApplication.getContext().getString(R.string.fm_parser_error),e.toString())));
                        return;
                    }

                    // Any other throwable is passed on unchanged.
                    emitter.onError(e);
                    return;
                }

                // Reached only after the finish message, because every error path returns before
                // this.
                emitter.onComplete();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxMsg>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxMsg rxMsg) {
                        // Progress is dropped when the presenter or its fragment is gone, but the
                        // download carries on.
                        if (dataManagerPresenter == null || dataManagerPresenter.getFrg() == null)
                            return;
                        switch (rxMsg.type) {
                            case RxMsg.TYPE_SEND_LOADING:// 正在刷新数据
                                dataManagerPresenter.getFrg().refresh(rxMsg.msg);
                                break;
                            case RxMsg.TYPE_ON_FINISH_MSG:
                            case RxMsg.TYPE_ON_FINISH_SUCCESS_AND_FAILURE:
                                dataManagerPresenter.getFrg().hideLoading();
                                ToastUtils.showShort(rxMsg.msg);
                                dataManagerPresenter.getFrg().onHiddenChanged(false);
                                break;

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The toast shows even when the fragment is gone; only hideLoading needs
                        // the fragment.
                        ToastUtils.showShort(e.getMessage() == null ? e.toString() : e.getMessage());
                        System.gc();

                        if (dataManagerPresenter == null || dataManagerPresenter.getFrg() == null)
                            return;
                        dataManagerPresenter.getFrg().hideLoading();


                    }

                    @Override
                    public void onComplete() {
                        System.gc();
                    }
                });
    }
}
